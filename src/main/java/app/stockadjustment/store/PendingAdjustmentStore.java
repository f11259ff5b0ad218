package app.stockadjustment.store;

import app.core.settings.Settings;
import app.stockadjustment.model.StockAdjustment;

import com.obtevia.xilnex.module.stockadjustment.internal.StockAdjustmentRealms;

import io.realm.Realm;

/**
 * The adjustments being worked on, kept in the module's local store by uid until they are done
 * with or deleted.
 */
public class PendingAdjustmentStore {
    private final Realm realm;

    public PendingAdjustmentStore(Settings settings) {
        realm = StockAdjustmentRealms.open(settings);
    }

    /**
     * A copy of the stored adjustment, or null.
     */
    public StockAdjustment find(String uid) {
        StockAdjustment stored = realm.where(StockAdjustment.class).equalTo("uid", uid).findFirst();
        return stored == null ? null : realm.copyFromRealm(stored);
    }

    public void save(final StockAdjustment adjustment) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(adjustment));
    }

    public void remove(final String uid) {
        realm.executeTransaction(r -> {
            StockAdjustment stored = r.where(StockAdjustment.class).equalTo("uid", uid).findFirst();
            if (stored != null) {
                r.where(app.stockadjustment.model.StockAdjustmentItem.class).equalTo("adjustmentUid", uid).findAll().deleteAllFromRealm();
                io.realm.RealmObject.deleteFromRealm(stored);
            }
        });
    }

    public void close() {
        realm.close();
    }
}
