package com.obtevia.xilnex.mobilityeraman;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.inventory.api.BaseApi;
import stubserver.StubServer;

/**
 * Points the app at the server stand-in and waits for Volley's replies under the paused looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void useServer(StubServer server) {
        setBaseUrl(server.getBaseUrl());
    }

    public static void setBaseUrl(String baseUrl) {
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseApi.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(BaseApi.KEY_BASE_URL, baseUrl).commit();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
