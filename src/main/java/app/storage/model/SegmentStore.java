package app.storage.model;

import app.core.settings.Settings;
import com.obtevia.xilnex.module.stocktake.internal.StockTakeRealms;
import io.realm.Realm;
import io.realm.Sort;

import java.util.List;

/**
 * The stock-take segments kept on this device. Holds one realm until close().
 */
public class SegmentStore {
    private final Realm realm;

    public SegmentStore(Settings settings) {
        realm = StockTakeRealms.open(settings);
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * The segments of this mode (1 for the open segments of the scan screens), oldest first.
     */
    public List<StockTakeSegment> getSegmentsByStatus(int mode) {
        return realm.where(StockTakeSegment.class).equalTo("mode", mode).sort("createdDate", Sort.ASCENDING).findAll();
    }

    /**
     * The stored segment with this uid, or null.
     */
    public StockTakeSegment getSegment(String uid) {
        return realm.where(StockTakeSegment.class).equalTo("uid", uid).findFirst();
    }

    public void save(StockTakeSegment segment) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(segment));
    }

    /**
     * The stored stock take with this uid, or null.
     */
    public StockTakeEntity findEntity(String uid) {
        return realm.where(StockTakeEntity.class).equalTo("uid", uid).findFirst();
    }

    /**
     * The stock takes of this outlet, newest first.
     */
    public List<StockTakeEntity> getStockTakes(String outletId) {
        return realm.where(StockTakeEntity.class).equalTo("outletId", outletId).sort("startDate", Sort.DESCENDING).findAll();
    }

    public void save(StockTakeEntity stockTake) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(stockTake));
    }

    /**
     * Removes the segment or stock take with this uid and its lines; nothing when there is none.
     */
    public void delete(String uid) {
        StockTakeSegment segment = getSegment(uid);
        StockTakeEntity stockTake = findEntity(uid);
        realm.executeTransaction(r -> {
            if (segment != null) {
                segment.getItems().deleteAllFromRealm();
                segment.deleteFromRealm();
            }
            if (stockTake != null) {
                stockTake.getItems().deleteAllFromRealm();
                stockTake.getInvalidItems().deleteAllFromRealm();
                stockTake.deleteFromRealm();
            }
        });
    }

    public void close() {
        realm.close();
    }
}
