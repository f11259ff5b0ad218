/*
 * Holds the helpers the Robolectric tests share. They point the app's base URL at a StubServer,
 * poll under the paused main looper, log in and sync as the app does, and empty every local store
 * between tests. They also drive dialogs, lists and the home menu. waitFor is the common loop, and
 * signIn and syncAll both wait through it; idle runs the looper's posted work once.
 */
package com.obtevia.xilnex.mobilityeraman;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import app.core.api.ApiCallback;
import app.core.auth.LoginRequest;
import app.core.auth.impl.AuthServiceImpl;
import app.core.session.LoginResponse;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.api.BaseApi;
import app.network.EventBus;
import com.obtevia.xilnex.core.sync.SyncManager;
import com.obtevia.xilnex.mobilityeraman.sync.XilnexSyncService;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import com.obtevia.xilnex.mobilityeraman.stockMovement.internal.StockMovementRealmProvider;
import com.obtevia.xilnex.module.stockadjustment.internal.StockAdjustmentRealms;
import com.obtevia.xilnex.module.stocktake.internal.StockTakeRealms;
import io.realm.Realm;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticationActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.SessionInitializationActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

import java.util.List;

import com.obtevia.xilnex.mobilityeraman.menu.MenuRegistry;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.HomeActivity;

/**
 * Points the app at the server stand-in and waits for Volley's replies under the paused looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void useServer(StubServer server) {
        setBaseUrl(server.getBaseUrl());
    }

    /**
     * commit, not apply, writes the preference before returning, so requests made right after
     * already use the new URL.
     */
    public static void setBaseUrl(String baseUrl) {
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseApi.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(BaseApi.KEY_BASE_URL, baseUrl).commit();
    }

    /**
     * Runs the looper's posted work and checks the condition, repeating every 20 ms for up to 10
     * seconds; under the paused looper, posted replies run only when it is idled. The condition is
     * checked once more for the assertion, so a timeout fails with the given description.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /**
     * Logs in against the server the app points at and saves the session the way
     * SessionInitializationActivity does, as the licence step would when granted.
     */
    public static Settings signIn(String username, String password) throws Exception {
        // A one-slot array hands the reply out of the anonymous callback; a login error becomes an
        // AssertionError thrown from the callback.
        LoginResponse[] reply = new LoginResponse[1];
        new AuthServiceImpl().login(new LoginRequest(username, password), new ApiCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
                reply[0] = result;
            }

            @Override
            public void onError(Throwable error) {
                throw new AssertionError(error);
            }
        }, RuntimeEnvironment.getApplication());
        waitFor("the login reply", () -> reply[0] != null);
        // The caller is built without setup, only so that startActivity can be recorded on it. The
        // recorded intent then drives SessionInitializationActivity through setup.
        Activity caller = Robolectric.buildActivity(AuthenticationActivity.class).get();
        SessionInitializationActivity.start(caller, reply[0].getSessionToken(), reply[0], reply[0].getAccountId(), reply[0].getLicenseKey());
        Robolectric.buildActivity(SessionInitializationActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        // The session is read back from the SettingsProvider singleton, not from the reply.
        return SettingsProvider.getInstance().getSettings();
    }

    /**
     * Syncs every scope into the session's local store, as Sync all on the sync screen does.
     */
    public static void syncAll(Settings session) throws Exception {
        XilnexSyncService.syncAll(RuntimeEnvironment.getApplication());
        // Completion is judged by the cell scope having a status, so this counts on that scope
        // finishing last. Each poll opens its own SyncManager and closes it.
        waitFor("the last scope", () -> {
            SyncManager manager = new SyncManager(session);
            boolean done = manager.getStatus("sync.scope.cell") != null;
            manager.close();
            return done;
        });
    }

    /**
     * Stops the sync, drops the replies still on their way (the app's request queue outlives a test,
     * and a late reply would reach the next one) and empties the session's local stores, the modules'
     * own too, which outlive a test.
     */
    public static void clearStore(Settings session) {
        XilnexSyncService.stopSync(RuntimeEnvironment.getApplication());
        // The filter accepts every request, so everything still on the queue is cancelled.
        EventBus.getInstance().getRequestQueue().cancelAll(request -> true);
        // Each of the four stores is emptied in its own transaction and closed afterwards.
        for (Realm realm : new Realm[]{RealmProvider.getRealm(session), StockMovementRealmProvider.openRealm(session),
                StockTakeRealms.open(session), StockAdjustmentRealms.open(session)}) {
            realm.executeTransaction(Realm::deleteAll);
            realm.close();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static RecyclerView laidOut(RecyclerView list) {
        // Exact specs of 1000 by 5000 pixels let a list with no window create holders for the rows
        // that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    public static AlertDialog latestDialog() {
        // Casts the latest dialog shown, so a dialog of another class throws ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text fields under this view, in layout order. */
    public static void collectFields(View view, List<EditText> fields) {
        // Walks depth-first, so fields come in child order; an EditText is added but not searched
        // inside.
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectFields(((android.view.ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    public static void press(int button) {
        // The button is one of the dialog's button constants, such as
        // DialogInterface.BUTTON_POSITIVE. The looper is idled so the click's effects run before
        // press returns.
        latestDialog().getButton(button).performClick();
        idle();
    }

    /** The home menu's page of this category, its item at the given place tapped: what it starts. */
    public static Intent fromHomeMenu(int category, int item) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<MenuRegistry.MenuCategory> categories = MenuRegistry.getInstance().getCategories();
        // Moves the pager to the index of the category with a matching id; with no match it stays
        // on its current page.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == category) {
                ((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(i);
            }
        }
        idle();
        View page = null;
        // Takes the last resumed fragment found. If none is resumed, page stays null and the next
        // line throws NullPointerException. item is an adapter position in that page's grid.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) {
                page = f.getView();
            }
        }
        laidOut(page.findViewById(R.id.home_selections)).findViewHolderForAdapterPosition(item).itemView.performClick();
        return shadowOf(home).getNextStartedActivity();
    }
}
