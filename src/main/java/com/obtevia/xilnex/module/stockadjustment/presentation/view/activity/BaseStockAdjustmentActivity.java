package com.obtevia.xilnex.module.stockadjustment.presentation.view.activity;

import app.core.settings.Settings;

import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;

/**
 * Base of the stock adjustment screens: the signed-in session they work in.
 */
public abstract class BaseStockAdjustmentActivity extends AuthenticatedActivity {

    public Settings getSettings() {
        return getSession();
    }
}
