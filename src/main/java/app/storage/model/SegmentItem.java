/*
 * Stores one counted stock-take line as a Realm object keyed by a random UUID string. It is
 * exposed through the Item interface so item lists can show it, with the restriction label
 * standing in as the description. Lines come from two paths: create copies a ReceivingLine's item,
 * variant, batch, serial and shelf fields into a new managed object with no quantity, while the
 * constructor builds an unmanaged line from the fields a server reply carries. Callers then set
 * the quantity, restriction type, label and update date separately.
 */
package app.storage.model;

import app.common.item.data.model.Item;
import app.core.inventory.stock.model.ItemType;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import model.ReceivingLine;
import model.Storage;

import java.util.Date;
import java.util.UUID;

/**
 * One counted line of a stock-take segment: the item with its serial, batch or matrix variant, the
 * shelf it lies on, the quantity and its restriction type (0 unrestricted, 1 restricted, 2 to 6 the
 * custom fields) with that type's label.
 */
public class SegmentItem extends RealmObject implements Item {
    @PrimaryKey
    private String uid;
    private Date updateOn;
    private long itemId;
    private String itemName;
    private String itemCode;
    private String itemType;
    private String alternateLookup;
    private String matrixBarcode;
    private String batchNumber;
    private String batchOutletId;
    private Date batchExpiry;
    private String serialNumber;
    private String alternateSerialNumber;
    private long storageId;
    private String storageCode;
    private String storageName;
    private String storageOutletId;
    private int customStockType;
    private String label;
    private double quantity;
    private String remark;

    public SegmentItem() {
    }

    /**
     * A line as the server sent it back, counted on the shelf with this code and name, labelled as
     * the counted lines are.
     */
    public SegmentItem(long itemId, String itemName, String itemCode, String batchNumber, String storageCode, String storageName,
                       double quantity, int type) {
        // A fresh random uid per instance, so two lines built from the same reply never share a
        // primary key.
        this.uid = UUID.randomUUID().toString();
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemCode = itemCode;
        this.batchNumber = batchNumber;
        this.storageCode = storageCode;
        this.storageName = storageName;
        this.quantity = quantity;
        this.customStockType = type;
        // Only type 1 gets "Restricted"; type 0 and the custom types 2 to 6 all get "Unrestricted"
        // here. The storage id stays 0 and both outlet ids stay null.
        this.label = type == 1 ? "Restricted" : "Unrestricted";
        this.updateOn = new Date();
    }

    /**
     * A new line in the realm for this counted line at the outlet, with no quantity yet.
     */
    public static SegmentItem create(Realm realm, String outletId, ReceivingLine line) {
        // Built unmanaged, then copied in; the returned managed copy is the one to keep, and
        // copyToRealm needs an open write transaction. The quantity starts at 0.0, the type at 0
        // and the label at null.
        SegmentItem item = new SegmentItem();
        item.uid = UUID.randomUUID().toString();
        item.itemId = line.getItemId();
        item.itemName = line.getItemName();
        item.itemCode = line.getCode();
        // The enum is kept by its name so Realm can store it; getItemType turns it back with
        // valueOf.
        item.itemType = line.getItemType() == null ? null : line.getItemType().name();
        item.matrixBarcode = line.getMatrixBarcode();
        item.alternateLookup = line.getMatrixBarcode();
        item.serialNumber = line.getSerialNumber();
        item.alternateSerialNumber = line.getAlternateSerialNumber();
        item.batchNumber = line.getBatchNumber();
        item.batchExpiry = line.getBatchExpiry();
        // The outlet is recorded only for lines with a batch; other lines leave it null.
        item.batchOutletId = line.hasBatch() ? outletId : null;
        item.setStorage(line.getStorage());
        // Likewise the shelf's outlet is set only when the line has a storage.
        item.storageOutletId = line.getStorage() == null ? null : outletId;
        item.updateOn = new Date();
        return realm.copyToRealm(item);
    }

    public String getUid() {
        return uid;
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public String getItemName() {
        return itemName;
    }

    @Override
    public String getItemCode() {
        return itemCode;
    }

    public String getCode() {
        return itemCode;
    }

    @Override
    public String getItemDescription() {
        // Lists reading the Item description see the restriction label, e.g. "Restricted".
        return label;
    }

    @Override
    public boolean hasVariants() {
        // True whenever matrixBarcode is non-null, whatever its content.
        return matrixBarcode != null;
    }

    @Override
    public ItemType getItemType() {
        // A null name maps to ItemType.UNKNOWN; a stored name that is not one of the enum's
        // constants makes valueOf throw IllegalArgumentException.
        return itemType == null ? ItemType.UNKNOWN : ItemType.valueOf(itemType);
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    public String getMatrixBarcode() {
        return matrixBarcode;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public Date getBatchExpiry() {
        return batchExpiry;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public long getStorageId() {
        return storageId;
    }

    public String getStorageCode() {
        return storageCode;
    }

    public String getStorageName() {
        return storageName;
    }

    /**
     * The shelf as the list shows it.
     */
    public String getShelf() {
        return storageName;
    }

    /**
     * A null storage leaves the line without a shelf.
     */
    public void setStorage(Storage storage) {
        // With a null storage the id falls to 0 and the code and name to null; e.g. a shelf with
        // id 7, code "A1" and name "Aisle 1" sets all three from it.
        storageId = storage == null ? 0 : storage.getId();
        storageCode = storage == null ? null : storage.getCode();
        storageName = storage == null ? null : storage.getName();
    }

    public int getType() {
        return customStockType;
    }

    /**
     * Type and label are separate fields, and only the constructor derives the label from the
     * type, so changing the type here leaves the label as it was.
     */
    public void setCustomStockType(int customStockType) {
        this.customStockType = customStockType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUpdatedDate(Date updateOn) {
        this.updateOn = updateOn;
    }

    public String getRemark() {
        return remark;
    }
}
