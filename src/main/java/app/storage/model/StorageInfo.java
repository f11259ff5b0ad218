package app.storage.model;

import io.realm.RealmObject;

/**
 * One shelf of a counted stock-take line and the quantity counted on it; isFromSegment marks a
 * shelf that came in with a loaded segment, primary the line's first shelf.
 */
public class StorageInfo extends RealmObject {
    private long storageId;
    private String storageCode;
    private String storageName;
    private double quantity;
    private boolean isFromSegment;
    private boolean primary;

    public StorageInfo() {
    }

    public StorageInfo(com.app.inventory.core.domain.Storage storage, double quantity, boolean primary) {
        this.storageId = storage.getStorageId();
        this.storageCode = storage.getStorageCode();
        this.storageName = storage.getStorageName();
        this.quantity = quantity;
        this.primary = primary;
    }

    /**
     * A shelf known by its name alone, as a line rebuilt from the server gives it.
     */
    public StorageInfo(String storageName, double quantity, boolean primary) {
        this.storageName = storageName;
        this.quantity = quantity;
        this.primary = primary;
    }

    public String getStorageCode() {
        return storageCode;
    }

    public String getStorageName() {
        return storageName;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    /**
     * Whether the quantity came with a segment posted to the stock take.
     */
    public boolean isPosted() {
        return isFromSegment;
    }

    public boolean isPrimary() {
        return primary;
    }
}
