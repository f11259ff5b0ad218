/*
 * Holds a fixed set of price tiers for an item, with no setters. Gson fills it through the
 * no-argument constructor, or code builds it in full with the eight-argument one.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;

public class PriceInfo {

    @SerializedName("manufacturerPrice")
    private double manufacturerPrice;
    @SerializedName("webDealerPrice")
    private double webDealerPrice;
    @SerializedName("webPrice")
    private double webPrice;
    @SerializedName("salePrice")
    private double salePrice;
    @SerializedName("customPrice")
    private double customPrice;
    @SerializedName("employeePrice")
    private double employeePrice;
    @SerializedName("cost")
    private double cost;
    @SerializedName("wholesalePrice")
    private double wholesalePrice;

    /**
     * Gson uses this constructor; any tier whose key is absent from the JSON stays 0.0.
     */
    public PriceInfo() {
    }

    /**
     * Parameters run in alphabetical order, not field order: cost, customPrice, employeePrice,
     * manufacturerPrice, salePrice, webDealerPrice, webPrice, wholesalePrice. All are double, so a
     * swapped pair still compiles and stores a value in the wrong tier.
     */
    public PriceInfo(double cost, double customPrice, double employeePrice, double manufacturerPrice, double salePrice, double webDealerPrice, double webPrice, double wholesalePrice) {
        this.cost = cost;
        this.customPrice = customPrice;
        this.employeePrice = employeePrice;
        this.manufacturerPrice = manufacturerPrice;
        this.salePrice = salePrice;
        this.webDealerPrice = webDealerPrice;
        this.webPrice = webPrice;
        this.wholesalePrice = wholesalePrice;
    }

    public double getCost() {
        return cost;
    }

    public double getCustomPrice() {
        return customPrice;
    }

    public double getEmployeePrice() {
        return employeePrice;
    }

    public double getManufacturerPrice() {
        return manufacturerPrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getWebDealerPrice() {
        return webDealerPrice;
    }

    public double getWebPrice() {
        return webPrice;
    }

    public double getWholesalePrice() {
        return wholesalePrice;
    }
}
