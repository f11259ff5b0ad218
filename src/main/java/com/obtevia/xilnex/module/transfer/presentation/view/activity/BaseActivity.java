package com.obtevia.xilnex.module.transfer.presentation.view.activity;

import app.core.settings.Settings;

import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;

/**
 * A signed-in screen that reads the session's settings: its flags and numeric settings.
 */
public abstract class BaseActivity extends AuthenticatedActivity {

    public Settings getSettings() {
        return getSession();
    }
}
