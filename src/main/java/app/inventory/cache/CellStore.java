package app.inventory.cache;

import app.core.settings.Settings;

import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Realm;

/**
 * Reads an item's prices at an outlet from the catalogue. Holds one Realm until close().
 */
public class CellStore {
    private final Realm realm;

    public CellStore(Settings settings) {
        realm = RealmProvider.getRealm(settings);
    }

    /**
     * The outlet's own sales price row of the item, with the item's cost; null when the item has
     * no row for the outlet.
     */
    public CellInfo findCell(long itemId, String outletId) {
        ProductPricing pricing = realm.where(ProductPricing.class).equalTo("id", itemId).findFirst();
        if (pricing == null) {
            return null;
        }
        OutletPrice row = pricing.getOutletRows().where().equalTo("outletId", outletId).findFirst();
        return row == null ? null : new CellInfo(row.getBasePrice(), pricing.getCostPrice());
    }

    public void close() {
        realm.close();
    }
}
