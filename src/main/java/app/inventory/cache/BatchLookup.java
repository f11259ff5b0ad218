package app.inventory.cache;

import app.core.settings.Settings;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Finds the synced item batches. Holds one Realm until close(). Deleted batches are never found.
 * Expiry dates match by day (device time zone), so the time of day does not count.
 */
public class BatchLookup {
    private final Realm realm;

    public BatchLookup(Settings settings) {
        realm = RealmProvider.getRealm(settings);
    }

    /**
     * The batch of the item with this batch number, expiring on this day, at the outlet; null if
     * there is none.
     */
    public BatchRecord findBatch(long itemId, String batchNo, Date expiryDate, String outletId) {
        RealmQuery<BatchRecord> query = realm.where(BatchRecord.class)
                .equalTo("itemId", itemId)
                .equalTo("batchNo", batchNo)
                .equalTo("outletId", outletId)
                .equalTo("deleted", false);
        onDay(query, "expiryDate", expiryDate);
        return query.findFirst();
    }

    /**
     * The batches of the item. Each other argument that is null does not filter; the expiry and
     * manufacture dates match by day, expiryFrom and expiryTo bound the expiry day (both
     * inclusive). With ignoreCase the batch number matches ignoring case.
     */
    public List<BatchRecord> findBatches(long itemId, String batchNo, Date expiryDate, String outletId,
                                         Date manufactureDate, Date expiryFrom, Date expiryTo, boolean ignoreCase) {
        RealmQuery<BatchRecord> query = realm.where(BatchRecord.class)
                .equalTo("itemId", itemId)
                .equalTo("deleted", false);
        if (batchNo != null) {
            query.equalTo("batchNo", batchNo, ignoreCase ? Case.INSENSITIVE : Case.SENSITIVE);
        }
        if (outletId != null) {
            query.equalTo("outletId", outletId);
        }
        if (expiryDate != null) {
            onDay(query, "expiryDate", expiryDate);
        }
        if (manufactureDate != null) {
            onDay(query, "manufactureDate", manufactureDate);
        }
        if (expiryFrom != null) {
            query.greaterThanOrEqualTo("expiryDate", startOfDay(expiryFrom, 0));
        }
        if (expiryTo != null) {
            query.lessThan("expiryDate", startOfDay(expiryTo, 1));
        }
        return query.findAll();
    }

    public void close() {
        realm.close();
    }

    private static void onDay(RealmQuery<BatchRecord> query, String field, Date day) {
        query.greaterThanOrEqualTo(field, startOfDay(day, 0)).lessThan(field, startOfDay(day, 1));
    }

    /**
     * The start of the day of the date, moved on by the given number of days.
     */
    private static Date startOfDay(Date date, int addDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.startOfDay(date));
        calendar.add(Calendar.DAY_OF_MONTH, addDays);
        return calendar.getTime();
    }
}
