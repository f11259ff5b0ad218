package app.inventory.cache;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One vendor that supplies one item. Stored from the sync scope "sync.scope.itemVendor".
 */
public class ItemVendor extends RealmObject {
    @PrimaryKey
    private long id;
    private long vendorId;
    private long itemId;
    private boolean deleted;

    public ItemVendor() {
    }
}
