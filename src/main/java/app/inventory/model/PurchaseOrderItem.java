package app.inventory.model;

import app.core.inventory.stock.model.ItemType;

import java.util.Date;

/**
 * One line of a purchase order: the item, how many were ordered and received so far, and its
 * prices, unit and batch.
 */
public class PurchaseOrderItem {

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
    private Long expiryDate;
    private String batchId;
    private String batchNumber;
    private String serialNumber;
    private double packSize;
    private double orderedQuantity;
    private double receivedQuantity;
    private Double unitPrice;
    private Double costPrice;
    private Double taxRate;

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

    public double getOrderedQuantity() {
        return orderedQuantity;
    }

    public double getReceivedQuantity() {
        return receivedQuantity;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public Double getCostPrice() {
        return costPrice;
    }

    public Double getTaxRate() {
        return taxRate;
    }
}
