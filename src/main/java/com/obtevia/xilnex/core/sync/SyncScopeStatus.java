package com.obtevia.xilnex.core.sync;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * When a sync scope last synced, whether that sync downloaded everything, and the server's
 * timestamp the next incremental sync starts from.
 */
public class SyncScopeStatus extends RealmObject {
    @PrimaryKey
    private String scopeKey;
    private Date lastSyncDate;
    private boolean fullSync;
    private String lastSyncTimestamp;

    public SyncScopeStatus() {
    }

    SyncScopeStatus(String scopeKey, Date lastSyncDate, boolean fullSync, String lastSyncTimestamp) {
        this.scopeKey = scopeKey;
        this.lastSyncDate = lastSyncDate;
        this.fullSync = fullSync;
        this.lastSyncTimestamp = lastSyncTimestamp;
    }

    public String getScopeKey() {
        return scopeKey;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    public boolean isFullSync() {
        return fullSync;
    }

    public String getLastSyncTimestamp() {
        return lastSyncTimestamp;
    }
}
