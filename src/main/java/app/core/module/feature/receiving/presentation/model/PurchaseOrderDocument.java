/*
 * Immutable purchase order picked for receiving, listed by DocumentAdapter through its id and
 * reference. It also keeps the vendor details and lines for the session, and totals the quantity
 * still to be received.
 */
package app.core.module.feature.receiving.presentation.model;

import app.core.module.feature.receiving.presentation.view.adapter.DocumentAdapter;

import java.util.List;

/**
 * A purchase order picked to receive: its vendor and its lines.
 */
public class PurchaseOrderDocument implements DocumentAdapter.Document {

    private final long id;
    private final String reference;
    private final String description;
    private final String supplierId;
    private final String supplierName;
    private final String contact;
    private final String carrierName;
    private final String note;
    /**
     * Must not be null, because getTotalQuantity walks it.
     */
    private final List<PurchaseOrderLine> lines;

    public PurchaseOrderDocument(long id, String reference, String description, String supplierId, String supplierName,
                                 String contact, String carrierName, String note, List<PurchaseOrderLine> lines) {
        this.id = id;
        this.reference = reference;
        this.description = description;
        this.supplierId = supplierId;
        this.supplierName = supplierName;
        this.contact = contact;
        this.carrierName = carrierName;
        this.note = note;
        // The list is kept as given, not copied, so later changes to it show here.
        this.lines = lines;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getReference() {
        return reference;
    }

    public String getDescription() {
        return description;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getContact() {
        return contact;
    }

    public String getCarrierName() {
        return carrierName;
    }

    /**
     * getNotes and getNote both return the same note.
     */
    public String getNotes() {
        return note;
    }

    public String getNote() {
        return note;
    }

    public List<PurchaseOrderLine> getLines() {
        return lines;
    }

    /**
     * The quantity still to receive over all lines.
     */
    public double getTotalQuantity() {
        double total = 0;
        for (PurchaseOrderLine line : lines) {
            // Each line adds ordered minus received, floored at zero so an over-received line
            // never lowers the total. For example, ordered 10 and received 4 adds 6, while ordered
            // 3 and received 5 adds 0.
            total += Math.max(0, line.getOrderedQuantity() - line.getReceivedQuantity());
        }
        return total;
    }
}
