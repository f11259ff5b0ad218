/*
 * Holds one adjustment line as a Realm object that the screens fill through its Builder and read
 * back through alias getters that share fields. Its quantities are of two kinds. The adjustments
 * are nullable Doubles that stay null until set, and StockAdjustment's totals count a null on-hand
 * adjustment as 0. The actual quantities are plain doubles that start at 0. The unit cost lives
 * both in costInfo and in the unitCost field: getUnitCost prefers costInfo and setUnitCost writes
 * both, so a CostInfo attached after setUnitCost hides the value set before.
 */
package app.stockadjustment.model;

import app.core.inventory.stock.model.ItemType;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

/**
 * One line of a stock or wastage adjustment: the item, how much its on-hand, available and
 * restricted quantities change, at what cost and why. The screens read it under several names
 * (quantity, adjust and short forms); each pair names the same value.
 */
@RealmClass
public class StockAdjustmentItem implements RealmModel {
    /**
     * Local key of the line.
     */
    @PrimaryKey
    private String uid;
    /**
     * The server's id of the line; 0 until saved.
     */
    private long id;
    private String adjustmentUid;
    private String guid;
    private String parentGuid;
    /**
     * The stock take line the line comes from; "-1" when none.
     */
    private String sourceId;
    private long parentId;
    private long itemId;
    private String itemCode;
    private String itemName;
    private String itemDescription;
    private ItemType itemType;
    private String itemTypeName;
    private String brandName;
    private String departmentName;
    private String categoryName;
    private String unitOfMeasure;
    private String baseUnit;
    private long baseUomId;
    private String matrixCode;
    private String matrixX;
    private String matrixY;
    private String serialNumber;
    private String altSerialNo;
    private boolean batch;
    private String batchNumber;
    /**
     * The batch's expiry.
     */
    private Date batchDate;
    private String batchCode;
    /**
     * The adjustment of the on-hand quantity, negative when it goes down.
     */
    private Double onHandQuantity;
    /**
     * The adjustment of the available quantity; in wastage the same as on-hand.
     */
    private Double availableQuantity;
    /**
     * The adjustment of the restricted quantity.
     */
    private Double restrictedQuantity;
    /**
     * The quantities the outlet holds before the adjustment.
     */
    private double actualOnHand;
    private double actualAvailable;
    private double actualRestricted;
    /**
     * When this is non-null it decides the line's unit cost, and getUnitCost then ignores the
     * unitCost field.
     */
    private CostInfo costInfo;
    private double adjustCost;
    private double adjustQuantity;
    private double varianceQuantity;
    /**
     * The reason the line is adjusted, as its adjust type names it.
     */
    private String adjustType;
    private String adjustTypeName;
    private String adjustTypeCode;
    private String remark;
    private String packUnit;
    private double packSize;
    private String uom;
    private long uomId;
    private String uomName;
    private double uomFactor;
    private String packageId;
    private String outletId;
    private String owner;
    private StockInfo stockInfo;
    private Date createdDate;
    private Date modifiedDate;
    private Date transactionDate;
    /**
     * This is read only while costInfo is null. setUnitCost still writes it when costInfo exists,
     * so setting costInfo back to null brings back the last unit cost set on the line.
     */
    private double unitCost;

    public StockAdjustmentItem() {
    }

    /**
     * Realm keys the stored line by uid. Every other field starts at its Java default, so the
     * three adjustments are null, the actual quantities and costs are 0, and costInfo is null.
     */
    public StockAdjustmentItem(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAdjustmentUid(String adjustmentUid) {
        this.adjustmentUid = adjustmentUid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Writes sourceId, the same field that setSourceId writes. The line keeps no separate remote
     * id, and getSourceId reads back whichever was set last.
     */
    public void setRemoteId(String sourceId) {
        this.sourceId = sourceId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public String getName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public void setBaseUnit(String baseUnit) {
        this.baseUnit = baseUnit;
    }

    public void setBaseUomId(long baseUomId) {
        this.baseUomId = baseUomId;
    }

    public String getMatrixCode() {
        return matrixCode;
    }

    /**
     * Reads matrixCode; the matrix barcode and the matrix code are one value on this line, and
     * setMatrixBarcode writes the same field.
     */
    public String getMatrixBarcode() {
        return matrixCode;
    }

    public void setMatrixCode(String matrixCode) {
        this.matrixCode = matrixCode;
    }

    public void setMatrixBarcode(String matrixCode) {
        this.matrixCode = matrixCode;
    }

    public String getMatrixX() {
        return matrixX;
    }

    public void setMatrixX(String matrixX) {
        this.matrixX = matrixX;
    }

    public String getMatrixY() {
        return matrixY;
    }

    public void setMatrixY(String matrixY) {
        this.matrixY = matrixY;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSerialNo() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Writes serialNumber, so getSerialNo and getSerialNumber both return the value set last by
     * either setter.
     */
    public void setSerialNo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getAltSerialNo() {
        return altSerialNo;
    }

    public void setAltSerialNo(String altSerialNo) {
        this.altSerialNo = altSerialNo;
    }

    public boolean isBatch() {
        return batch;
    }

    /**
     * Reads the same batch flag as isBatch, and setBatch is the only way to change it.
     */
    public boolean isBatchTracked() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public String getBatchNo() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setBatchNo(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public Date getBatchDate() {
        return batchDate;
    }

    public Date getExpiryDate() {
        return batchDate;
    }

    public void setBatchDate(Date batchDate) {
        this.batchDate = batchDate;
    }

    /**
     * setBatchDate, setExpiryDate and setBatchExpiry all write batchDate, so the last call of any
     * of them wins.
     */
    public void setExpiryDate(Date batchDate) {
        this.batchDate = batchDate;
    }

    public void setBatchExpiry(Date batchDate) {
        this.batchDate = batchDate;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public Double getOnHandQuantity() {
        return onHandQuantity;
    }

    /**
     * Same value as getOnHandQuantity and getOnHand, and it can be null. A caller that unboxes it
     * into a double must check for null first, as StockAdjustment's totals do.
     */
    public Double getAdjustOnHand() {
        return onHandQuantity;
    }

    public Double getOnHand() {
        return onHandQuantity;
    }

    public void setOnHandQuantity(Double onHandQuantity) {
        this.onHandQuantity = onHandQuantity;
    }

    public void setAdjustOnHand(Double onHandQuantity) {
        this.onHandQuantity = onHandQuantity;
    }

    /**
     * Nullable like the on-hand adjustment. StockAdjustment's totals read only the on-hand
     * adjustment, so this value does not change them.
     */
    public Double getAvailableQuantity() {
        return availableQuantity;
    }

    public Double getAdjustAvailable() {
        return availableQuantity;
    }

    public Double getAvailable() {
        return availableQuantity;
    }

    public void setAvailableQuantity(Double availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public void setAdjustAvailable(Double availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    /**
     * Writes availableQuantity, not onHandQuantity, so it leaves
     * StockAdjustment.getTotalQtyAdjusted and getTotalCostAdjusted as they were.
     */
    public void setTotalAdjust(Double availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public Double getRestrictedQuantity() {
        return restrictedQuantity;
    }

    public Double getAdjustRestricted() {
        return restrictedQuantity;
    }

    public Double getRestricted() {
        return restrictedQuantity;
    }

    public void setRestrictedQuantity(Double restrictedQuantity) {
        this.restrictedQuantity = restrictedQuantity;
    }

    public void setAdjustRestricted(Double restrictedQuantity) {
        this.restrictedQuantity = restrictedQuantity;
    }

    /**
     * A primitive, so it is 0 when never set. StockAdjustment sums it for its on-hand totals, and
     * multiplies it by getUnitCost for the cost on hand.
     */
    public double getActualOnHand() {
        return actualOnHand;
    }

    public double getOnHandActual() {
        return actualOnHand;
    }

    /**
     * Builder.setOnHandQuantity and Builder.setActualOnHand both land here, since the builder's
     * on-hand quantity is the quantity held before the change.
     */
    public void setActualOnHand(double actualOnHand) {
        this.actualOnHand = actualOnHand;
    }

    public double getActualAvailable() {
        return actualAvailable;
    }

    public double getAvailableActual() {
        return actualAvailable;
    }

    public void setActualAvailable(double actualAvailable) {
        this.actualAvailable = actualAvailable;
    }

    public double getActualRestricted() {
        return actualRestricted;
    }

    public double getRestrictedActual() {
        return actualRestricted;
    }

    public void setActualRestricted(double actualRestricted) {
        this.actualRestricted = actualRestricted;
    }

    /**
     * May be null. Callers reading costs should go through getUnitCost, which falls back to the
     * line's own unitCost field when this is null.
     */
    public CostInfo getCostInfo() {
        return costInfo;
    }

    public void setCostInfo(CostInfo costInfo) {
        this.costInfo = costInfo;
    }

    public void setAdjustCost(double adjustCost) {
        this.adjustCost = adjustCost;
    }

    public void setAdjustQuantity(double adjustQuantity) {
        this.adjustQuantity = adjustQuantity;
    }

    public void setVarianceQuantity(double varianceQuantity) {
        this.varianceQuantity = varianceQuantity;
    }

    public String getAdjustType() {
        return adjustType;
    }

    /**
     * Returns adjustType itself, not adjustTypeName or adjustTypeCode, which are separate fields
     * that are set on their own.
     */
    public String getReason() {
        return adjustType;
    }

    public void setAdjustType(String adjustType) {
        this.adjustType = adjustType;
    }

    public String getAdjustTypeName() {
        return adjustTypeName;
    }

    public void setAdjustTypeName(String adjustTypeName) {
        this.adjustTypeName = adjustTypeName;
    }

    public String getAdjustTypeCode() {
        return adjustTypeCode;
    }

    public void setAdjustTypeCode(String adjustTypeCode) {
        this.adjustTypeCode = adjustTypeCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPackUnit() {
        return packUnit;
    }

    public void setPackUnit(String packUnit) {
        this.packUnit = packUnit;
    }

    public double getPackSize() {
        return packSize;
    }

    public void setPackSize(double packSize) {
        this.packSize = packSize;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public long getUomId() {
        return uomId;
    }

    public void setUomId(long uomId) {
        this.uomId = uomId;
    }

    public String getUomName() {
        return uomName;
    }

    public void setUomName(String uomName) {
        this.uomName = uomName;
    }

    public double getUomFactor() {
        return uomFactor;
    }

    public void setUomFactor(double uomFactor) {
        this.uomFactor = uomFactor;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getOutletId() {
        return outletId;
    }

    public void setOutletId(String outletId) {
        this.outletId = outletId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public StockInfo getStockInfo() {
        return stockInfo;
    }

    public void setStockInfo(StockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setDateCreated(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public Date getLastUpdated() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setDateModified(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setDateAdjusted(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    /**
     * The unit cost the line is valued at: its cost info's when it has one.
     */
    public double getUnitCost() {
        // For example, a costInfo unit cost of 4.5 with a field value of 3 gives 4.5; with
        // costInfo null the same line gives 3.
        return costInfo != null ? costInfo.getUnitCost() : unitCost;
    }

    /**
     * Boxes the primitive result of getUnitCost, so unlike the quantity getters it never returns
     * null.
     */
    public Double getCost() {
        return getUnitCost();
    }

    public void setUnitCost(double unitCost) {
        this.unitCost = unitCost;
        // Keeps costInfo in step so that getUnitCost returns the value just set. Without this, a
        // line with cost info would keep reporting the old cost. When costInfo is null, only the
        // field changes.
        if (costInfo != null) {
            costInfo.setUnitCost(unitCost);
        }
    }

    /**
     * Fills a new line; build() returns the same line each time.
     */
    public static class Builder {
        /**
         * Created once in the constructor. Each setter writes straight into this line instead of
         * collecting values for build().
         */
        private final StockAdjustmentItem item;

        public Builder(String uid) {
            // The uid given here is all the line holds before the setters run. The id stays 0 and
            // the three adjustments stay null unless they are set.
            item = new StockAdjustmentItem(uid);
        }

        /**
         * No copy is made, so setters called on this builder after build() still change the line
         * already handed out.
         */
        public StockAdjustmentItem build() {
            return item;
        }

        public Builder setId(long value) {
            item.setId(value);
            return this;
        }

        public Builder setAdjustmentUid(String value) {
            item.setAdjustmentUid(value);
            return this;
        }

        public Builder setGuid(String value) {
            item.setGuid(value);
            return this;
        }

        public Builder setParentGuid(String value) {
            item.setParentGuid(value);
            return this;
        }

        public Builder setSourceId(String value) {
            item.setSourceId(value);
            return this;
        }

        /**
         * Writes sourceId exactly as setSourceId does, so calling both keeps only the later value.
         */
        public Builder setRemoteId(String value) {
            item.setSourceId(value);
            return this;
        }

        public Builder setParentId(long value) {
            item.setParentId(value);
            return this;
        }

        public Builder setItemId(long value) {
            item.setItemId(value);
            return this;
        }

        public Builder setItemCode(String value) {
            item.setItemCode(value);
            return this;
        }

        public Builder setItemName(String value) {
            item.setItemName(value);
            return this;
        }

        public Builder setItemDescription(String value) {
            item.setItemDescription(value);
            return this;
        }

        public Builder setItemType(ItemType value) {
            item.setItemType(value);
            return this;
        }

        public Builder setItemTypeName(String value) {
            item.setItemTypeName(value);
            return this;
        }

        public Builder setBrandName(String value) {
            item.setBrandName(value);
            return this;
        }

        public Builder setDepartmentName(String value) {
            item.setDepartmentName(value);
            return this;
        }

        public Builder setCategoryName(String value) {
            item.setCategoryName(value);
            return this;
        }

        public Builder setUnitOfMeasure(String value) {
            item.setUnitOfMeasure(value);
            return this;
        }

        public Builder setBaseUnit(String value) {
            item.setBaseUnit(value);
            return this;
        }

        public Builder setBaseUomId(long value) {
            item.setBaseUomId(value);
            return this;
        }

        public Builder setMatrixCode(String value) {
            item.setMatrixCode(value);
            return this;
        }

        public Builder setMatrixBarcode(String value) {
            item.setMatrixCode(value);
            return this;
        }

        public Builder setMatrixX(String value) {
            item.setMatrixX(value);
            return this;
        }

        public Builder setMatrixY(String value) {
            item.setMatrixY(value);
            return this;
        }

        public Builder setSerialNumber(String value) {
            item.setSerialNumber(value);
            return this;
        }

        public Builder setSerialNo(String value) {
            item.setSerialNumber(value);
            return this;
        }

        public Builder setAltSerialNo(String value) {
            item.setAltSerialNo(value);
            return this;
        }

        public Builder setBatch(boolean value) {
            item.setBatch(value);
            return this;
        }

        public Builder setBatchNumber(String value) {
            item.setBatchNumber(value);
            return this;
        }

        public Builder setBatchNo(String value) {
            item.setBatchNumber(value);
            return this;
        }

        public Builder setBatchDate(Date value) {
            item.setBatchDate(value);
            return this;
        }

        public Builder setExpiryDate(Date value) {
            item.setBatchDate(value);
            return this;
        }

        public Builder setBatchExpiry(Date value) {
            item.setBatchDate(value);
            return this;
        }

        public Builder setBatchCode(String value) {
            item.setBatchCode(value);
            return this;
        }

        /**
         * The outlet's on-hand before the adjustment, as the screen reads it from the stock row,
         * matrix barcode or batch; the change starts at none, shown as 0.
         */
        public Builder setOnHandQuantity(Double value) {
            // The Double is unboxed into the primitive actualOnHand, so passing null throws a
            // NullPointerException. onHandQuantity itself is left untouched here.
            item.setActualOnHand(value);
            return this;
        }

        /**
         * This is the on-hand adjustment itself. Leaving it unset keeps onHandQuantity null, which
         * StockAdjustment's totals add as 0.
         */
        public Builder setAdjustOnHand(Double value) {
            item.setOnHandQuantity(value);
            return this;
        }

        /**
         * The outlet's available quantity before the adjustment, as with on-hand.
         */
        public Builder setAvailableQuantity(Double value) {
            // Unboxed into actualAvailable like the on-hand case, so a null value throws a
            // NullPointerException and availableQuantity is left unset.
            item.setActualAvailable(value);
            return this;
        }

        /**
         * Writes the available adjustment, the field that setTotalAdjust on the line also writes.
         */
        public Builder setAdjustAvailable(Double value) {
            item.setAvailableQuantity(value);
            return this;
        }

        public Builder setRestrictedQuantity(Double value) {
            // Unlike setOnHandQuantity and setAvailableQuantity, this writes the restricted
            // adjustment itself, the same field that setAdjustRestricted writes. A null value is
            // stored as is, and actualRestricted is left as it was.
            item.setRestrictedQuantity(value);
            return this;
        }

        public Builder setAdjustRestricted(Double value) {
            item.setRestrictedQuantity(value);
            return this;
        }

        /**
         * Same field as setOnHandQuantity, but it takes a primitive, so it cannot fail on null.
         */
        public Builder setActualOnHand(double value) {
            item.setActualOnHand(value);
            return this;
        }

        public Builder setActualAvailable(double value) {
            item.setActualAvailable(value);
            return this;
        }

        public Builder setActualRestricted(double value) {
            item.setActualRestricted(value);
            return this;
        }

        /**
         * Call order with setUnitCost decides the cost. setUnitCost(5) and then a CostInfo built
         * with cost price 4 gives getUnitCost 4. Attaching the CostInfo first and then calling
         * setUnitCost(5) gives 5 in both places.
         */
        public Builder setCostInfo(CostInfo value) {
            item.setCostInfo(value);
            return this;
        }

        public Builder setAdjustCost(double value) {
            item.setAdjustCost(value);
            return this;
        }

        public Builder setAdjustQuantity(double value) {
            item.setAdjustQuantity(value);
            return this;
        }

        public Builder setVarianceQuantity(double value) {
            item.setVarianceQuantity(value);
            return this;
        }

        public Builder setAdjustType(String value) {
            item.setAdjustType(value);
            return this;
        }

        public Builder setAdjustTypeName(String value) {
            item.setAdjustTypeName(value);
            return this;
        }

        public Builder setAdjustTypeCode(String value) {
            item.setAdjustTypeCode(value);
            return this;
        }

        public Builder setRemark(String value) {
            item.setRemark(value);
            return this;
        }

        public Builder setPackUnit(String value) {
            item.setPackUnit(value);
            return this;
        }

        public Builder setPackSize(double value) {
            item.setPackSize(value);
            return this;
        }

        public Builder setUom(String value) {
            item.setUom(value);
            return this;
        }

        public Builder setUomId(long value) {
            item.setUomId(value);
            return this;
        }

        public Builder setUomName(String value) {
            item.setUomName(value);
            return this;
        }

        public Builder setUomFactor(double value) {
            item.setUomFactor(value);
            return this;
        }

        public Builder setPackageId(String value) {
            item.setPackageId(value);
            return this;
        }

        public Builder setOutletId(String value) {
            item.setOutletId(value);
            return this;
        }

        public Builder setOwner(String value) {
            item.setOwner(value);
            return this;
        }

        public Builder setStockInfo(StockInfo value) {
            item.setStockInfo(value);
            return this;
        }

        public Builder setCreatedDate(Date value) {
            item.setCreatedDate(value);
            return this;
        }

        public Builder setDateCreated(Date value) {
            item.setCreatedDate(value);
            return this;
        }

        public Builder setModifiedDate(Date value) {
            item.setModifiedDate(value);
            return this;
        }

        public Builder setDateModified(Date value) {
            item.setModifiedDate(value);
            return this;
        }

        /**
         * setTransactionDate and setDateAdjusted both write transactionDate, so the later call
         * wins.
         */
        public Builder setTransactionDate(Date value) {
            item.setTransactionDate(value);
            return this;
        }

        public Builder setDateAdjusted(Date value) {
            item.setTransactionDate(value);
            return this;
        }

        /**
         * Goes through the line's setUnitCost, so it also updates any CostInfo already attached by
         * setCostInfo, but not one attached later.
         */
        public Builder setUnitCost(double value) {
            item.setUnitCost(value);
            return this;
        }
    }
}
