package app.module.remote.data.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One field of a stock adjustment (Type, Reason or Category) and whether the server requires it.
 */
public class AdjustmentField {
    @SerializedName("name")
    private String name;
    @SerializedName("required")
    private boolean required;

    /**
     * The kind of document whose fields are asked for.
     */
    public enum Kind {
        @SerializedName("StockAdjustment") STOCK_ADJUSTMENT
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }
}
