/*
 * Gson writes each field under its SerializedName key. Callers fill a line through the setters and
 * read back only the two quantities.
 */
package app.module.remote.data.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One line of a stock adjustment made from a stock take: the item and how far its unrestricted
 * and restricted stock go up or down.
 */
public class AdjustmentLine {
    /**
     * Unset primitives are sent as 0. Unset enum and string fields are null, which Gson leaves out
     * by default.
     */
    @SerializedName("stockTakeId")
    private long stockTakeId;
    @SerializedName("itemId")
    private long itemId;
    @SerializedName("itemCode")
    private String itemCode;
    @SerializedName("itemName")
    private String itemName;
    @SerializedName("batchNo")
    private String batchNo;
    @SerializedName("serialNo")
    private String serialNo;
    @SerializedName("shelfNo")
    private String shelfNo;
    /**
     * The unrestricted amount, with its direction given by adjustType.
     */
    @SerializedName("quantity")
    private double quantity;
    @SerializedName("balanceQuantity")
    private double balanceQuantity;
    /**
     * The restricted amount, with its direction given by restrictAdjustType.
     */
    @SerializedName("restrictQuantity")
    private double restrictQuantity;
    @SerializedName("adjustType")
    private AdjustType adjustType;
    @SerializedName("restrictAdjustType")
    private AdjustType restrictAdjustType;

    /**
     * Constants are sent under their annotated names; for example, ADJUST_DOWN is written as
     * "AdjustDown".
     */
    public enum AdjustType {
        @SerializedName("AdjustUp") ADJUST_UP,
        @SerializedName("AdjustDown") ADJUST_DOWN
    }

    public void setStockTakeId(long stockTakeId) {
        this.stockTakeId = stockTakeId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setShelfNo(String shelfNo) {
        this.shelfNo = shelfNo;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setBalanceQuantity(double balanceQuantity) {
        this.balanceQuantity = balanceQuantity;
    }

    public double getRestrictQuantity() {
        return restrictQuantity;
    }

    public void setRestrictQuantity(double restrictQuantity) {
        this.restrictQuantity = restrictQuantity;
    }

    public void setAdjustType(AdjustType adjustType) {
        this.adjustType = adjustType;
    }

    public void setRestrictAdjustType(AdjustType restrictAdjustType) {
        this.restrictAdjustType = restrictAdjustType;
    }
}
