package com.obtevia.xilnex.core.sync;

import app.core.settings.Settings;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

/**
 * Reads and records the sync status of each scope in the session's local store.
 */
public class SyncManager {
    private final Realm realm;

    public SyncManager(Settings settings) {
        realm = RealmProvider.getRealm(settings);
    }

    /**
     * Every scope's status, kept up to date as syncs finish.
     */
    public RealmResults<SyncScopeStatus> observeResults() {
        return realm.where(SyncScopeStatus.class).findAll();
    }

    /**
     * The status of one scope, or null when it never synced.
     */
    public SyncScopeStatus getStatus(String scopeKey) {
        return realm.where(SyncScopeStatus.class).equalTo("scopeKey", scopeKey).findFirst();
    }

    public void saveStatus(String scopeKey, boolean fullSync, String timestamp) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(new SyncScopeStatus(scopeKey, new Date(), fullSync, timestamp)));
    }

    /**
     * Forgets every scope's status, so the next sync of each downloads everything.
     */
    public void reset() {
        realm.executeTransaction(r -> r.delete(SyncScopeStatus.class));
    }

    public void close() {
        realm.close();
    }
}
