package app.inventory.model;

/**
 * One item shipped on a transfer note: the item, the quantity shipped, its cost, unit and batch.
 */
public class ShipmentItem extends DocumentItem {

    private double quantity;

    public double getQuantity() {
        return quantity;
    }
}
