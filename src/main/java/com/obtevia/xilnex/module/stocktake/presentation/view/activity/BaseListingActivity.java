package com.obtevia.xilnex.module.stocktake.presentation.view.activity;

import androidx.appcompat.app.AppCompatActivity;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;

/**
 * Base of the stock-take screens: the signed-in session's settings.
 */
public abstract class BaseListingActivity extends AppCompatActivity {

    public Settings getAppConfig() {
        return SettingsProvider.getInstance().getSettings();
    }
}
