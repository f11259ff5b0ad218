/*
 * Holds one segment line for Gson to write and read, keyed by each field's SerializedName. Callers
 * fill it through setters; the identity, storage, batch, count and quantity can be read back,
 * while the remark and the five custom values are write-only.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;

/**
 * One line of a segment on the wire. An unrestricted count goes in count, a restricted one in
 * quantity, and one under custom field n in customValue n.
 */
public class StockIssueLine {
    /**
     * Primitive, so 0 when never set.
     */
    @SerializedName("itemId")
    private long itemId;
    @SerializedName("code")
    private String code;
    @SerializedName("storageCode")
    private String storageCode;
    /**
     * Left null, the key is dropped from the JSON under Gson's default of skipping nulls; the same
     * holds for code, storageCode and remark.
     */
    @SerializedName("batchNumber")
    private String batchNumber;
    @SerializedName("remark")
    private String remark;
    /**
     * Every double is primitive, so an unset one is still sent as 0: a restricted line goes out
     * with count 0 and an unrestricted one with quantity 0.
     */
    @SerializedName("count")
    private double count;
    @SerializedName("quantity")
    private double quantity;
    /**
     * For a line under custom field 3, customValue3 holds the count, and the other four go out as
     * 0, as do count and quantity unless they are set.
     */
    @SerializedName("customValue1")
    private double customValue1;
    @SerializedName("customValue2")
    private double customValue2;
    @SerializedName("customValue3")
    private double customValue3;
    @SerializedName("customValue4")
    private double customValue4;
    @SerializedName("customValue5")
    private double customValue5;

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStorageCode(String storageCode) {
        this.storageCode = storageCode;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setCustomValue1(double customValue1) {
        this.customValue1 = customValue1;
    }

    public void setCustomValue2(double customValue2) {
        this.customValue2 = customValue2;
    }

    public void setCustomValue3(double customValue3) {
        this.customValue3 = customValue3;
    }

    public void setCustomValue4(double customValue4) {
        this.customValue4 = customValue4;
    }

    public void setCustomValue5(double customValue5) {
        this.customValue5 = customValue5;
    }

    public long getItemId() {
        return itemId;
    }

    public String getCode() {
        return code;
    }

    public String getStorageCode() {
        return storageCode;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public double getCount() {
        return count;
    }

    public double getQuantity() {
        return quantity;
    }
}
