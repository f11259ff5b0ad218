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
     * Removes the segment with this uid and its lines; nothing when there is none.
     */
    public void delete(String uid) {
        StockTakeSegment segment = getSegment(uid);
        if (segment == null) {
            return;
        }
        realm.executeTransaction(r -> {
            segment.getItems().deleteAllFromRealm();
            segment.deleteFromRealm();
        });
    }

    /**
     * Drops a segment left unfinished by the create screens.
     */
    public void discardSegment(String uid) {
        delete(uid);
    }

    public void close() {
        realm.close();
    }
}
