package com.obtevia.xilnex.mobilityeraman.entry.data;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;
import java.util.UUID;

/**
 * A stock movement document kept on the device: a draft until it is submitted, or a copy of one
 * loaded from the server. The fields are the stored columns; the accessors carry the names the
 * screens use, paired with the columns as StockTransferMapper pairs them with the wire fields.
 */
@RealmClass
public class StockMovement implements RealmModel {

    @PrimaryKey
    private String uid;
    /** The server's id; 0 for a draft. */
    private long id;
    private String outlet;
    /** 0 receiving, 1 stock return, 2 write-off, 3 IBT-to, 4 IBT-from, 5 adjust. */
    private int movementType;
    private Date documentDate;
    private Date cancelDate;
    private Date completedDate;
    private Date postingDate;
    private String externalDocument;
    private String borang8Document;
    private String transferType;
    private String documentStatus;
    private String documentPreviousStatus;
    private String issueBy;
    private String verifiedBy;
    private String cancelBy;
    private boolean isFlag;
    private RealmList<StockBatch> stockMovementDetails;

    public StockMovement() {
        uid = UUID.randomUUID().toString();
        stockMovementDetails = new RealmList<>();
    }

    public String getUid() {
        return uid;
    }

    public Long getLocalId() {
        return id;
    }

    public void setLocalId(long id) {
        this.id = id;
    }

    public RealmList<StockBatch> getItems() {
        return stockMovementDetails;
    }

    public void setItems(RealmList<StockBatch> items) {
        this.stockMovementDetails = items;
    }

    public int getMovementType() {
        return movementType;
    }

    public void setMovementType(int movementType) {
        this.movementType = movementType;
    }

    /** The outlet or location named on the document. */
    public String getSourceRef() {
        return outlet;
    }

    public void setSourceRef(String sourceRef) {
        this.outlet = sourceRef;
    }

    /** The document date. */
    public Date getConfirmedDate() {
        return documentDate;
    }

    public void setConfirmedDate(Date confirmedDate) {
        this.documentDate = confirmedDate;
    }

    /** The cancel date. */
    public Date getDocumentDate() {
        return cancelDate;
    }

    public void setDocumentDate(Date date) {
        this.cancelDate = date;
    }

    /** The completed date. */
    public Date getLastModified() {
        return completedDate;
    }

    public void setLastModified(Date date) {
        this.completedDate = date;
    }

    /** The posting date. */
    public Date getCompletedDate() {
        return postingDate;
    }

    public void setCompletedDate(Date date) {
        this.postingDate = date;
    }

    /** The external document number. */
    public String getRemarks() {
        return externalDocument;
    }

    public void setRemarks(String remarks) {
        this.externalDocument = remarks;
    }

    /** The Borang 8 document number. */
    public String getToLocation() {
        return borang8Document;
    }

    public void setToLocation(String toLocation) {
        this.borang8Document = toLocation;
    }

    /** The transfer type. */
    public String getReasonCode() {
        return transferType;
    }

    public void setReasonCode(String reasonCode) {
        this.transferType = reasonCode;
    }

    /** The document status. */
    public String getCustomerRef() {
        return documentStatus;
    }

    public void setCustomerRef(String status) {
        this.documentStatus = status;
    }

    /** The previous document status. */
    public String getDocumentType() {
        return documentPreviousStatus;
    }

    public void setDocumentType(String status) {
        this.documentPreviousStatus = status;
    }

    /** Issued by. */
    public String getNotes() {
        return issueBy;
    }

    public void setNotes(String notes) {
        this.issueBy = notes;
    }

    /** Verified by. */
    public String getFromLocation() {
        return verifiedBy;
    }

    public void setFromLocation(String fromLocation) {
        this.verifiedBy = fromLocation;
    }

    /** Cancelled by. */
    public String getCreator() {
        return cancelBy;
    }

    public void setCreator(String creator) {
        this.cancelBy = creator;
    }

    public boolean isSynced() {
        return isFlag;
    }

    public void setSynced(boolean synced) {
        this.isFlag = synced;
    }
}
