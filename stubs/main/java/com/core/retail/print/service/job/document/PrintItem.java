// Part of the print service stand-in: one printed line.
package com.core.retail.print.service.job.document;

public class PrintItem {
    private long itemId;
    private String itemName;
    private double quantity;
    private Double unitCost;
    private Double totalCost;

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setUnitCost(double unitCost) {
        this.unitCost = unitCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public Double getTotalCost() {
        return totalCost;
    }

    String toText(boolean costVisible) {
        return itemId + " " + itemName + " x " + quantity + (costVisible ? " @ " + unitCost + " = " + totalCost : "") + "\n";
    }
}
