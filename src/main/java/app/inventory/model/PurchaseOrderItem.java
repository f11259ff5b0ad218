package app.inventory.model;

/**
 * One line of a purchase order: the item, how many were ordered and received so far, and its
 * prices, unit and batch.
 */
public class PurchaseOrderItem extends DocumentItem {

    private double orderedQuantity;
    private double receivedQuantity;
    private Double unitPrice;
    private Double taxRate;

    public double getOrderedQuantity() {
        return orderedQuantity;
    }

    public double getReceivedQuantity() {
        return receivedQuantity;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public Double getTaxRate() {
        return taxRate;
    }
}
