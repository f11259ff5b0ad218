package com.obtevia.xilnex.module.stocktake.presentation.view.activity;

import androidx.appcompat.app.AppCompatActivity;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;

/**
 * Base of the stock take session screens: the signed-in session's settings.
 */
public abstract class BaseSessionActivity extends AppCompatActivity {

    public Settings getConfig() {
        return SettingsProvider.getInstance().getSettings();
    }
}
