package model;

import app.core.inventory.stock.model.ItemType;
import app.core.inventory.stock.model.Variant;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.storage.model.SegmentItem;
import common.core.feature.item.model.Item;

import java.util.Date;

/**
 * One counted line before it is stored: the item, its serial, batch or matrix variant, the storage
 * it lies in and the quantity. Lines are counted at the signed-in outlet, which is also the outlet
 * of their storage and batch.
 */
public class ReceivingLine implements com.app.inventory.core.domain.Storage {
    private final long itemId;
    private final String itemName;
    private final String itemCode;
    private final ItemType itemType;
    private final String serialNumber;
    private final String alternateSerialNumber;
    private final String batchNumber;
    private final Date batchExpiry;
    private final String matrixBarcode;
    private final Storage storage;
    private final String outletId;
    private final double quantity;

    public ReceivingLine(Item item, Batch serial, Variant variant, Recipe batch, Storage storage, double quantity) {
        this(item.getItemId(), item.getSubtitle(), item.getTitle(), item.getStockType(),
                serial == null ? null : serial.getSerialNumber(), serial == null ? null : serial.getBatchNumber(),
                batch == null ? null : batch.getBatchCode(), batch == null ? null : batch.getExpiry(),
                variant == null ? null : variant.getBarcode(), storage, quantity);
    }

    public ReceivingLine(ReceivingLine line, Storage storage, double quantity) {
        this(line.itemId, line.itemName, line.itemCode, line.itemType, line.serialNumber, line.alternateSerialNumber,
                line.batchNumber, line.batchExpiry, line.matrixBarcode, storage, quantity);
    }

    public ReceivingLine(SegmentItem line, Storage storage, double quantity) {
        this(line.getItemId(), line.getItemName(), line.getItemCode(), line.getItemType(), line.getSerialNumber(), null,
                line.getBatchNumber(), line.getBatchExpiry(), line.getMatrixBarcode(), storage, quantity);
    }

    public ReceivingLine(app.storage.model.StorageItem line, Storage storage, double quantity) {
        this(line.getItemId(), line.getItemName(), line.getItemCode(), line.getItemType(), line.getSerialNumber(), null,
                line.getBatchNo(), line.getExpiryDate(), line.getMatrixCode(), storage, quantity);
    }

    private ReceivingLine(long itemId, String itemName, String itemCode, ItemType itemType, String serialNumber,
                          String alternateSerialNumber, String batchNumber, Date batchExpiry, String matrixBarcode,
                          Storage storage, double quantity) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemCode = itemCode;
        this.itemType = itemType;
        this.serialNumber = serialNumber;
        this.alternateSerialNumber = alternateSerialNumber;
        this.batchNumber = batchNumber;
        this.batchExpiry = batchExpiry;
        this.matrixBarcode = matrixBarcode;
        this.storage = storage;
        this.quantity = quantity;
        Settings settings = SettingsProvider.getInstance().getSettings();
        this.outletId = settings == null ? null : settings.getOutlet().getId();
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getDisplayName() {
        return itemName;
    }

    public String getCode() {
        return itemCode;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getAlternateSerialNumber() {
        return alternateSerialNumber;
    }

    public boolean hasBatch() {
        return batchNumber != null;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public Date getBatchExpiry() {
        return batchExpiry;
    }

    public String getBatchOutletId() {
        return hasBatch() ? outletId : null;
    }

    public String getMatrixBarcode() {
        return matrixBarcode;
    }

    public Storage getStorage() {
        return storage;
    }

    public long getStorageId() {
        return storage == null ? 0 : storage.getId();
    }

    public String getStorageCode() {
        return storage == null ? null : storage.getCode();
    }

    public String getStorageName() {
        return storage == null ? null : storage.getName();
    }

    /**
     * The outlet of the line's storage; null without a storage.
     */
    public String getOutletId() {
        return storage == null ? null : outletId;
    }

    public double getQuantity() {
        return quantity;
    }
}
