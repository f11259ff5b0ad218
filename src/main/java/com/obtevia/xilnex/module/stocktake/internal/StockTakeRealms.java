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
}
