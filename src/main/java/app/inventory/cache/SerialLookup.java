package app.inventory.cache;

import app.core.settings.Settings;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Realm;

/**
 * Finds the synced alternate serial numbers. Holds one Realm until close(). Deleted records are
 * never found.
 */
public class SerialLookup {
    private final Realm realm;

    public SerialLookup(Settings settings) {
        realm = RealmProvider.getRealm(settings);
    }

    /**
     * The record that maps this alternate serial number to this serial number; null if there is
     * none.
     */
    public AltSerialRecord find(String alternateSerialNumber, String serialNumber) {
        return realm.where(AltSerialRecord.class)
                .equalTo("alternateSerialNumber", alternateSerialNumber)
                .equalTo("serialNumber", serialNumber)
                .equalTo("deleted", false)
                .findFirst();
    }

    public void close() {
        realm.close();
    }
}
