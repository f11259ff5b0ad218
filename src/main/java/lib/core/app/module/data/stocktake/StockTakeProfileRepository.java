package lib.core.app.module.data.stocktake;

import app.core.settings.Settings;
import app.stocktake.profile.StockTakeProfile;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the synced stock take profiles. Holds one Realm until close().
 */
public class StockTakeProfileRepository {
    private final Realm realm;

    public StockTakeProfileRepository(Settings settings) {
        realm = RealmProvider.getRealm(settings);
    }

    /**
     * The profiles with one of the given ids and of the given type; none for no ids.
     */
    public List<StockTakeProfile> findByIds(List<Long> ids, String type) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return realm.where(StockTakeProfile.class).in("id", ids.toArray(new Long[0])).equalTo("type", type).findAll();
    }

    public void close() {
        realm.close();
    }
}
