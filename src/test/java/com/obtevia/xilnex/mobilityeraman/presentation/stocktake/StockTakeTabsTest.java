/*
 * Robolectric tests for the tabbed stock take screen opened through openFromMenu with index 3, run
 * against a StubServer whose stored stock takes are read back. Counting goes through the local
 * count helper, which searches a code and sets the quantity in the editor dialog that opens; after
 * the stock restriction menu item and its button, counts are stored as restricted quantity. Save
 * and Cancel sit on the second page of the session pager, and submitted() is the shared setup of
 * the submit and cancel tests.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.stocktake;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static com.obtevia.xilnex.mobilityeraman.presentation.stocktake.SegmentListingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.stocktake.presentation.view.activity.StockTakeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.settings.Settings;
import stubserver.StubServer;

/**
 * The tabbed stock take from the home menu: count good and bad stock on the item tab, submit or
 * cancel on the action tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTakeTabsTest {
    private StubServer server;
    private Settings session;

    @Before
    public void start() throws Exception {
        // A new StubServer per test; signing in waits for newStockTake because tests use different
        // users.
        server = new StubServer().start();
        TestSupport.useServer(server);
    }

    @After
    public void clear() {
        TestSupport.clearStore(session);
        server.stop();
    }

    /** The new stock take's screen once drawn, its menu ready. */
    private StockTakeActivity newStockTake(String username, String password) throws Exception {
        session = TestSupport.signIn(username, password);
        TestSupport.syncAll(session);
        StockTakeActivity stockTake = openFromMenu(3, StockTakeActivity.class);
        // Advances the main looper by one second of fake time so delayed work, such as the options
        // menu, is done before the tests use it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return stockTake;
    }

    /** Searches a code and applies the quantity editor that opens for it with this quantity. */
    private static void count(StockTakeActivity stockTake, String code, double quantity) {
        ((ItemSearchView) stockTake.findViewById(R.id.vItemSearchView)).setQuery(code, true);
        // The quantity editor dialog has to exist before its vQty view is read.
        idle();
        ((QuantitySelectorView) latestDialog().findViewById(R.id.vQty)).setCurrentValue(quantity);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Switches to page 1 of vSessionPager, where Save and Cancel are.
     */
    private static void actionTab(StockTakeActivity stockTake) {
        ((ViewPager) stockTake.findViewById(R.id.vSessionPager)).setCurrentItem(1);
        idle();
    }

    /** White T-shirts counted as good stock, a carton of milk as bad stock, then submitted. */
    private StockTakeActivity submitted() throws Exception {
        StockTakeActivity stockTake = newStockTake("alice", "secret");
        chooseShelf(stockTake, "A1");
        count(stockTake, "TSHIRT-WHT", 3);
        // After the stock restriction item and vBtnRestrictStock, the milk counted next goes in as
        // bad stock, stored with restrictedQuantity 1.
        shadowOf(stockTake).clickMenuItem(R.id.action_stockRestriction);
        stockTake.findViewById(R.id.vBtnRestrictStock).performClick();
        count(stockTake, "MILK-1L", 1);
        actionTab(stockTake);
        stockTake.findViewById(R.id.vBtnSave).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Waits until the stub holds exactly one stock take.
        TestSupport.waitFor("the submit", () -> server.getStockTakes().size() == 1);
        return stockTake;
    }

    @Test
    public void countsGoodAndBadStockAndSubmits() throws Exception {
        submitted();
        JsonArray items = server.getStockTakes().get(0).getAsJsonArray("items");
        assertEquals(2, items.size());
        JsonObject good = items.get(0).getAsJsonObject();
        assertEquals(101, good.get("itemId").getAsLong());
        assertEquals(3.0, good.get("physicalQuantity").getAsDouble(), 0);
        // -13 is the 3 counted against 16 on hand.
        assertEquals(-13.0, good.get("differencesQty").getAsDouble(), 0);
        JsonObject bad = items.get(1).getAsJsonObject();
        assertEquals("MILK-1L", bad.get("itemCode").getAsString());
        assertEquals(1.0, bad.get("restrictedQuantity").getAsDouble(), 0);
        // The restricted milk's 1 also counts as a difference of +1.
        assertEquals(1.0, bad.get("differencesQty").getAsDouble(), 0);
    }

    @Test
    public void countsASerialWithoutAShelfOnceTheWarningIsTurnedOff() throws Exception {
        // No shelf is chosen here, unlike the other counting tests.
        StockTakeActivity stockTake = newStockTake("alice", "secret");
        ((ItemSearchView) stockTake.findViewById(R.id.vItemSearchView)).setQuery("PHONE-X", true);
        idle();
        List<EditText> fields = new ArrayList<>();
        collectFields(latestDialog().getWindow().getDecorView(), fields);
        // The serial dialog's first text field takes the serial number.
        fields.get(0).setText("SN-0001");
        press(AlertDialog.BUTTON_POSITIVE);
        // The positive press leads to the no-shelf warning; its neutral button turns the warning
        // off and the count goes through, giving a total of 1.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1.0, stockTake.getStockTakeController().getStockTake().getTotalPhysical(), 0);
    }

    @Test
    public void countsAScannedItem() throws Exception {
        StockTakeActivity stockTake = newStockTake("alice", "secret");
        chooseShelf(stockTake, "A1");
        stockTake.findViewById(R.id.vBtnScanBarcode).performClick();
        // The scan button starts an activity for result; an OK result carrying TSHIRT-WHT under
        // Intents.Scan.RESULT returns it the way a scanner activity does.
        ShadowActivity.IntentForResult scan = shadowOf(stockTake).getNextStartedActivityForResult();
        shadowOf(stockTake).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "TSHIRT-WHT"));
        idle();
        assertEquals("White T-Shirt", ((TextView) latestDialog().findViewById(R.id.vItemName)).getText().toString());
        ((QuantitySelectorView) latestDialog().findViewById(R.id.vQty)).setCurrentValue(2);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2.0, stockTake.getStockTakeController().getStockTake().getTotalPhysical(), 0);
    }

    @Test
    public void cancelsASubmittedStockTake() throws Exception {
        StockTakeActivity stockTake = submitted();
        // Once saved, Cancel turns enabled while Save turns disabled, so Cancel's state signals
        // that the submit reply arrived.
        TestSupport.waitFor("the saved status", () -> stockTake.findViewById(R.id.vBtnCancel).isEnabled());
        assertFalse(stockTake.findViewById(R.id.vBtnSave).isEnabled());
        stockTake.findViewById(R.id.vBtnCancel).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the cancel", () -> "Cancelled".equals(server.getStockTakes().get(0).get("status").getAsString()));
        // The status view updates apart from the server, so it gets its own wait.
        TestSupport.waitFor("the status", () -> "Cancelled".equals(((TextView) stockTake.findViewById(R.id.vStatus)).getText().toString()));
    }

    @Test
    public void refusesASubmitWithoutThePermission() throws Exception {
        StockTakeActivity stockTake = newStockTake("ben", "pass2");
        actionTab(stockTake);
        stockTake.findViewById(R.id.vBtnSave).performClick();
        idle();
        // ben lacks the permission; the message is compared with the app's own string resource.
        assertEquals(stockTake.getString(R.string.com_obtevia_xilnex_module_stockTake_segment_noPermission),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, server.getStockTakes().size());
    }
}
