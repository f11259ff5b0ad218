/*
 * Records one receipt against a batch in Realm. The constructor copies item, serial, batch and
 * storage-cell data from a ReceivingLine, and update later replaces the editable fields. The
 * quantity and price combine into base-unit totals and discounted subtotals.
 */
package receiving.session;

import model.ReceivingLine;

import io.realm.RealmModel;

import java.util.Date;
import java.util.UUID;

/**
 * A quantity received against a batch of a receiving session, at a unit price.
 */
public class ReceivingItem implements RealmModel {

    private String uid;
    private String sessionUid;
    private long itemId;
    private String itemCode;
    private String itemName;
    private String serialNumber;
    private String batchNumber;
    private String batchOutletId;
    private Date batchExpiry;
    private String uom;
    private double unitQuantity = 1;
    private double quantity;
    private double price;
    private double discountPercent;
    private String remark;
    private String barcode;
    private String cellName;
    private long cellId;

    /**
     * No-argument constructor for Realm.
     */
    public ReceivingItem() {
    }

    /**
     * The quantity comes from the line; the price, unit and units per package come from the
     * caller, which in ReceivingBatch.addLine resolves them from a custom package.
     */
    public ReceivingItem(String sessionUid, ReceivingLine line, double price, String uom, double unitQuantity) {
        this.uid = UUID.randomUUID().toString();
        this.sessionUid = sessionUid;
        this.itemId = line.getItemId();
        this.itemCode = line.getItemCode();
        this.itemName = line.getItemName();
        this.serialNumber = line.getSerialNumber();
        this.batchNumber = line.getBatchNumber();
        this.batchOutletId = line.getBatchOutletId();
        this.batchExpiry = line.getBatchExpiry();
        this.quantity = line.getQuantity();
        this.price = price;
        this.uom = uom;
        this.unitQuantity = unitQuantity;
        // When the line has no storage, cellName is null and cellId is 0.
        this.cellName = line.getStorage() == null ? null : line.getStorage().getCode();
        this.cellId = line.getStorage() == null ? 0 : line.getStorage().getId();
    }

    public String getUid() {
        return uid;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    /**
     * What the item editor changed: the quantity, the unit price and its discount, the batch and
     * the remark.
     */
    public void update(double quantity, double price, double discountPercent, String batchNumber, Date batchExpiry, String remark) {
        // Replaces all six fields at once, so a caller changing only the quantity must pass the
        // other current values back or they are overwritten.
        this.quantity = quantity;
        this.price = price;
        this.discountPercent = discountPercent;
        this.batchNumber = batchNumber;
        this.batchExpiry = batchExpiry;
        this.remark = remark;
    }

    /**
     * The quantity in base units: the quantity times the units in its package.
     */
    public double getTotalQuantity() {
        // For example, 3 packages of 12 units give 36.
        return quantity * unitQuantity;
    }

    public double getUnitQuantity() {
        return unitQuantity;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscountPercent() {
        return discountPercent;
    }

    /**
     * The price less its discount, times the quantity.
     */
    public double getSubtotal() {
        // The discount is a percentage: price 10, discount 15 and quantity 4 give 10 × 0.85 × 4 =
        // 34.
        return price * (1 - discountPercent / 100d) * quantity;
    }

    public String getUom() {
        return uom;
    }

    public String getSerialNo() {
        return serialNumber;
    }

    public String getBatchNo() {
        return batchNumber;
    }

    public Date getBatchExpiry() {
        return batchExpiry;
    }

    public double getPackSize() {
        // Returns the same value as getUnitQuantity.
        return unitQuantity;
    }

    public String getBarcode() {
        return barcode;
    }

    /**
     * The storage cell the goods went to; 0 when none.
     */
    public long getCellId() {
        return cellId;
    }

    public String getCellName() {
        return cellName;
    }

    /**
     * getItemLookup returns the item code, and getStockCode below returns the serial number.
     */
    public String getItemLookup() {
        return itemCode;
    }

    public String getStockCode() {
        return serialNumber;
    }

    public String getRemark() {
        return remark;
    }
}
