/*
 * Holds the application context in a static field so that code without a screen can reach it, read
 * the device's Android id, and get the shared request queue.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.android.volley.RequestQueue;

import app.network.EventBus;

/**
 * The application context, set once when the app starts, for code that runs outside a screen.
 */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    /**
     * Must run before any other method, because they all read the field set here. It keeps the
     * application context rather than the one passed, so an activity is not held.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static RequestQueue getRequestQueue() {
        return EventBus.getInstance().getRequestQueue();
    }
}
