package app.inventory.cache;

import app.core.inventory.stock.model.cache.ItemSerial;
import app.core.settings.Settings;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Realm;

/**
 * Finds the synced serial numbers of serial items (sync scope "sync.scope.uniqueItem"). Holds one
 * Realm until close(). Deleted serials are never found.
 */
public class SerialRecordLookup {
    private final Realm realm;

    public SerialRecordLookup(Settings settings) {
        realm = RealmProvider.getRealm(settings);
    }

    /**
     * The serial with this number for the item; null if there is none.
     */
    public ItemSerial find(String serialNumber, long itemId) {
        return realm.where(ItemSerial.class)
                .equalTo("serialNumber", serialNumber)
                .equalTo("itemId", itemId)
                .equalTo("deleted", false)
                .findFirst();
    }

    /**
     * The serial with this number, whatever its item; null if there is none.
     */
    public ItemSerial findBySerial(String serialNumber) {
        return realm.where(ItemSerial.class)
                .equalTo("serialNumber", serialNumber)
                .equalTo("deleted", false)
                .findFirst();
    }

    public void close() {
        realm.close();
    }
}
