/*
 * Stores one outlet's eight price figures for an item, with its outlet id. priceByType returns one
 * of them by testing the type against seven constants in order and otherwise falls back to
 * defaultPrice.
 */
package app.inventory.cache;

import app.inventory.PriceType;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

/**
 * The prices of one item at one outlet. Its columns are those of ClientGroupPrice.
 */
@RealmClass
public class OutletPrice implements RealmModel {

    /**
     * CellStore matches its query against this key to pick this outlet's row; priceByType ignores
     * it.
     */
    private String outletId;

    private double basePrice;

    private double customPrice;

    private double employeePrice;

    private double manufacturerSuggestedRetailPrice;

    private double defaultPrice;

    private double webPrice;

    private double webDealerPrice;

    private double wholesalePrice;

    public OutletPrice() {
    }

    /**
     * CellStore passes this value as the sale price of the CellEntry it builds.
     */
    public double getBasePrice() {
        return basePrice;
    }

    /**
     * CUSTOM_COST returns basePrice; any type not listed, including null, returns defaultPrice.
     */
    public double priceByType(PriceType priceType) {
        // The checks use ==, so only the identical constant object matches. CUSTOM_COST is the one
        // type that returns basePrice, the same value getBasePrice gives.
        if (PriceType.EMPLOYEE_PRICE == priceType) {
            return employeePrice;
        } else if (PriceType.WHOLESALE_PRICE == priceType) {
            return wholesalePrice;
        } else if (PriceType.CUSTOM_PRICE == priceType) {
            return customPrice;
        } else if (PriceType.MANUFACTURER_SUGGESTED_RETAIL_PRICE == priceType) {
            return manufacturerSuggestedRetailPrice;
        } else if (PriceType.WEB_PRICE == priceType) {
            return webPrice;
        } else if (PriceType.WEB_DEALER_PRICE == priceType) {
            return webDealerPrice;
        } else if (PriceType.CUSTOM_COST == priceType) {
            return basePrice;
        }
        return defaultPrice;
    }
}
