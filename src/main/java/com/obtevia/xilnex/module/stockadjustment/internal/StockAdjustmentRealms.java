package com.obtevia.xilnex.module.stockadjustment.internal;

import app.core.settings.Settings;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The stock adjustment module's local store for a session: the adjustments not yet done with.
 */
public final class StockAdjustmentRealms {

    private StockAdjustmentRealms() {
    }

    /**
     * A handle on the session's store; the caller closes it.
     */
    public static Realm open(Settings settings) {
        return Realm.getInstance(new RealmConfiguration.Builder()
                .name(settings.getRealmName("mod_stock_adjustment"))
                .schemaVersion(0)
                .build());
    }
}
