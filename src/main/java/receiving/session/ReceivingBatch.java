/*
 * Holds one expected receiving line as a Realm-persisted record. The constructor copies item,
 * detail and label data out of a ReceivingLineSource, and addLine and addLineItem then attach
 * ReceivingItem records for what arrives. The expected quantity set through setQuantity is
 * compared with the sum of the items' quantities to give the pending quantity and the unlimited
 * flag. Adding items copies them into the Realm this batch belongs to, so the batch must already
 * be managed and a write transaction open when those methods are called.
 */
package receiving.session;

import app.core.inventory.stock.model.ItemType;
import app.core.result.AddItemResult;
import app.inventory.cache.PackageItem;
import model.ReceivingLine;
import model.ReceivingLineSource;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

/**
 * One expected line of a receiving session (a document line, or a line added beyond the
 * documents) and the items received against it.
 */
public class ReceivingBatch implements RealmModel {

    /**
     * Random UUID given by the constructor; sessionUid links the batch to its session.
     */
    private String uid;
    private String sessionUid;
    private long itemId;
    /**
     * Stored as the ItemType id so Realm can persist it; getItemType maps it back through
     * ItemType.fromId.
     */
    private int itemType;
    private String itemCode;
    private String itemName;
    private String description;
    private String remarks;
    private String barcode;
    private String category;
    private String brand;
    private String supplierCode;
    private String imageUrl;
    private boolean batchTracked;
    /**
     * Set by setSourceId and returned alike by getReferenceDocumentId, getLineId and getRemoteId.
     */
    private Long referenceDocumentId;
    private Long batchId;
    private String serialNumber;
    private String matrixBarcode;
    private String matrixName;
    private String batchNumber;
    private Date batchExpiry;
    private String uom;
    private Long packageId;
    /**
     * unitQuantity and packSize start at 1 rather than 0 until a caller sets them.
     */
    private double unitQuantity = 1;
    private double inputQuantity;
    /**
     * Written by setQuantity and read back by getQuantity and getExpectedQuantity; the default 0
     * makes isUnlimited true.
     */
    private double expectedQuantity;
    private double packSize = 1;
    private double packCount;
    private Double unitPrice;
    private Double costPrice;
    private Double taxRate;
    private RealmList<ReceivingItem> items = new RealmList<>();

    /**
     * No-argument constructor for Realm to create managed instances.
     */
    public ReceivingBatch() {
    }

    /**
     * Copies everything known about the item through the source's synonym defaults, so for example
     * getItemCode falls back on getSku.
     */
    public ReceivingBatch(String sessionUid, ReceivingLineSource source) {
        this.uid = UUID.randomUUID().toString();
        this.sessionUid = sessionUid;
        setItemInfo(source);
        setItemDetails(source);
        setItemLabel(source);
    }

    public void setItemInfo(ReceivingLineSource source) {
        itemId = source.getItemId();
        // A source that returns null for its type is stored as id 0.
        itemType = source.getItemType() == null ? 0 : source.getItemType().getId();
        batchTracked = source.isBatchTracked();
        // Batch number and expiry come from the source here; setBatchInfo later overwrites them
        // from a ReceivingLine.
        batchNumber = source.getBatchNo();
        batchExpiry = source.getExpiryDate();
    }

    public void setItemDetails(ReceivingLineSource source) {
        itemCode = source.getItemCode();
        itemName = source.getItemName();
        description = source.getDescription();
        barcode = source.getBarcode();
        category = source.getCategory();
        brand = source.getBrand();
        uom = source.getUomCode();
    }

    public void setItemLabel(ReceivingLineSource source) {
        supplierCode = source.getSupplierCode();
        imageUrl = source.getImageUrl();
        remarks = source.getRemarks();
    }

    /**
     * Takes the batch number and expiry of the line.
     */
    public void setBatchInfo(ReceivingLine line) {
        // Marks the batch as tracked even when the line's batch number is null.
        batchTracked = true;
        batchNumber = line.getBatchNumber();
        batchExpiry = line.getBatchExpiry();
    }

    public void setMatrixInfo(ReceivingLine line) {
        matrixBarcode = line.getMatrixBarcode();
        matrixName = line.getMatrixName();
    }

    /**
     * Receives the line into this batch as a new item at the given unit price.
     */
    public AddItemResult addLine(ReceivingLine line, Double price, String uom, PackageItem customUom,
                                 Double appliedExceedPct, Double defaultPackageQuantity, String batchNumber,
                                 boolean isAddItem, boolean isSkipLimit) {
        // A null price becomes 0. A custom package supplies the unit and, when its unit quantity
        // is above 0, the units per package; otherwise the given uom and 1 are used. For example,
        // a custom package of 12 with unit "BOX" yields a BOX item with unitQuantity 12.
        ReceivingItem item = new ReceivingItem(sessionUid, line, price == null ? 0 : price,
                customUom != null ? customUom.getUom() : uom,
                customUom != null && customUom.getUnitQuantity() > 0 ? customUom.getUnitQuantity() : 1);
        // RealmObject.getRealm(this) needs this batch to be managed, and copyToRealm needs an open
        // write transaction; the list keeps the managed copy, not the new object.
        items.add(RealmObject.getRealm(this).copyToRealm(item));
        return AddItemResult.success();
    }

    /**
     * As addLine, but a line of a batch number this batch already holds adds to that item.
     */
    public AddItemResult addLineItem(ReceivingLine line, Double price, String uom, PackageItem customUom,
                                     Double appliedExceedPct, Double defaultPackageQuantity, String batchNumber,
                                     boolean isAddItem, boolean isSkipLimit) {
        // Items are matched by batch number ignoring case, and the first match wins: a held item
        // of "LOT-A" with 5 and a line of "lot-a" with 3 leave one item of 8. A line without a
        // batch number never matches and always adds a new item. A matched item keeps its own
        // price and unit.
        for (ReceivingItem item : items) {
            if (line.getBatchNumber() != null && line.getBatchNumber().equalsIgnoreCase(item.getBatchNo())) {
                item.setQuantity(item.getQuantity() + line.getQuantity());
                return AddItemResult.success();
            }
        }
        return addLine(line, price, uom, customUom, appliedExceedPct, defaultPackageQuantity, batchNumber, isAddItem, isSkipLimit);
    }

    /**
     * What is still to receive; never below zero.
     */
    public double getPendingQuantity() {
        // For example, 10 expected and 12 received gives 0, not -2.
        return Math.max(0, expectedQuantity - getReceivedQuantity());
    }

    /**
     * A batch added beyond the documents has no expected quantity and takes any quantity.
     */
    public boolean isUnlimited() {
        return expectedQuantity <= 0;
    }

    public double getReceivedQuantity() {
        double quantity = 0;
        // Sums quantities as entered, not getTotalQuantity, so items in packages count per package
        // rather than per base unit.
        for (ReceivingItem item : items) {
            quantity += item.getQuantity();
        }
        return quantity;
    }

    public String getUid() {
        return uid;
    }

    public RealmList<ReceivingItem> getItems() {
        return items;
    }

    public long getItemId() {
        return itemId;
    }

    public ItemType getItemType() {
        return ItemType.fromId(itemType);
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public String getDescription() {
        return description;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getLineNote() {
        return remarks;
    }

    public boolean isBatched() {
        return batchTracked;
    }

    public String getBatchNo() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public Date getExpiryDate() {
        return batchExpiry;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMatrixCode() {
        return matrixBarcode;
    }

    public String getVariantName() {
        return matrixName;
    }

    public String getSummary() {
        return description;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        // The field is a Long and stays null until this is called.
        this.packageId = packageId;
    }

    public double getUnitQuantity() {
        return unitQuantity;
    }

    public void setUnitQuantity(double unitQuantity) {
        this.unitQuantity = unitQuantity;
    }

    public void setInputQuantity(double inputQuantity) {
        this.inputQuantity = inputQuantity;
    }

    public double getExpectedQuantity() {
        return expectedQuantity;
    }

    /**
     * The quantity expected on this line.
     */
    public Double getQuantity() {
        // Returns the expected quantity, not the received one; see getReceivedQuantity.
        return expectedQuantity;
    }

    public void setQuantity(double quantity) {
        this.expectedQuantity = quantity;
    }

    public Long getReferenceDocumentId() {
        return referenceDocumentId;
    }

    public void setSourceId(long sourceId) {
        this.referenceDocumentId = sourceId;
    }

    public Long getBatchId() {
        return batchId;
    }

    public void setBatchId(Long batchId) {
        this.batchId = batchId;
    }

    public Long getLineId() {
        return referenceDocumentId;
    }

    public Long getRemoteId() {
        return referenceDocumentId;
    }

    public double getPackSize() {
        return packSize;
    }

    public void setPackSize(double packSize) {
        this.packSize = packSize;
    }

    public void setPackCount(double packCount) {
        this.packCount = packCount;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setCostPrice(Double costPrice) {
        this.costPrice = costPrice;
    }

    /**
     * The cost of one unit: the document's cost price, else its unit price.
     */
    public Double getCost() {
        // Null when neither price was set.
        return costPrice != null ? costPrice : unitPrice;
    }

    public void setItemUnit(String unit) {
        // Writes the same field as setUom.
        this.uom = unit;
    }

    public void setTaxRate(Double taxRate) {
        this.taxRate = taxRate;
    }
}
