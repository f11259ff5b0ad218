/*
 * Opens the stock movement Realm for a session. The realm is named per session through
 * getRealmName, limited to the stock movement module and set to schema version 0. Migrations are
 * cached in a synchronized map keyed by realm name, so repeated opens reuse one instance.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.internal;

import android.util.Log;

import app.core.util.LogHelper;
import app.core.settings.Settings;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StockMovementRealmProvider {

    private static final String logTag = LogHelper.tag("RealmProvider");

    /**
     * Entries are never removed, so each distinct realm name adds one entry for the life of the
     * process.
     */
    private static final Map<String, RealmMigration> realmConfigs = Collections.synchronizedMap(new HashMap<String, RealmMigration>());

    /**
     * Each call builds a new configuration, and the Realm returned by Realm.getInstance must be
     * closed by the caller.
     */
    public static synchronized Realm openRealm(Settings session) {

        RealmConfiguration.Builder realmConfigBuilder = new RealmConfiguration.Builder();
        realmConfigBuilder.name(session.getRealmName("mod_stock_movement"));
        realmConfigBuilder.modules(new RealmStockMovementModule());
        // Realm runs the migration only for an existing file whose stored schema version is older
        // than this one.
        realmConfigBuilder.schemaVersion(0);
        realmConfigBuilder.migration(getMigration(session));

        return Realm.getInstance(realmConfigBuilder.build());
    }

    // One migration instance is cached per realm name.
    private static synchronized RealmMigration getMigration(Settings session) {

        final String realmName = session.getRealmName("mod_stock_movement");
        RealmMigration migration = realmConfigs.get(realmName);
        // The method's class lock guards this check-then-put, so two threads cannot create two
        // migrations for one name.
        if (migration == null) {
            migration = new LoggingMigration(session);
            realmConfigs.put(realmName, migration);
        }
        return migration;
    }

    // Only logs the call; no schema changes are applied.
    private static class LoggingMigration implements RealmMigration {

        /**
         * The session argument is not kept.
         */
        private LoggingMigration(Settings session) {

        }

        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            Log.d(logTag, "migrate() called with: " + "realm = [" + realm + "], oldVersion = ["
                    + oldVersion + "], newVersion = [" + newVersion + "}");
        }
    }

}
