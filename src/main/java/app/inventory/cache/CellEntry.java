package app.inventory.cache;

/**
 * An item's sale price and cost at one outlet.
 */
public class CellEntry {

    private final double salePrice;
    private final double cost;

    public CellEntry(double salePrice, double cost) {
        this.salePrice = salePrice;
        this.cost = cost;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getCost() {
        return cost;
    }
}
