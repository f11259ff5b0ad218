package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import androidx.appcompat.app.AppCompatActivity;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;

/**
 * Base of the receiving screens: the signed-in session they work in.
 */
public abstract class ReceivingBaseActivity extends AppCompatActivity {

    protected Settings getSession() {
        return SettingsProvider.getInstance().getSettings();
    }
}
