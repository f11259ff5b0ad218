/*
 * Maps a stock take to and from JSON with Gson: each field's SerializedName fixes its key, and the
 * two enums fix the text written for the type and status. Some fields have both a getter and a
 * setter, others only one: endDate, enabled, owner, branch and category are only read back, while
 * the adjustment type, reason and category are only set before sending. The counted items,
 * adjustment lines and invalid items travel inside the same object, and StockTakeRequest wraps it
 * for transfer.
 */
package app.inventory.model;

import app.module.remote.data.api.model.AdjustmentLine;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A stock take as the server sends and takes it: its header, its counted lines and, when it is
 * completed with an adjustment, the adjustment lines with the adjustment's type, reason and
 * category.
 */
public class ProductModel {
    /**
     * Primitive, so an absent id reads as 0 and is written out as 0.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    /**
     * Dates are read and written in whatever date format the Gson instance doing the mapping is
     * set to use.
     */
    @SerializedName("startDate")
    private Date startDate;
    @SerializedName("endDate")
    private Date endDate;
    @SerializedName("outletId")
    private String outletId;
    @SerializedName("outletName")
    private String outletName;
    @SerializedName("createdBy")
    private String createdBy;
    /**
     * Null when the key is missing or holds a name that none of the Type constants is mapped to.
     */
    @SerializedName("type")
    private Type type;
    @SerializedName("reference")
    private String reference;
    /**
     * Primitive, so it reads as false when the key is missing.
     */
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("createdDate")
    private Date createdDate;
    @SerializedName("modifiedBy")
    private String modifiedBy;
    @SerializedName("modifiedDate")
    private Date modifiedDate;
    @SerializedName("approvedBy")
    private String approvedBy;
    /**
     * Same rule as type: a status outside the five mapped names deserializes to null.
     */
    @SerializedName("status")
    private Status status;
    @SerializedName("owner")
    private String owner;
    @SerializedName("branch")
    private String branch;
    @SerializedName("remarks")
    private String remarks;
    @SerializedName("location")
    private String location;
    @SerializedName("category")
    private String category;
    /**
     * Null rather than empty when the key is absent, so callers have to check before iterating;
     * adjustmentLines and invalidItems follow the same rule.
     */
    @SerializedName("items")
    private List<StockTakeItem> items;
    @SerializedName("adjustmentLines")
    private List<AdjustmentLine> adjustmentLines;
    /**
     * Written out only; a value read from the server can be held here, but no getter returns it.
     */
    @SerializedName("adjustmentType")
    private String adjustmentType;
    @SerializedName("adjustmentReason")
    private String adjustmentReason;
    @SerializedName("adjustmentCategory")
    private String adjustmentCategory;
    @SerializedName("stockTakeType")
    private String stockTakeType;
    @SerializedName("invalidItems")
    private List<InvalidSegmentItem> invalidItems;

    /**
     * The SerializedName on each constant is the text on the wire, e.g. STOCK_REVALUATION is
     * written as StockRevaluation.
     */
    public enum Type {
        @SerializedName("StockTake") STOCK_TAKE,
        @SerializedName("StockRevaluation") STOCK_REVALUATION,
        @SerializedName("StockAdjustment") STOCK_ADJUSTMENT
    }

    /**
     * Wire names are the capitalised words, e.g. POSTED travels as Posted.
     */
    public enum Status {
        @SerializedName("Saved") SAVED,
        @SerializedName("Confirmed") CONFIRMED,
        @SerializedName("Completed") COMPLETED,
        @SerializedName("Cancelled") CANCELLED,
        @SerializedName("Posted") POSTED
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getOutletId() {
        return outletId;
    }

    public void setOutletId(String outletId) {
        this.outletId = outletId;
    }

    public String getOutletName() {
        return outletName;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getOwner() {
        return owner;
    }

    public String getBranch() {
        return branch;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns the held list itself, so changes made through it change this stock take.
     */
    public List<StockTakeItem> getItems() {
        return items;
    }

    /**
     * Keeps the given list object rather than a copy.
     */
    public void setItems(List<StockTakeItem> items) {
        this.items = items;
    }

    public List<AdjustmentLine> getAdjustmentLines() {
        return adjustmentLines;
    }

    public void setAdjustmentLines(List<AdjustmentLine> adjustmentLines) {
        this.adjustmentLines = adjustmentLines;
    }

    public void setAdjustmentType(String adjustmentType) {
        this.adjustmentType = adjustmentType;
    }

    public void setAdjustmentReason(String adjustmentReason) {
        this.adjustmentReason = adjustmentReason;
    }

    public void setAdjustmentCategory(String adjustmentCategory) {
        this.adjustmentCategory = adjustmentCategory;
    }

    public String getStockTakeType() {
        return stockTakeType;
    }

    public void setStockTakeType(String stockTakeType) {
        this.stockTakeType = stockTakeType;
    }

    public List<InvalidSegmentItem> getInvalidItems() {
        return invalidItems;
    }

    public void setInvalidItems(List<InvalidSegmentItem> invalidItems) {
        this.invalidItems = invalidItems;
    }
}
