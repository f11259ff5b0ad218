package com.obtevia.xilnex.mobilityeraman;

import android.app.Application;

import app.core.AppContext;

/**
 * Sets up the app-wide context before the first screen opens.
 */
public class MobilityApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
