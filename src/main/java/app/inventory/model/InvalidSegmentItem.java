/*
 * Records one rejected item line in a segment: its item code, quantity, shelf and remark, linked
 * to a segment header by a string id. Gson builds it through the no-argument constructor. Code
 * that builds one by hand uses the id constructor, because id has no setter while every other
 * field has one.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;

public class InvalidSegmentItem {
    @SerializedName("id")
    private long id;
    @SerializedName("segmentHeaderId")
    private String segmentHeaderId;
    @SerializedName("itemCode")
    private String itemCode;
    @SerializedName("quantity")
    private double quantity;
    @SerializedName("shelfNo")
    private String shelfNo;
    @SerializedName("remark")
    private String remark;

    /**
     * Gson uses this constructor; id stays 0 when the JSON has no "id" key.
     */
    public InvalidSegmentItem() {
    }

    public long getId() {
        return id;
    }

    public String getItemCode() {
        return itemCode;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getRemark() {
        return remark;
    }

    public String getSegmentHeaderId() {
        return segmentHeaderId;
    }

    public String getShelfNo() {
        return shelfNo;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSegmentHeaderId(String segmentHeaderId) {
        this.segmentHeaderId = segmentHeaderId;
    }

    public void setShelfNo(String shelfNo) {
        this.shelfNo = shelfNo;
    }

    public InvalidSegmentItem(long id) {
        this.id = id;
    }


}
