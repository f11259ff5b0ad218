/*
 * Records one source document of a receiving session in Realm. It is keyed by a caller-supplied
 * uid and tied to its session through sessionUid. The constructor sets the identity and reference,
 * and the setters fill the descriptive fields afterwards.
 */
package receiving.session;

import io.realm.RealmModel;

/**
 * One document a receiving session was created from: a purchase order or a transfer note.
 */
public class ReceivingDocumentLine implements RealmModel {

    private String uid;
    private String sessionUid;
    private long documentId;
    private String reference;
    private String description;
    private String supplierName;
    private String contact;
    private String notes;
    private String remark;
    private String barcode;
    private String sku;

    /**
     * No-argument constructor for Realm.
     */
    public ReceivingDocumentLine() {
    }

    /**
     * Unlike the batch and item records, the uid is taken from the caller rather than generated
     * here.
     */
    public ReceivingDocumentLine(String uid, String sessionUid, long documentId, String reference) {
        this.uid = uid;
        this.sessionUid = sessionUid;
        this.documentId = documentId;
        this.reference = reference;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
