/*
 * Describes one stock movement document for an outlet: its type, transfer kind, lifecycle status
 * and previous status, the people who issued, verified or cancelled it, and its item lines. Four
 * dates (document, posting, completed and cancel) travel as JSON text. Each is paired with a
 * transient Date that its getter parses lazily and its setter reformats, so text and cache change
 * together. Gson fills the fields from a response, and code building a document uses the setters;
 * there are none for the raw date strings.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import util.DateUtils;

public class MovementHeader {

    /**
     * Boxed so a document not yet stored can carry null instead of 0; unboxing a null id into a
     * long throws NullPointerException.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("outlet")
    private String outlet;
    @SerializedName("movementType")
    private MovementType movementType;
    @SerializedName("documentDate")
    private String documentDate;
    @SerializedName("cancelDate")
    private String cancelDate;
    @SerializedName("completedDate")
    private String completedDate;
    @SerializedName("postingDate")
    private String postingDate;
    @SerializedName("externalDocument")
    private String externalDocument;
    @SerializedName("borang8Document")
    private String borang8Document;
    @SerializedName("transferType")
    private TransferType transferType;
    @SerializedName("documentStatus")
    private DocumentStatus documentStatus;
    /**
     * Set independently of documentStatus: setDocumentStatus does not copy the old value here, so
     * a caller that tracks the previous status sets it explicitly.
     */
    @SerializedName("documentPreviousStatus")
    private DocumentStatus documentPreviousStatus;
    @SerializedName("issuesBy")
    private String issuesBy;
    @SerializedName("verifiedBy")
    private String verifiedBy;
    @SerializedName("cancelBy")
    private String cancelBy;
    /**
     * The JSON key is "isFlag" while the accessors are isFlag and setFlag; a missing key leaves
     * false.
     */
    @SerializedName("isFlag")
    private boolean flag;
    /**
     * Item lines of the document; null, not an empty list, when the JSON has no "movementDetails"
     * key.
     */
    @SerializedName("movementDetails")
    private List<MovementDetail> movementDetails;
    // Cached parsed forms of the date strings above; not serialized
    private transient Date parsedDocumentDate;
    /**
     * Gson skips transient fields, so after deserialization each cached Date starts null and is
     * filled on the first get.
     */
    private transient Date parsedCancelDate;
    private transient Date parsedCompletedDate;
    private transient Date parsedPostingDate;

    public static String movementTypeLabel(MovementType movementType) {
        if (MovementType.RECEIVING == movementType)
            return "Receiving";
        else if (MovementType.STOCK_RETURN == movementType)
            return "StockReturn";
        else if (MovementType.WRITE_OFF == movementType)
            return "WriteOff";
        else if (MovementType.TRANSFER_TO == movementType)
            return "TransferTo";
        else if (MovementType.TRANSFER_FROM == movementType)
            return "TransferFrom";
        else if (MovementType.ADJUST == movementType)
            return "Adjust";
        return null;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIssuesBy(String issuesBy) {
        this.issuesBy = issuesBy;
    }

    public void setMovementType(MovementType movementType) {
        this.movementType = movementType;
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    /**
     * Stores the Date and reformats it into postingDate through DateUtils.format; null clears both
     * forms.
     */
    public void setParsedPostingDate(Date parsedPostingDate) {
        this.parsedPostingDate = parsedPostingDate;
        if (parsedPostingDate == null) {
            postingDate = null;
        } else {
            this.postingDate = DateUtils.format(parsedPostingDate);
        }
    }

    public void setMovementDetails(List<MovementDetail> movementDetails) {
        this.movementDetails = movementDetails;
    }

    public void setTransferType(TransferType transferType) {
        this.transferType = transferType;
    }

    public void setVerifiedBy(String verifiedBy) {
        this.verifiedBy = verifiedBy;
    }

    public String getBorang8Document() {
        return borang8Document;
    }

    public String getCancelBy() {
        return cancelBy;
    }

    /**
     * Same lazy pattern as the other date getters: parse once and cache. On ParseException or
     * IllegalArgumentException the cache is left null, so a later call parses again.
     */
    public Date getParsedCancelDate() {
            if (parsedCancelDate == null) {
                try {
                    parsedCancelDate = DateUtils.parse(cancelDate);
                } catch (ParseException | IllegalArgumentException e) {
                    parsedCancelDate = null;
                }
            }
            return parsedCancelDate;
    }

    public Date getParsedCompletedDate() {
            if (parsedCompletedDate == null) {
                try {
                    parsedCompletedDate = DateUtils.parse(completedDate);
                } catch (ParseException | IllegalArgumentException e) {
                    parsedCompletedDate = null;
                }
            }
            return parsedCompletedDate;
    }

    /**
     * A document whose date text is missing or unparseable returns null on every call, and each
     * call runs the parse again.
     */
    public Date getParsedDocumentDate() {
            if (parsedDocumentDate == null) {
                try {
                    parsedDocumentDate = DateUtils.parse(documentDate);
                } catch (ParseException | IllegalArgumentException e) {
                    parsedDocumentDate = null;
                }
            }
            return parsedDocumentDate;
    }

    public DocumentStatus getDocumentPreviousStatus() {
        return documentPreviousStatus;
    }

    public DocumentStatus getDocumentStatus() {
        return documentStatus;
    }

    public String getExternalDocument() {
        return externalDocument;
    }

    public Long getId() {
        return id;
    }

    public String getIssuesBy() {
        return issuesBy;
    }

    public MovementType getMovementType() {
        return movementType;
    }

    public String getOutlet() {
        return outlet;
    }

    /**
     * Posting date follows the same parse-once pattern, backed by the postingDate text that
     * setParsedPostingDate writes.
     */
    public Date getParsedPostingDate() {
            if (parsedPostingDate == null) {
                try {
                    parsedPostingDate = DateUtils.parse(postingDate);
                } catch (ParseException | IllegalArgumentException e) {
                    parsedPostingDate = null;
                }
            }
            return parsedPostingDate;
    }

    public List<MovementDetail> getMovementDetails() {
        return movementDetails;
    }

    public TransferType getTransferType() {
        return transferType;
    }

    public String getVerifiedBy() {
        return verifiedBy;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setBorang8Document(String borang8Document) {
        this.borang8Document = borang8Document;
    }

    public void setCancelBy(String cancelBy) {
        this.cancelBy = cancelBy;
    }

    /**
     * Updates the cached cancel date and its text together; only the text reaches JSON, since the
     * Date is transient.
     */
    public void setParsedCancelDate(Date parsedCancelDate) {
        this.parsedCancelDate = parsedCancelDate;
        if (parsedCancelDate == null) {
            cancelDate = null;
        } else {
            this.cancelDate = DateUtils.format(parsedCancelDate);
        }
    }

    public void setParsedCompletedDate(Date parsedCompletedDate) {
        this.parsedCompletedDate = parsedCompletedDate;
        if (parsedCompletedDate == null) {
            completedDate = null;
        } else {
            this.completedDate = DateUtils.format(parsedCompletedDate);
        }
    }

    public void setParsedDocumentDate(Date parsedDocumentDate) {
        this.parsedDocumentDate = parsedDocumentDate;
        if (parsedDocumentDate == null) {
            documentDate = null;
        } else {
            this.documentDate = DateUtils.format(parsedDocumentDate);
        }
    }

    public void setDocumentPreviousStatus(DocumentStatus documentPreviousStatus) {
        this.documentPreviousStatus = documentPreviousStatus;
    }

    public void setDocumentStatus(DocumentStatus documentStatus) {
        this.documentStatus = documentStatus;
    }

    public void setExternalDocument(String externalDocument) {
        this.externalDocument = externalDocument;
    }

    /**
     * JSON names for the movement kinds. movementTypeLabel returns these same strings, so renaming
     * one means changing both places to keep labels and JSON alike.
     */
    public enum MovementType {
        @SerializedName("Receiving") RECEIVING,
        @SerializedName("StockReturn") STOCK_RETURN,
        @SerializedName("WriteOff") WRITE_OFF,
        @SerializedName("TransferTo") TRANSFER_TO,
        @SerializedName("TransferFrom") TRANSFER_FROM,
        @SerializedName("Adjust") ADJUST
    }

    /**
     * Lifecycle states read from "documentStatus" and "documentPreviousStatus"; an unrecognised
     * string deserializes to null.
     */
    public enum DocumentStatus {
        @SerializedName("Saved") SAVED,
        @SerializedName("Confirmed") CONFIRMED,
        @SerializedName("Completed") COMPLETED,
        @SerializedName("Cancelled") CANCELLED
    }

    /**
     * Transfer kinds under the "transferType" key; null when the JSON omits the key or holds
     * another string.
     */
    public enum TransferType {
        @SerializedName("BizAreaToBizArea") BIZ_AREA_TO_BIZ_AREA,
        @SerializedName("LocAreaToLocArea") LOC_AREA_TO_LOC_AREA,
        @SerializedName("BadGoodsArea") BAD_GOODS_AREA
    }


}
