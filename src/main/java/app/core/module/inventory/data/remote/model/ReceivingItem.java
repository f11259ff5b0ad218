/*
 * A value object filled once by its constructor and only read afterwards, since it has no setters.
 * Every field but the barcode comes from a constructor argument.
 */
package app.core.module.inventory.data.remote.model;

/**
 * One item line of a receiving on the server.
 */
public class ReceivingItem {

    /**
     * The kind of item on the line; the constructor stores whatever value it is given, null
     * included, so callers cannot count on a non-null type.
     */
    public enum ItemType {
        UNKNOWN, NORMAL, MATRIX, BUNDLE, POSTPACK, PREPACK, SERIAL, SERVICE, WEIGHTED, VOUCHER, RECIPE
    }

    private String sku;
    private String description;
    private String unitCode;
    private String unitName;
    private String barcode;
    private ItemType type;
    private double unitSize;
    private String lotNo;
    /**
     * Boxed, so a line may have no cost at all (null), whereas unit size and quantity are
     * primitives and always hold a number.
     */
    private Double cost;
    private double quantity;
    private String note;
    private Long expiry;

    public ReceivingItem(String sku, String description, String unitCode, ItemType type, double unitSize, String lotNo,
                         Double cost, double quantity, String note, Long expiry) {
        this.sku = sku;
        this.description = description;
        this.unitCode = unitCode;
        // The constructor takes no separate unit name, so getUnitCode and getUnitName return the
        // same string.
        this.unitName = unitCode;
        this.type = type;
        this.unitSize = unitSize;
        this.lotNo = lotNo;
        this.cost = cost;
        this.quantity = quantity;
        this.note = note;
        this.expiry = expiry;
    }

    public String getSku() {
        return sku;
    }

    public String getDescription() {
        return description;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getBarcode() {
        return barcode;
    }

    public ItemType getType() {
        return type;
    }

    public double getUnitSize() {
        return unitSize;
    }

    public String getLotNo() {
        return lotNo;
    }

    public Double getCost() {
        return cost;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getNote() {
        return note;
    }

    /**
     * The batch expiry in milliseconds, or null.
     */
    public Long getExpiry() {
        return expiry;
    }
}
