/*
 * Holds one item line of a document, covering its identity, unit, batch, serial, pack size and
 * cost, exposed through getters only, since nothing in the class sets a field. PurchaseOrderItem
 * and ShipmentItem extend it with their own quantities and prices.
 */
package app.inventory.model;

import app.core.inventory.stock.model.ItemType;

import java.util.Date;

/**
 * An item line of a document the receiving reads: the item, its unit, batch, pack size and cost.
 */
public class DocumentItem {

    private long itemId;
    private ItemType itemType;
    private String sku;
    private String name;
    private String description;
    private String barcode;
    private String unit;
    private String unitName;
    private String category;
    private String supplierCode;
    private String brand;
    private String imageUrl;
    private String note;
    private boolean tracked;
    private String lotNumber;
    /**
     * Epoch milliseconds, or null when the item has no expiry; getExpiryDate turns it into a Date.
     */
    private Long expiryDate;
    private String batchId;
    private String batchNumber;
    private String serialNumber;
    /**
     * Primitive, so a missing pack size reads as 0.
     */
    private double packSize;
    /**
     * Boxed so a missing cost stays null instead of reading as 0, unlike packSize.
     */
    private Double costPrice;

    public long getItemId() {
        return itemId;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getCategory() {
        return category;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public String getBrand() {
        return brand;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNote() {
        return note;
    }

    public boolean isTracked() {
        return tracked;
    }

    public String getLotNumber() {
        return lotNumber;
    }

    public Date getExpiryDate() {
        // Builds a fresh Date on each call, so changing the returned Date leaves this item's
        // stored value untouched.
        return expiryDate == null ? null : new Date(expiryDate);
    }

    public String getBatchId() {
        return batchId;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public double getPackSize() {
        return packSize;
    }

    public Double getCostPrice() {
        return costPrice;
    }
}
