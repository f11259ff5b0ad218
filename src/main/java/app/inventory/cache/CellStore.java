package app.inventory.cache;

import app.core.settings.Settings;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Realm;

/**
 * An item's prices at one outlet, from the local catalogue: the outlet's sale price and the item's
 * cost.
 */
public class CellStore {

    private final Realm realm;

    public CellStore(Settings settings) {
        this.realm = RealmProvider.getRealm(settings);
    }

    /**
     * Null when the item or its price at that outlet is not stored locally.
     */
    public CellEntry findByItemAndOutlet(long itemId, String outletId) {
        ProductPricing item = realm.where(ProductPricing.class).equalTo("id", itemId).findFirst();
        if (item == null) {
            return null;
        }
        OutletPrice price = item.getOutletRows().where().equalTo("outletId", outletId).findFirst();
        return price == null ? null : new CellEntry(price.getBasePrice(), item.getCostPrice());
    }

    public void close() {
        realm.close();
    }
}
