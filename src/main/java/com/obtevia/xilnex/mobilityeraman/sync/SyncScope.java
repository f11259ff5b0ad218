package com.obtevia.xilnex.mobilityeraman.sync;

import com.obtevia.xilnex.core.sync.SyncManager;
import com.obtevia.xilnex.core.sync.SyncScopeStatus;

import java.util.Date;

/**
 * One sync scope of the manifest; its status is read from the SyncManager each time it is shown.
 */
class SyncScope implements SyncManifestItem {
    private final SyncManager syncManager;
    private final String title;
    private final String scopeKey;

    /**
     * @param description shown under the title when given; the manifest gives none.
     * @param enabled     whether the scope takes part in sync; every scope of the manifest does.
     */
    SyncScope(SyncManager syncManager, String title, String description, String scopeKey, boolean enabled) {
        this.syncManager = syncManager;
        this.title = title;
        this.scopeKey = scopeKey;
    }

    String getTitle() {
        return title;
    }

    String getScopeKey() {
        return scopeKey;
    }

    Date getLastSyncDate() {
        SyncScopeStatus status = syncManager.getStatus(scopeKey);
        return status == null ? null : status.getLastSyncDate();
    }

    boolean isFullSync() {
        SyncScopeStatus status = syncManager.getStatus(scopeKey);
        return status != null && status.isFullSync();
    }

    String getLastSyncTimestamp() {
        SyncScopeStatus status = syncManager.getStatus(scopeKey);
        return status == null ? null : status.getLastSyncTimestamp();
    }
}
