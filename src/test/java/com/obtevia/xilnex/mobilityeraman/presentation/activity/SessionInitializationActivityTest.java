package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.obtevia.xilnex.mobilityeraman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.session.LoginResponse;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;

@RunWith(RobolectricTestRunner.class)
public class SessionInitializationActivityTest {

    private static final String LOGIN_REPLY = "{\"sessionToken\":\"tok-1\",\"accountId\":7,\"licenseKey\":\"LIC\","
            + "\"user\":{\"id\":\"U1\",\"name\":\"Alice Tan\",\"username\":\"alice\"},"
            + "\"outlet\":{\"id\":\"OUT1\",\"name\":\"Main Street\"},"
            + "\"permissions\":[\"StockTake\"],\"flags\":{\"AllowCostView\":true,\"AllowPricingDetailView\":false}}";

    @Test
    public void savesTheSessionAndOpensTheHomeMenu() {
        LoginResponse reply = new Gson().fromJson(LOGIN_REPLY, LoginResponse.class);
        AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class).get();
        SessionInitializationActivity.start(login, "tok-1", reply, 7, "LIC-GRANTED");
        SessionInitializationActivity init = Robolectric.buildActivity(SessionInitializationActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(init.isFinishing());

        Settings settings = SettingsProvider.getInstance().getSettings();
        assertEquals("tok-1", settings.getSessionKey());
        assertEquals("alice", settings.getUser().getUsername());
        assertEquals("Main Street", settings.getOutlet().getName());
        // Without a location of its own, the user works in the outlet's.
        assertEquals("OUT1", settings.getLocationId());
        assertTrue(settings.hasPermission("StockTake"));
        assertTrue(settings.isEnabled("AllowCostView"));
        assertTrue(!settings.isEnabled("AllowPricingDetailView") && !settings.isEnabled("AllowPriceScheme1"));

        Intent home = shadowOf(init).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ViewPager pager = activity.findViewById(R.id.vPager);
        assertEquals(3, pager.getAdapter().getCount());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.vTabs)).getChildAt(0);
        assertEquals(activity.getString(R.string.menu_category_inventory), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.menu_category_stockMovement), ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.menu_category_stockTake), ((TextView) tabs.getChildAt(2)).getText().toString());
    }

    @Test
    public void aScreenWithoutSessionSendsTheUserToLogInAndStops() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
