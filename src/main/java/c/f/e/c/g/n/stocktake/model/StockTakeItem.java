/*
 * Holds one stock-take line's item, product, category and storage details, built mostly through
 * the nested Builder, whose build() hands every field to the long constructor. Builder setters and
 * the fromItem, fromLocation and fromProduct copiers can be called in any order, and a later call
 * overwrites fields that an earlier one set. Storage fields follow one rule in both withStorage
 * and applyStorageType, chosen by a storage type of 0 or 1. After construction only unitPrice and
 * the storage fields change, through setUnitPrice and applyStorageType.
 */
package c.f.e.c.g.n.stocktake.model;

import com.retail.app.modules.inventory.Batch;
import common.core.feature.item.model.Item;
import app.core.inventory.stock.model.ItemType;
import com.retail.app.modules.inventory.Product;
import com.retail.app.modules.inventory.ReceivingLineSource;
import com.retail.app.modules.inventory.Storage;

import java.util.Date;

/**
 * Implementing Storage lets one item be passed as the storageObj of another item's
 * applyStorageType or of a Builder's withStorage.
 */
public class StockTakeItem implements ReceivingLineSource, Storage {

    private String ownerName;
    /**
     * Set by Builder.withId and read through getItemIdentifier; this is separate from itemId,
     * which fromItem and withItemId set.
     */
    private long itemIdentifier;
    private long itemId;
    private String itemName;
    /**
     * A boxed Double, so it is null when the builder never sets it.
     */
    private Double unitPrice;
    private Date createdDate;
    /**
     * Stored as an int and turned into an ItemType on each getItemType call.
     */
    private int itemTypeId;
    private String locationName;
    private String code;
    private String locationCode;
    private boolean flag;
    private String vendorCode;
    private String creator;
    private Date modifiedDate;
    /**
     * Filled, along with productCode and productName, by fromLocation from a Product.
     */
    private String locationRef;
    private String productCode;
    private String productName;
    private String categoryName;
    private String subCategoryName;
    private String unit;
    private String description;
    private String remark;
    private String reference;
    /**
     * After applyStorageType or withStorage, 0 means no storage, -1 marks a named storage of type
     * 1, and a positive value is the id copied for type 0.
     */
    private long storageId;
    private String storageName;
    private int quantityType;
    private String storageCode;
    private String batchCode;
    /**
     * Only 0 and 1 pass applyStorageType; the plain builder setter and the constructor store any
     * value.
     */
    private int storageType;
    private String note;

    /**
     * Parameter order differs from field order: for example, itemId follows createdDate, and
     * storageCode comes before storageType and quantityType. Builder.build passes arguments in
     * this order, so any change here must be matched there.
     */
    public StockTakeItem(String ownerName, long itemIdentifier, String itemName, Double unitPrice, Date createdDate, long itemId, int itemTypeId, String locationName, String code, String locationCode, String batchCode, boolean flag, String vendorCode, String creator, Date modifiedDate, String locationRef, String productCode, String productName, String categoryName, String subCategoryName, String unit, String description, String remark, String reference, long storageId, String storageName, String storageCode, int storageType, int quantityType, String note) {
        this.ownerName = ownerName;
        this.itemIdentifier = itemIdentifier;
        this.itemName = itemName;
        this.unitPrice = unitPrice;
        this.createdDate = createdDate;
        this.itemId = itemId;
        this.itemTypeId = itemTypeId;
        this.locationName = locationName;
        this.code = code;
        this.locationCode = locationCode;
        this.batchCode = batchCode;
        this.flag = flag;
        this.vendorCode = vendorCode;
        this.creator = creator;
        this.modifiedDate = modifiedDate;
        this.locationRef = locationRef;
        this.productCode = productCode;
        this.productName = productName;
        this.categoryName = categoryName;
        this.subCategoryName = subCategoryName;
        this.unit = unit;
        this.description = description;
        this.remark = remark;
        this.reference = reference;
        this.storageId = storageId;
        this.storageName = storageName;
        this.storageCode = storageCode;
        this.storageType = storageType;
        this.quantityType = quantityType;
        this.note = note;
    }

    @Override
    public String getStorageCode() {
        return storageCode;
    }

    @Override
    public Date getModifiedDate() {
        return modifiedDate;
    }

    @Override
    public String getCreator() {
        return creator;
    }

    @Override
    public boolean isFlag() {
        return flag;
    }

    @Override
    public ItemType getItemType() {
        // ItemType.getEnum maps the stored id on every call, so the result follows whatever id the
        // builder set.
        return ItemType.getEnum(this.itemTypeId);
    }

    @Override
    public String getVendorCode() {
        return this.vendorCode;
    }

    @Override
    public String getProductCode() {
        return productCode;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String getCode() {
        return this.code;
    }

    @Override
    public String getLocationName() {
        return this.locationName;
    }

    @Override
    public String getLocationCode() {
        return this.locationCode;
    }

    @Override
    public long getItemId() {
        return this.itemId;
    }

    @Override
    public String getStorageName() {
        return this.storageName;
    }

    @Override
    public String getLocationRef() {
        return this.locationRef;
    }

    @Override
    public long getStorageId() {
        return this.storageId;
    }

    @Override
    public String getProductName() {
        return this.productName;
    }

    /**
     * Returns batchCode, which fromItem fills from the source item's lot code.
     */
    @Override
    public String getLotCode() {
        return this.batchCode;
    }

    @Override
    public String getSubCategoryName() {
        return this.subCategoryName;
    }

    /**
     * Returns the unit field, not categoryName.
     */
    public String getCategory() {
        return unit;
    }

    /**
     * Returns the description field, not subCategoryName.
     */
    public String getSubCategory() {
        return description;
    }

    /**
     * Returns the remark field; vendorCode is read by getVendorCode.
     */
    public String getSupplierCode() {
        return remark;
    }

    /**
     * Returns the reference field, not batchCode; getLotCode returns batchCode.
     */
    public String getBatchCode() {
        return reference;
    }

    public long getItemIdentifier() {
        return itemIdentifier;
    }

    public Double getUnitPrice() {
        return this.unitPrice;
    }

    public String getItemName() {
        return this.itemName;
    }

    public int getQuantityType() {
        return quantityType;
    }

    public int getStorageType() {
        return storageType;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public String getNote() {
        return note;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * The only setter on the item besides applyStorageType; null is accepted because the field is
     * boxed.
     */
    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * storageType is assigned before the switch, so an unsupported type throws
     * IllegalStateException with the new type already stored and the storage fields unchanged.
     * Type 0 copies id, name and code only when the source id is positive; otherwise all three
     * reset to 0, null and null.
     */
    public void applyStorageType(Storage storageObj, int type) {
        storageType = type;
        switch (storageType) {
            case 0:
                if (storageObj != null && storageObj.getStorageId() > 0) {
                    this.storageId = storageObj.getStorageId();
                    this.storageName = storageObj.getStorageName();
                    this.storageCode = storageObj.getStorageCode();
                } else {
                    this.storageId = 0;
                    this.storageName = null;
                    this.storageCode = null;
                }
                break;
            case 1:
                // Type 1 needs a non-blank name. The check trims but the stored name is not
                // trimmed, so " bin a " becomes " BIN A " with id -1 and the source's code copied.
                if (storageObj != null && storageObj.getStorageName() != null && !storageObj.getStorageName().trim().isEmpty()) {
                    this.storageId = -1;
                    this.storageName = storageObj.getStorageName().toUpperCase();
                    this.storageCode = storageObj.getStorageCode();
                } else {
                    this.storageId = 0;
                    this.storageName = null;
                    this.storageCode = null;
                }
                break;
            default:
                throw new IllegalStateException("Unsupported storage type");
        }
    }

    /**
     * Fields that are never set keep Java defaults: 0 for numbers, false for flag, and null for
     * references, including unitPrice and createdDate.
     */
    public static class Builder {

        private String ownerName;
        private long itemIdentifier;
        private long itemId;
        private int itemTypeId;
        private String itemName;
        private Double unitPrice;
        private String locationName;
        private String code;
        private boolean flag;
        private String vendorCode;
        private String creator;
        private String locationCode;
        private String batchCode;
        private Date modifiedDate;
        private String locationRef;
        private String productCode;
        private String productName;
        private String categoryName;
        private String subCategoryName;
        private String unit;
        private String description;
        private String remark;
        private String reference;
        private long storageId;
        private String storageName;
        private int quantityType;
        private String storageCode;
        private int storageType;
        private String note;
        private Date createdDate;

        /**
         * ownerName can be given only here; no setter writes it afterwards.
         */
        public Builder(String ownerName) {
            this.ownerName = ownerName;
        }

        /**
         * Writes the value into itemName; ownerName keeps the constructor's value.
         */
        public Builder withOwner(String ownerName) {
            this.itemName = ownerName;
            return this;
        }

        /**
         * Sets itemIdentifier, not itemId.
         */
        public Builder withId(long id) {
            this.itemIdentifier = id;
            return this;
        }

        public Builder withItemId(long id) {
            this.itemId = id;
            return this;
        }

        public Builder withLocationName(String locationName) {
            this.locationName = locationName;
            return this;
        }

        public Builder withCode(String code) {
            this.code = code;
            return this;
        }


        public Builder withLocationCode(String locationCode) {
            this.locationCode = locationCode;
            return this;
        }

        public Builder withBatchCode(String batchCode) {
            this.batchCode = batchCode;
            return this;
        }

        public Builder withFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        /**
         * Fills vendorCode, which getVendorCode reads back; getSupplierCode reads remark instead.
         */
        public Builder withSupplierCode(String vendorCode) {
            this.vendorCode = vendorCode;
            return this;
        }

        public Builder withNameOfCreator(String creator) {
            this.creator = creator;
            return this;
        }

        public Builder withModifiedDate(Date modifiedDate) {
            this.modifiedDate = modifiedDate;
            return this;
        }

        public Builder withLocationRef(String locationRef) {
            this.locationRef = locationRef;
            return this;
        }

        public Builder withProductCode(String productCode) {
            this.productCode = productCode;
            return this;
        }

        public Builder withProductName(String productName) {
            this.productName = productName;
            return this;
        }

        /**
         * Fills categoryName; getCategoryName returns this value, while getCategory returns unit.
         */
        public Builder withCategory(String category) {
            this.categoryName = category;
            return this;
        }

        public Builder withSubCategory(String subCategory) {
            this.subCategoryName = subCategory;
            return this;
        }

        public Builder withUnit(String unit) {
            this.unit = unit;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder withRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public Builder withReference(String reference) {
            this.reference = reference;
            return this;
        }

        public Builder withStorageId(long storageId) {
            this.storageId = storageId;
            return this;
        }

        public Builder withStorageName(String storageName) {
            this.storageName = storageName;
            return this;
        }

        public Builder withQuantityType(int quantityType) {
            this.quantityType = quantityType;
            return this;
        }

        public Builder withStorageCode(String storageCode) {
            this.storageCode = storageCode;
            return this;
        }

        public Builder withStorageType(int storageType) {
            this.storageType = storageType;
            return this;
        }

        public Builder withNote(String note) {
            this.note = note;
            return this;
        }


        public Builder withUnitPrice(Double unitPrice) {
            this.unitPrice = unitPrice;
            return this;
        }

        public Builder withItemType(int itemTypeId) {
            this.itemTypeId = itemTypeId;
            return this;
        }

        /**
         * Copies seven fields from the Item, overwriting any earlier with... values for them; item
         * and its getItemType() must be non-null, since both are dereferenced.
         */
        public Builder fromItem(Item item) {
            itemId = item.getItemId();
            itemTypeId = item.getItemType().getId();
            locationName = item.getLocationName();
            code = item.getCode();
            locationCode = item.getLocationCode();
            batchCode = item.getLotCode();
            flag = item.isFlag();
            return this;
        }

        /**
         * A null product clears locationRef, productCode and productName instead of keeping
         * earlier values; for example, withProductCode("P1") followed by fromLocation(null) builds
         * with a null productCode.
         */
        public Builder fromLocation(Product product) {
            if (product == null) {
                locationRef = null;
                productCode = null;
                productName = null;
            } else {
                locationRef = product.getLocationRef();
                productCode = product.getProductCode();
                productName = product.getProductName();
            }
            return this;
        }

        /**
         * Follows the same clearing rule as fromLocation: a null Batch sets both category names to
         * null.
         */
        public Builder fromProduct(Batch product) {
            if (product == null) {
                categoryName = null;
                subCategoryName = null;
            } else {
                categoryName = product.getCategoryName();
                subCategoryName = product.getSubCategoryName();
            }
            return this;
        }

        /**
         * Applies the same type 0 and type 1 rules as StockTakeItem.applyStorageType to the
         * builder's fields; for example, type 0 with a storage whose id is 0 yields id 0 and a
         * null name and code. Any other type throws after storageType is set, so the builder keeps
         * that type if the exception is caught.
         */
        public Builder withStorage(Storage storageObj, int type) {
            storageType = type;
            switch (storageType) {
                case 0:
                    if (storageObj != null && storageObj.getStorageId() > 0) {
                        this.storageId = storageObj.getStorageId();
                        this.storageName = storageObj.getStorageName();
                        this.storageCode = storageObj.getStorageCode();
                    } else {
                        this.storageId = 0;
                        this.storageName = null;
                        this.storageCode = null;
                    }
                    break;
                case 1:
                    if (storageObj != null && storageObj.getStorageName() != null && !storageObj.getStorageName().trim().isEmpty()) {
                        this.storageId = -1;
                        this.storageName = storageObj.getStorageName().toUpperCase();
                        this.storageCode = storageObj.getStorageCode();
                    } else {
                        this.storageId = 0;
                        this.storageName = null;
                        this.storageCode = null;
                    }
                    break;
                default:
                    throw new IllegalStateException("Unsupported storage type");
            }
            return this;
        }

        /**
         * Each call creates a new item from the builder's current fields, so one builder can
         * produce several items that differ only in fields changed between calls.
         */
        public StockTakeItem build() {
            return new StockTakeItem(ownerName, itemIdentifier, itemName, unitPrice, createdDate, itemId, itemTypeId, locationName, code, locationCode, batchCode, flag, vendorCode, creator, modifiedDate, locationRef, productCode, productName, categoryName, subCategoryName, unit, description, remark, reference, storageId, storageName, storageCode, storageType, quantityType, note);
        }

        /**
         * The only way to set createdDate; without it, build passes null.
         */
        public Builder withDate(Date createdDate) {
            this.createdDate = createdDate;
            return this;
        }
    }
}
