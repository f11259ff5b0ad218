package app.inventory.cache;

import app.core.settings.Settings;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Realm;

import java.util.List;

/**
 * Finds which vendor supplies which item (sync scope "sync.scope.itemVendor"). Holds one Realm
 * until close(). Deleted records are never found.
 */
public class VendorProductLookup {
    private final Realm realm;

    public VendorProductLookup(Settings settings) {
        realm = RealmProvider.getRealm(settings);
    }

    /**
     * The records saying the vendor supplies the item; empty if it does not.
     */
    public List<ItemVendor> findVendorProducts(long vendorId, long itemId) {
        return realm.where(ItemVendor.class)
                .equalTo("vendorId", vendorId)
                .equalTo("itemId", itemId)
                .equalTo("deleted", false)
                .findAll();
    }

    public void close() {
        realm.close();
    }
}
