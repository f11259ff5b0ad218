/*
 * Holds one transfer note or request as plain fields that Gson maps to and from the server's JSON.
 * Dates are stored as text and turned into Date objects on each read through the shared parse
 * helper, which TransferNoteItem also uses. A missing or bad date reads as null instead of
 * throwing. The status decides whether the screens may change the note's lines.
 */
package app.framework.modules.feature.transfer.view.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.DateUtils;

/**
 * A transfer note or transfer request as the transfer screens show it and the server keeps it. A
 * note with id 0 is not on the server yet.
 */
public class TransferNote {

    public enum TransferNoteStatus {
        OPEN, SAVED, CONFIRMED, CANCELLED, COMPLETED, SHIPPED, PARTIALLY_SHIPPED, RECEIVED
    }

    public enum TransferNoteType {
        TRANSFER, REQUEST
    }

    /**
     * Zero until the server assigns one; the header tab shows the saved number only for ids above
     * zero.
     */
    private long id;
    private String number;
    private TransferNoteType type;
    private TransferNoteStatus status;
    /**
     * The JSON key differs from the field name, so only the annotation fixes the wire format.
     */
    @SerializedName("fromOutlet")
    private String sourceLocation;
    private String toOutlet;
    /** Dates travel as yyyy-MM-dd. */
    private String date;
    private String createdBy;
    private String createdDate;
    /**
     * Starts empty for notes built here, but deserialization may leave it null, which getItems
     * covers.
     */
    private List<TransferNoteItem> items = new ArrayList<>();

    public TransferNote(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public TransferNoteType getType() {
        return type;
    }

    public void setType(TransferNoteType type) {
        this.type = type;
    }

    public TransferNoteStatus getStatus() {
        return status;
    }

    public void setStatus(TransferNoteStatus status) {
        this.status = status;
    }

    public String getSourceLocation() {
        return sourceLocation;
    }

    public void setSourceLocation(String sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    public String getToOutlet() {
        return toOutlet;
    }

    /**
     * Parsed on every call, so each caller gets its own Date and changing it does not change the
     * note.
     */
    public Date getDate() {
        return parse(date);
    }

    public void setDate(Date date) {
        this.date = DateUtils.format(date);
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedDate() {
        return parse(createdDate);
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = DateUtils.format(createdDate);
    }

    public List<TransferNoteItem> getItems() {
        // Returns the note's own list when present, so adding to it changes the note. A null field
        // gives a new empty list that is not stored.
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * Null when the text is missing or not a date.
     */
    static Date parse(String text) {
        try {
            return DateUtils.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Only OPEN and SAVED notes take item changes.
     */
    public boolean isEditable() {
        // A status that was never set counts as not editable.
        return status == TransferNoteStatus.OPEN || status == TransferNoteStatus.SAVED;
    }
}
