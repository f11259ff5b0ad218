/*
 * A mutable line for receiving or counting, built from search results, stored segment or
 * stock-take lines, or another line. Several interfaces are served from one set of fields: the
 * item code is also the title and code, and one batch number, expiry and matrix barcode each
 * answer several getters. The storage is always kept as a fresh StorageLocation copy.
 * batchOutletId records the signed-in outlet when a constructor gives the line a batch number. The
 * constructor built from ReceivingLineSource does not set it; only the line-copying constructor
 * carries it over.
 */
package model;

import com.core.retail.module.item.StorageLocation;
import app.core.inventory.stock.model.ItemType;
import app.core.settings.SettingsProvider;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.core.inventory.stock.model.Variant;
import app.core.settings.Settings;
import app.stock.item.ItemResult;
import app.stock.item.MatrixVariantItem;
import app.stock.item.SerialItem;
import app.storage.model.SegmentItem;
import app.storage.model.StorageItem;
import common.core.feature.item.model.Item;

import java.util.Date;

/**
 * One line to receive: the item, its serial, matrix variant or batch, the storage it goes to and
 * the quantity.
 */
public class ReceivingLine implements ReceivingLineSource, Recipe, Item, com.app.inventory.core.domain.Storage {

    private long itemId;
    private ItemType itemType;
    private String itemCode;
    private String itemName;
    private String description;
    private String remarks;
    private String uomCode;
    /**
     * Comes from the item's isFlagged or isBatchTracked, depending on the constructor.
     */
    private boolean batchTracked;
    /**
     * True only when the item's pricing has a non-zero batch type, or when the source says so; it
     * stays false if no pricing is found.
     */
    private boolean batch;
    private String categoryName;
    private String unitOfMeasure;
    private String serialNumber;
    private String alternateSerialNumber;
    private String matrixBarcode;
    private String matrixName;
    private String matrixDescription;
    private String batchNumber;
    private Date batchExpiry;
    /**
     * Null whenever batchNumber is null at construction.
     */
    private String batchOutletId;
    /** Kept as a plain location, so that a line passed between screens as JSON keeps it. */
    private StorageLocation storage;
    private double quantity;

    /**
     * A line found by search or scan: the item, with its serial item or matrix variant when it is
     * one, and the batch the person entered.
     */
    public ReceivingLine(Item item, Batch serial, Variant matrix, Recipe recipe, Storage storage, double quantity) {
        this.itemId = item.getItemId();
        this.itemType = item.getStockType();
        this.itemCode = item.getTitle();
        this.itemName = item.getSubtitle();
        this.description = item.getDescription();
        // The item's flag is what marks it batch tracked here.
        this.batchTracked = item.isFlagged();
        // A repository is opened for each construction and closed below. If no pricing is found,
        // batch stays false and the category and unit stay null.
        ItemRepository repository = new ItemRepository(SettingsProvider.getInstance().getSettings());
        ProductPricing pricing = repository.findPricing(itemId);
        if (pricing != null) {
            this.batch = pricing.getBatchType() != 0;
            this.categoryName = pricing.getCategory();
            this.unitOfMeasure = pricing.getUnitOfMeasurement();
        }
        repository.close();
        if (serial != null) {
            this.serialNumber = serial.getSerialNumber();
            this.alternateSerialNumber = serial.getBatchNumber();
        }
        if (matrix != null) {
            this.matrixBarcode = matrix.getBarcode();
            this.matrixName = matrix.getVariantName();
            // The variant code becomes the matrix description.
            this.matrixDescription = matrix.getVariantCode();
        }
        // This must run before batchOutletId is set, because that check reads the batch number the
        // recipe supplies; with no recipe both stay null.
        setRecipe(recipe);
        this.storage = copy(storage);
        this.quantity = quantity;
        this.batchOutletId = batchNumber == null ? null : signedInOutletId();
    }

    /**
     * A counted segment line, again on the given storage with another quantity.
     */
    public ReceivingLine(SegmentItem line, Storage storage, double quantity) {
        // Only the fields passed on are set. Description, remarks, unit code, category and the
        // batch flags keep their defaults.
        this(line.getItemId(), line.getItemName(), line.getItemCode(), line.getItemType(), line.getSerialNumber(),
                line.getBatchNumber(), line.getBatchExpiry(), line.getMatrixBarcode(), storage, quantity);
    }

    /**
     * A stock take line, again on the given storage with another quantity.
     */
    public ReceivingLine(StorageItem line, Storage storage, double quantity) {
        this(line.getItemId(), line.getItemName(), line.getItemCode(), line.getItemType(), line.getSerialNumber(),
                line.getBatchNo(), line.getExpiryDate(), line.getMatrixCode(), storage, quantity);
    }

    /**
     * The name comes before the code here, so callers must keep the argument order.
     */
    private ReceivingLine(long itemId, String itemName, String itemCode, ItemType itemType, String serialNumber,
                          String batchNumber, Date batchExpiry, String matrixBarcode, Storage storage, double quantity) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemCode = itemCode;
        this.itemType = itemType;
        this.serialNumber = serialNumber;
        this.batchNumber = batchNumber;
        this.batchExpiry = batchExpiry;
        this.matrixBarcode = matrixBarcode;
        this.storage = copy(storage);
        this.quantity = quantity;
        this.batchOutletId = batchNumber == null ? null : signedInOutletId();
    }

    /**
     * Lines are counted at the signed-in outlet, which is also the outlet of their storage and
     * batch.
     */
    private static String signedInOutletId() {
        Settings settings = SettingsProvider.getInstance().getSettings();
        // With no settings this returns null; otherwise it returns the outlet id from the session.
        return settings == null ? null : settings.getOutlet().getId();
    }

    /**
     * One unit of an item found in the catalogue, with its serial number or matrix barcode when
     * it is such a variant.
     */
    public ReceivingLine(ItemResult item) {
        // The same object is passed as serial or matrix when it is that kind of item. No recipe or
        // storage is given, and the quantity is one.
        this(item, item instanceof SerialItem ? (SerialItem) item : null,
                item instanceof MatrixVariantItem ? (MatrixVariantItem) item : null, null, null, 1);
    }

    /**
     * A line built from stored or document data.
     */
    public ReceivingLine(ReceivingLineSource item, ReceivingLineSource serial, ReceivingLineSource matrix, Recipe recipe, Storage storage, double quantity) {
        this.itemId = item.getItemId();
        this.itemType = item.getItemType();
        this.itemCode = item.getItemCode();
        this.itemName = item.getItemName();
        this.description = item.getDescription();
        this.remarks = item.getRemarks();
        this.uomCode = item.getUomCode();
        // Every field is copied from the item source; the serial source gives only the serial
        // number and the matrix source gives only the matrix fields.
        this.batchTracked = item.isBatchTracked();
        this.batch = item.isBatch();
        this.categoryName = item.getCategoryName();
        this.unitOfMeasure = item.getUnitOfMeasure();
        this.batchNumber = item.getBatchNo();
        this.batchExpiry = item.getExpiryDate();
        if (serial != null) {
            this.serialNumber = serial.getSerialNumber();
        }
        if (matrix != null) {
            this.matrixBarcode = matrix.getMatrixCode();
            this.matrixName = matrix.getVariantName();
            this.matrixDescription = matrix.getSummary();
        }
        // A non-null recipe replaces the batch number and expiry just copied from the item.
        setRecipe(recipe);
        this.storage = copy(storage);
        this.quantity = quantity;
    }

    /**
     * The line or source with another quantity; the batch source, when given, supplies the batch.
     */
    public ReceivingLine(ReceivingLineSource line, ReceivingLineSource batchSource, double quantity) {
        // The line serves as item, serial and matrix source. Its storage is carried only when it
        // is itself a ReceivingLine.
        this(line, line, line, null, line instanceof ReceivingLine ? ((ReceivingLine) line).storage : null, quantity);
        // For a ReceivingLine, getSummary returns the item description, so the matrix fields and
        // the batch outlet are copied directly from the line instead.
        if (line instanceof ReceivingLine) {
            this.matrixBarcode = ((ReceivingLine) line).matrixBarcode;
            this.matrixName = ((ReceivingLine) line).matrixName;
            this.matrixDescription = ((ReceivingLine) line).matrixDescription;
            this.batchOutletId = ((ReceivingLine) line).batchOutletId;
        }
        if (batchSource != null) {
            // Both values are replaced even when the source's are null.
            this.batchNumber = batchSource.getBatchNo();
            this.batchExpiry = batchSource.getExpiryDate();
            // Passing the line as its own batch source keeps its batch outlet. Example: new
            // ReceivingLine(line, line, 3) keeps both batch and outlet and sets quantity 3. Any
            // other source recomputes the outlet, or clears it when the new batch number is null.
            if (batchSource != line) {
                this.batchOutletId = batchNumber == null ? null : signedInOutletId();
            }
        }
    }

    /**
     * The line on another storage with another quantity.
     */
    public ReceivingLine(ReceivingLine line, Storage storage, double quantity) {
        this(line, line, quantity);
        // Replaces the storage carried from the line; a null storage clears it.
        this.storage = copy(storage);
    }

    private static StorageLocation copy(Storage storage) {
        // A new location built from id, code and name, so the line never holds the caller's
        // object; null stays null.
        return storage == null ? null : new StorageLocation(storage.getId(), storage.getCode(), storage.getName());
    }

    private void setRecipe(Recipe recipe) {
        // A null recipe leaves the batch as it is; otherwise both number and expiry are replaced,
        // even with nulls.
        if (recipe != null) {
            this.batchNumber = recipe.getBatchNo();
            this.batchExpiry = recipe.getExpiryDate();
        }
    }

    public void setBatch(Recipe recipe) {
        // batchOutletId is left unchanged by this.
        setRecipe(recipe);
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public ItemType getItemType() {
        return itemType;
    }

    @Override
    public String getItemCode() {
        return itemCode;
    }

    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public String getTitle() {
        return itemCode;
    }

    @Override
    public String getSubtitle() {
        return itemName;
    }

    @Override
    public boolean isFlagged() {
        return batchTracked;
    }

    @Override
    public ItemType getStockType() {
        return itemType;
    }

    @Override
    public String getSummary() {
        return description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getRemarks() {
        return remarks;
    }

    @Override
    public String getUomCode() {
        return uomCode;
    }

    @Override
    public boolean isBatchTracked() {
        return batchTracked;
    }

    /**
     * Whether the item's stock is counted by batch, as its expiry calculation says.
     */
    @Override
    public boolean isBatch() {
        return batch;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getMatrixCode() {
        return matrixBarcode;
    }

    @Override
    public String getGridCode() {
        // Returns the same matrix barcode as getMatrixCode and getMatrixBarcode.
        return matrixBarcode;
    }

    public String getMatrixBarcode() {
        return matrixBarcode;
    }

    public String getMatrixName() {
        return matrixName;
    }

    public String getMatrixDescription() {
        return matrixDescription;
    }

    @Override
    public String getBatchNumber() {
        return batchNumber;
    }

    @Override
    public String getBatchNo() {
        return batchNumber;
    }

    @Override
    public String getBatchCode() {
        // getBatchNumber, getBatchNo and getBatchCode all return the one batch number.
        return batchNumber;
    }

    public Date getBatchExpiry() {
        return batchExpiry;
    }

    @Override
    public Date getExpiryDate() {
        return batchExpiry;
    }

    @Override
    public Date getBatchDate() {
        // getBatchExpiry, getExpiryDate and getBatchDate all return the one expiry.
        return batchExpiry;
    }

    public String getBatchOutletId() {
        return batchOutletId;
    }

    public Storage getStorage() {
        return storage;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getDisplayName() {
        return itemName;
    }

    public String getCode() {
        return itemCode;
    }

    public String getAlternateSerialNumber() {
        return alternateSerialNumber;
    }

    /**
     * Only the batch number is checked, so a line with an expiry but no number has no batch.
     */
    public boolean hasBatch() {
        return batchNumber != null;
    }

    @Override
    public long getStorageId() {
        // Zero stands for no storage.
        return storage == null ? 0 : storage.getId();
    }

    @Override
    public String getStorageCode() {
        return storage == null ? null : storage.getCode();
    }

    @Override
    public String getStorageName() {
        return storage == null ? null : storage.getName();
    }

    /**
     * The outlet of the line's storage; null without a storage.
     */
    public String getOutletId() {
        // The id comes from the session's signed-in outlet and is not read from the storage. It
        // can be null even when a storage is set, if there are no settings.
        return storage == null ? null : signedInOutletId();
    }
}
