package com.obtevia.xilnex.mobilityeraman;

import android.app.Application;

import androidx.work.Configuration;

import app.core.AppContext;

/**
 * Sets up the app-wide context before the first screen opens. WorkManager starts on first use
 * with the default configuration.
 */
public class MobilityApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
