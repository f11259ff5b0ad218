package app.inventory.cache;

/**
 * An item's prices at one outlet.
 */
public class CellInfo {
    private final double salesPrice;
    private final double costPrice;

    public CellInfo(double salesPrice, double costPrice) {
        this.salesPrice = salesPrice;
        this.costPrice = costPrice;
    }

    public double getSalesPrice() {
        return salesPrice;
    }

    public double getCostPrice() {
        return costPrice;
    }
}
