/*
 * Carries one outlet's stock figures for an item: the outlet's id and name and four quantities
 * (available, on hand, on sales orders and net), all as doubles. The fields are only read through
 * getters, and nothing shown here sets them.
 */
package shared.core.app.data.remote.stock.model;

/**
 * One outlet's stock of an item.
 */
public class ItemStockBalance {
    private String outletId;
    private String outletName;
    private double availableQuantity;
    private double onHandQuantity;
    private double salesOrderQuantity;
    private double netQuantity;

    public String getOutletId() {
        return outletId;
    }

    public String getOutletName() {
        return outletName;
    }

    public double getAvailableQuantity() {
        return availableQuantity;
    }

    public double getOnHandQuantity() {
        return onHandQuantity;
    }

    public double getSalesOrderQuantity() {
        return salesOrderQuantity;
    }

    public double getNetQuantity() {
        return netQuantity;
    }
}
