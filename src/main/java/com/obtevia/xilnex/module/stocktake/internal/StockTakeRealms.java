package com.obtevia.xilnex.module.stocktake.internal;

import app.core.settings.Settings;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The local store of the stock-take screens, one per account and location.
 */
public final class StockTakeRealms {

    private StockTakeRealms() {
    }

    public static Realm open(Settings settings) {
        return Realm.getInstance(new RealmConfiguration.Builder().name(settings.getRealmName("stocktake")).build());
    }

    /**
     * A new, empty store for a stock take loaded from the server, apart from the ones counted
     * here; it goes away once closed.
     */
    public static Realm openTemporary(Settings settings) {
        return Realm.getInstance(new RealmConfiguration.Builder().name(settings.getRealmName("stocktake-" + java.util.UUID.randomUUID()))
                .inMemory().build());
    }
}
