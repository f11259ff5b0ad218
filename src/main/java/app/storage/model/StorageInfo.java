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

    public StorageInfo(long storageId, String storageCode, String storageName, double quantity, boolean isFromSegment, boolean primary) {
        this.storageId = storageId;
        this.storageCode = storageCode;
        this.storageName = storageName;
        this.quantity = quantity;
        this.isFromSegment = isFromSegment;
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

    public boolean isPrimary() {
        return primary;
    }
}
