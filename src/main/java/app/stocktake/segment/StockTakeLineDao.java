package app.stocktake.segment;

import app.core.settings.Settings;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Realm;

import java.util.List;

/**
 * Reads the synced item conditions of the stock take profiles. Holds one Realm until close().
 */
public class StockTakeLineDao {
    private final Realm realm;

    public StockTakeLineDao(Settings settings) {
        realm = RealmProvider.getRealm(settings);
    }

    /**
     * The conditions of one profile.
     *
     * @param profileId a profile id of the segment (StockTakeSegment.getStockTakeIds()).
     */
    public List<SegmentCondition> findBySegmentId(Long profileId) {
        return realm.where(SegmentCondition.class).equalTo("profileId", profileId).findAll();
    }

    public void close() {
        realm.close();
    }
}
