/*
 * Robolectric tests that drive the segment-based stock take screen from its listing against a
 * StubServer, then read back what the stub stored. Every test starts through newStockTake, which
 * signs in, syncs, opens the listing, starts a session and picks shelf A1. The settings it keeps
 * in the session field are what @After clears before stopping the server. The first test also
 * seeds a confirmed segment through StockTakeApi, saves, and reopens the save from the History tab
 * to count further. The completion tests finish through complete() and check the stock take's
 * status and any adjustment the stub received.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.stocktake;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static com.obtevia.xilnex.mobilityeraman.presentation.stocktake.SegmentListingTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.stockadjustment.presentation.view.activity.StockAdjustmentMainActivity;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeActivity;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeListingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

import app.core.settings.Settings;
import core.common.feature.module.stocktake.ui.common.view.fragment.HistoryFragment;
import app.inventory.api.StockTakeApi;
import app.inventory.model.StockIssue;
import app.inventory.model.StockIssueLine;
import stubserver.StubServer;
import util.DateUtils;

/**
 * Stock take sessions from the listing: count, load a confirmed segment, save, complete with and
 * without an adjustment.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTakeSessionTest {
    private StubServer server;
    private Settings session;

    @Before
    public void start() throws Exception {
        // A new StubServer per test, registered with TestSupport here, while sign-in waits for
        // newStockTake because tests sign in as different users (alice, ben).
        server = new StubServer().start();
        TestSupport.useServer(server);
    }

    @After
    public void clear() {
        // session is assigned in newStockTake, so it holds the settings of whichever user the test
        // signed in as.
        TestSupport.clearStore(session);
        server.stop();
    }

    /**
     * Shared opening of every test: sign in, sync, open the listing through openFromMenu with
     * index 2, tap New Stock Take, accept the details dialog and choose shelf A1, so every count
     * lands on A1 unless another shelf is chosen.
     */
    private StockTakeActivity newStockTake(String username, String password) throws Exception {
        session = TestSupport.signIn(username, password);
        TestSupport.syncAll(session);
        StockTakeListingActivity listing = openFromMenu(2, StockTakeListingActivity.class);
        listing.findViewById(R.id.vBtnNewStockTake).performClick();
        // Robolectric records the intent the listing started without launching it, so the activity
        // is built and set up by hand from that intent.
        StockTakeActivity stockTake = Robolectric.buildActivity(StockTakeActivity.class, shadowOf(listing).getNextStartedActivity()).setup().get();
        idle();
        press(AlertDialog.BUTTON_POSITIVE); // the session details, with the server's first type
        stockTake.findViewById(R.id.vBtnSearch).performClick();
        chooseShelf(stockTake, "A1");
        return stockTake;
    }

    /**
     * A segment of 2 white T-shirts on shelf A1 and 1 duo recipe (2 white T-shirts) on A2,
     * confirmed on the server as another device would.
     */
    private long confirmedSegment() throws Exception {
        // Item 101 is the white T-shirt counted in the tests; item 108 is the duo that
        // countsLoadsASegmentAndSaves syncs as a recipe of two 101s, so its count of 1 stands for
        // 2 T-shirts.
        StockIssueLine line = new StockIssueLine();
        line.setItemId(101);
        line.setCode("TSHIRT-WHT");
        line.setStorageCode("A1");
        line.setCount(2);
        StockIssueLine duo = new StockIssueLine();
        duo.setItemId(108);
        duo.setCode("TSHIRT-DUO");
        duo.setStorageCode("A2");
        duo.setCount(1);
        // Issued by alice at Main Street and marked CONFIRMED, so it is offered when alice's
        // session loads segments.
        StockIssue segment = new StockIssue();
        segment.setIssueBy("alice");
        segment.setParsedIssueDate(new Date());
        segment.setOutlet("Main Street");
        segment.setSegmentItems(Arrays.asList(line, duo));
        segment.setStatus(StockIssue.IssueStatus.CONFIRMED);
        // A one-element array because the response lambda may only capture effectively final
        // locals; 0 means no reply yet, so the wait below ends once the server has assigned an id.
        long[] id = {0};
        new StockTakeApi().addSegment("seg-1", segment, response -> id[0] = response.getId(), null, this, false);
        TestSupport.waitFor("the segment", () -> id[0] > 0);
        return id[0];
    }

    /**
     * Opens the actions panel, taps the given completion button (complete only, or complete with
     * adjustment) and confirms the prompt that follows.
     */
    private void complete(StockTakeActivity stockTake, int button) {
        stockTake.findViewById(R.id.vBtnActions).performClick();
        stockTake.findViewById(button).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void countsLoadsASegmentAndSaves() throws Exception {
        // The duo (108) is synced as a Recipe whose package row holds 2 of item 101; both rows go
        // on the stub before newStockTake syncs so the app knows the duo as two T-shirts.
        server.putSyncRow("sync.scope.item", JsonParser.parseString(
                "{\"id\": 108, \"code\": \"TSHIRT-DUO\", \"name\": \"T-shirt duo\", \"stockTypeName\": \"Recipe\"}").getAsJsonObject(), "id");
        server.putSyncRow("sync.scope.packageItem", JsonParser.parseString(
                "{\"id\": 2, \"packageId\": 108, \"contentItemId\": 101, \"quantity\": 2}").getAsJsonObject(), "id");
        StockTakeActivity stockTake = newStockTake("alice", "secret");
        long segmentId = confirmedSegment();
        // Counts on A1: 5 T-shirts, and socks twice, 3 then 1, which the save expects merged as 4.
        count(stockTake, "TSHIRT-WHT", "5");
        count(stockTake, "SOCKS-3PK", "3");
        count(stockTake, "SOCKS-3PK", "1");
        // Without the quantity editor, a duo is counted at once as its 2 T-shirts.
        MenuItem editor = shadowOf(stockTake).getOptionsMenu().findItem(R.id.action_enableQtyEditor);
        stockTake.onOptionsItemSelected(editor);
        ((ItemSearchView) stockTake.findViewById(R.id.vItemSearchView)).setQuery("TSHIRT-DUO", true);
        // The editor menu item is selected a second time after the duo, so the counts that follow
        // find it in the state it had before.
        stockTake.onOptionsItemSelected(editor);
        ((ItemSearchView) stockTake.findViewById(R.id.vItemSearchView)).setQuery("NOPE-123", true);
        // NOPE-123, searched just before, matches no synced item and is kept as an invalid item
        // for the save.
        idle();

        // The segment list dialog only appears once the server's segments arrive, hence the wait
        // for an AlertDialog with a list view before the first entry is chosen.
        shadowOf(stockTake).clickMenuItem(R.id.action_loadSegments);
        TestSupport.waitFor("the segments", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog choices = latestDialog();
        choices.getListView().performItemClick(choices.getListView().getChildAt(0), 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);

        shadowOf(stockTake).clickMenuItem(R.id.action_save);
        press(AlertDialog.BUTTON_POSITIVE);
        // The first save creates exactly one stock take on the stub.
        TestSupport.waitFor("the save", () -> server.getStockTakes().size() == 1);
        JsonObject saved = server.getStockTakes().get(0);
        assertEquals(segmentId, saved.getAsJsonArray("segmentIds").get(0).getAsLong());
        JsonArray items = saved.getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals(101, items.get(0).getAsJsonObject().get("itemId").getAsLong());
        // 11 is the 5 counted, plus 2 for the scanned duo, plus the segment's 2 T-shirts and its
        // duo's 2; the socks' 4 is 3 + 1.
        assertEquals(11.0, items.get(0).getAsJsonObject().get("physicalQuantity").getAsDouble(), 0);
        assertEquals(4.0, items.get(1).getAsJsonObject().get("physicalQuantity").getAsDouble(), 0);
        // Full count is the server's first type, the one accepted in newStockTake's details
        // dialog.
        assertEquals("Full count", saved.get("stockTakeType").getAsString());
        assertEquals("NOPE-123", saved.getAsJsonArray("invalidItems").get(0).getAsJsonObject().get("itemCode").getAsString());
        // The save's reply sets the session's stock take id later, so the wait comes before
        // reading it back.
        TestSupport.waitFor("the reply", () -> stockTake.getSession().getStockTake().getId() > 0);
        assertEquals("Full count", stockTake.getSession().getStockTake().getStockTakeType());
        RecyclerView lines = laidOut(stockTake.findViewById(R.id.vRecyclerView));
        // Row 1 is the socks line: shelf A1 shown as Aisle A shelf 1 with 4.0 counted, then 0.0.
        assertEquals("SOCKS-3PK (Aisle A shelf 1:4.0 0.0)", ((TextView) lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.vItemDetail)).getText().toString());

        // The History tab opens the saved stock take from the server.
        StockTakeListingActivity listing = openFromMenu(2, StockTakeListingActivity.class);
        ((ViewPager) listing.findViewById(R.id.vViewPager)).setCurrentItem(1);
        idle();
        // The listing's pager page 1 is History; historyTab finds that fragment by type.
        RecyclerView history = historyTab(listing).getView().findViewById(R.id.vRecyclerView);
        TestSupport.waitFor("the history", () -> history.getAdapter().getItemCount() == 1);
        // The single history row shows today's date and the issuing user.
        assertEquals(DateUtils.formatDate(new Date()) + " alice",
                ((TextView) laidOut(history).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vItemDetail)).getText().toString());
        laidOut(history).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row's click starts StockTakeActivity for the saved take; it is built from that
        // intent and checked by matching id and its 2 saved items.
        StockTakeActivity opened = Robolectric.buildActivity(StockTakeActivity.class, shadowOf(listing).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("the stock take", () -> opened.getSession().getStockTake() != null);
        assertEquals(saved.get("id").getAsLong(), opened.getSession().getStockTake().getId());
        assertEquals(2, opened.getSession().getStockTake().getItems().size());

        // Counted further, on another shelf and on the same one, with a new unknown code: the
        // shelves keep their figures and both codes go once each.
        opened.findViewById(R.id.vBtnSearch).performClick();
        // Socks: 1 on A2, then 2 more on A1 on top of the 4 saved there.
        chooseShelf(opened, "A2");
        count(opened, "SOCKS-3PK", "1");
        chooseShelf(opened, "A1");
        count(opened, "SOCKS-3PK", "2");
        ((ItemSearchView) opened.findViewById(R.id.vItemSearchView)).setQuery("ZZ-777", true);
        idle();
        shadowOf(opened).clickMenuItem(R.id.action_save);
        press(AlertDialog.BUTTON_POSITIVE);
        // The wait reads stored stock take 0, so the test expects the resave to update that entry
        // rather than add a new one.
        TestSupport.waitFor("the second save", () -> server.getStockTakes().get(0).getAsJsonArray("invalidItems").size() == 2);
        JsonObject resaved = server.getStockTakes().get(0);
        assertEquals("NOPE-123", resaved.getAsJsonArray("invalidItems").get(0).getAsJsonObject().get("itemCode").getAsString());
        assertEquals("ZZ-777", resaved.getAsJsonArray("invalidItems").get(1).getAsJsonObject().get("itemCode").getAsString());
        // A1 adds up to 4 + 2 = 6 and A2 holds 1, stored as shelf:quantity pairs joined by a
        // comma.
        assertEquals("Aisle A shelf 1:6.0,Aisle A shelf 2:1.0", resaved.getAsJsonArray("items").get(1).getAsJsonObject().get("shelfNo").getAsString());
    }

    /**
     * Searches the activity's fragments by type rather than position; with no HistoryFragment the
     * test fails with an AssertionError.
     */
    private static Fragment historyTab(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryFragment) {
                return f;
            }
        }
        throw new AssertionError("no history tab");
    }

    @Test
    public void completesWithoutDifferences() throws Exception {
        StockTakeActivity stockTake = newStockTake("alice", "secret");
        // Counting 16 leaves no difference, while the tests below count 10 and get -6, that is 10
        // - 16.
        count(stockTake, "TSHIRT-WHT", "16");
        complete(stockTake, R.id.vBtnCompleteStockTake);
        // After completion is confirmed a second dialog about the save appears and is confirmed
        // too.
        awaitDialog("the save");
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the completion", () -> "Completed".equals(server.getStockTakes().get(0).get("status").getAsString()));
        // Without a difference no adjustment reaches the stub.
        assertEquals(0, server.getAdjustments().size());
    }

    @Test
    public void completesWithAnAdjustmentOfTheChosenCategoryAndType() throws Exception {
        StockTakeActivity stockTake = newStockTake("alice", "secret");
        count(stockTake, "TSHIRT-WHT", "10");
        complete(stockTake, R.id.vBtnCompleteAdjustment);
        awaitDialog("the adjustment fields");
        ((Spinner) latestDialog().findViewById(R.id.vAdjustmentCategory)).setSelection(1);
        // idle after choosing index 1 of the category spinner, which the assertions expect to be
        // Found stock.
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the adjustment", () -> server.getAdjustments().size() == 1);
        JsonObject adjustment = server.getAdjustments().get(0);
        assertEquals("Found stock", adjustment.get("adjustmentCategory").getAsString());
        assertEquals("Stock take", adjustment.get("adjustmentType").getAsString());
        // -6 is the 10 counted minus the 16 that a count of 16 matches.
        assertEquals(-6.0, adjustment.getAsJsonArray("adjustmentLines").get(0).getAsJsonObject().get("quantity").getAsDouble(), 0);
        assertEquals("Completed", server.getStockTakes().get(0).get("status").getAsString());
    }

    @Test
    public void completingWithADifferenceOpensTheSavedAdjustment() throws Exception {
        StockTakeActivity stockTake = newStockTake("alice", "secret");
        count(stockTake, "TSHIRT-WHT", "10");
        complete(stockTake, R.id.vBtnCompleteStockTake);
        // Array so the polling lambda can keep the intent it finds.
        Intent[] started = {null};
        TestSupport.waitFor("the adjustment screen", () -> {
            // Each poll takes one started intent off Robolectric's queue; intents of other
            // activities are dropped until the adjustment screen's appears.
            Intent next = shadowOf(stockTake).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(StockAdjustmentMainActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        StockAdjustmentMainActivity adjustment = Robolectric.buildActivity(StockAdjustmentMainActivity.class, started[0]).setup().get();
        RecyclerView lines = adjustment.findViewById(R.id.vItemsRecyclerView);
        TestSupport.waitFor("the adjustment's line", () -> lines.getAdapter().getItemCount() == 1);
        // On this path the difference becomes an adjustment stored as SAVED and the stock take
        // stays Saved, unlike the Completed status of the adjustment path.
        assertEquals("SAVED", server.adjustments.all().get(0).get("status").getAsString());
        assertEquals(-6.0, server.adjustments.all().get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("onHandQuantity").getAsDouble(), 0);
        assertEquals("Saved", server.getStockTakes().get(0).get("status").getAsString());
    }

    @Test
    public void refusesASaveWithoutThePermission() throws Exception {
        // ben lacks the save permission: the refusal comes as a dialog and no stock take reaches
        // the stub.
        StockTakeActivity stockTake = newStockTake("ben", "pass2");
        count(stockTake, "TSHIRT-WHT", "1");
        shadowOf(stockTake).clickMenuItem(R.id.action_save);
        idle();
        assertEquals("You are not allowed to do this.", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, server.getStockTakes().size());
    }
}
