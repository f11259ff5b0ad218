package app.storage.model;

import io.realm.RealmObject;

/**
 * One shelf of a counted stock-take line and the quantity counted on it; fromSegment marks a
 * shelf that came in with a loaded segment.
 */
public class StorageInfo extends RealmObject {
    private long storageId;
    private String storageCode;
    private String storageName;
    private double quantity;
    private boolean isFromSegment;
    private boolean posted;

    public StorageInfo() {
    }
}
