package com.obtevia.xilnex.mobilityeraman.entry.data;

import app.core.settings.Settings;

import com.obtevia.xilnex.mobilityeraman.stockMovement.internal.StockMovementRealmProvider;

import io.realm.Realm;
import io.realm.Sort;

import java.util.Date;
import java.util.List;

/**
 * The session's stock movement drafts. Objects it returns stay live until close().
 */
public class StockMovementDao {
    private final Realm realm;

    public StockMovementDao(Settings session) {
        realm = StockMovementRealmProvider.openRealm(session);
    }

    public void save(StockMovement movement) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(movement);
        realm.commitTransaction();
    }

    /**
     * The stored movement, or null.
     */
    public StockMovement findByUid(String uid) {
        return realm.where(StockMovement.class).equalTo("uid", uid).findFirst();
    }

    /**
     * Removes the movement with its lines.
     */
    public void deleteByUid(String uid) {
        StockMovement movement = findByUid(uid);
        if (movement == null) {
            return;
        }
        realm.beginTransaction();
        movement.getItems().deleteAllFromRealm();
        io.realm.RealmObject.deleteFromRealm(movement);
        realm.commitTransaction();
    }

    /**
     * Movements of this type dated within [from, to], newest first.
     */
    public List<StockMovement> findByTypeAndDateRange(int type, Date from, Date to) {
        return realm.where(StockMovement.class)
                .equalTo("movementType", type)
                .between("documentDate", from, to)
                .sort("documentDate", Sort.DESCENDING)
                .findAll();
    }

    public void close() {
        realm.close();
    }
}
