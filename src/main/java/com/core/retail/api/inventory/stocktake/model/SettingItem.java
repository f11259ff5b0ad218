package com.core.retail.api.inventory.stocktake.model;

import com.google.gson.annotations.SerializedName;

/**
 * One setting of a kind of stock take, such as whether a shelf number is compulsory.
 */
public class SettingItem {
    @SerializedName("name")
    private String name;
    @SerializedName("enabled")
    private boolean enabled;

    /**
     * The kind of stock take whose settings are asked for.
     */
    public enum Kind {
        @SerializedName("StockTakeBySegment") STOCK_TAKE_BY_SEGMENT
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
