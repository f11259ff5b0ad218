/*
 * Tests stock take by segment started from the listing screen, against a StubServer whose recorded
 * segments the assertions read. newSegment walks from the home menu's stock take tab through
 * profile selection to a segment screen, keeping the listing and the segment screen's controller
 * in fields for later steps such as the history tab and recreation. The static helpers open
 * screens from the menu, choose a shelf, count an item through the quantity editor, read a line's
 * detail text and wait for server-driven dialogs, and StockTakeSegmentTest reuses some of them.
 * Each test signs in and syncs the store first, and @After clears that store and stops the server.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.stocktake;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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
import com.obtevia.xilnex.mobilityeraman.menu.MenuRegistry;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeActivity;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeSegmentActivity;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeSegmentListingActivity;
import com.obtevia.xilnex.module.stocktake.presentation.view.activity.StockTakeSegmentProfileSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.core.settings.Settings;
import app.storage.model.StockTakeEntity;
import core.common.feature.module.stocktake.ui.common.view.fragment.SegmentHistoryFragment;
import stubserver.StubServer;

/**
 * Stock take by segment from the listing: count a segment, save, confirm, print and cancel it.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentListingTest {
    private StubServer server;
    /**
     * Returned by TestSupport.signIn and passed to TestSupport.clearStore after each test.
     */
    private Settings session;
    private StockTakeSegmentListingActivity listing;
    /**
     * Kept so a test can recreate the segment screen and fetch the new instance.
     */
    private ActivityController<StockTakeSegmentActivity> screen;

    @Before
    public void start() throws Exception {
        server = new StubServer().start();
        TestSupport.useServer(server);
    }

    @After
    public void clear() {
        TestSupport.clearStore(session);
        server.stop();
    }

    /** Waits for the server's reply to bring up a dialog. */
    static void awaitDialog(String what) throws Exception {
        // Only a showing AlertDialog ends the wait, so a dialog from an earlier step that has been
        // dismissed does not count.
        TestSupport.waitFor(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The home menu's Stock take tab, then its menu item at the given place. */
    static <A extends Activity> A openFromMenu(int item, Class<A> screen) {
        // setup() runs the full lifecycle on an intent built by TestSupport.fromHomeMenu from the
        // stock take category and the item's position in it.
        return Robolectric.buildActivity(screen, fromHomeMenu(MenuRegistry.CATEGORY_STOCK_TAKE, item)).setup().get();
    }

    /** Types a shelf code into a shelf button's dialog. */
    static void chooseShelf(Activity activity, String code) {
        // The click opens the shelf dialog; its code field is filled and the positive button
        // confirms it.
        activity.findViewById(R.id.vShelfInputView).performClick();
        ((EditText) latestDialog().findViewById(R.id.vShelfCode)).setText(code);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Searches a code and applies the quantity editor that opens for it. */
    static void count(FragmentActivity activity, String code, String quantity) {
        ((ItemSearchView) activity.findViewById(R.id.vItemSearchView)).setQuery(code, true);
        // The search result opens the quantity editor asynchronously, so the looper must run
        // before the editor is looked up.
        idle();
        ((EditText) latestDialog().findViewById(R.id.vQuantity)).setText(quantity);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** The detail text of a segment screen's line: code, shelf and restriction. */
    static String detail(Activity activity, int line) {
        // laidOut forces a layout so view holders exist; the line must be on screen for
        // findViewHolderForAdapterPosition to find it.
        return ((TextView) laidOut(activity.findViewById(R.id.vRecyclerView)).findViewHolderForAdapterPosition(line).itemView.findViewById(R.id.vItemDetail)).getText().toString();
    }

    /**
     * Opens the listing from the menu's second stock take item, runs profile selection from the
     * intent the new-segment button started, and feeds its result back as RESULT_OK so the listing
     * starts the segment screen. It then waits for the segment details dialog, accepts it, and
     * opens the search field, so the returned screen is ready for chooseShelf and count.
     */
    private StockTakeSegmentActivity newSegment() throws Exception {
        listing = openFromMenu(1, StockTakeSegmentListingActivity.class);
        listing.findViewById(R.id.vBtnNewSegment).performClick();
        Intent ask = shadowOf(listing).getNextStartedActivity();
        StockTakeSegmentProfileSelectionActivity profiles = Robolectric.buildActivity(StockTakeSegmentProfileSelectionActivity.class, ask).setup().get();
        RecyclerView list = laidOut(profiles.findViewById(R.id.vRecyclerView));
        // The first profile is ticked only when the list has one; the create button is pressed
        // either way.
        if (list.getAdapter().getItemCount() > 0) {
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        profiles.findViewById(R.id.vBtnCreate).performClick();
        assertTrue(profiles.isFinishing());
        shadowOf(listing).receiveResult(ask, Activity.RESULT_OK, shadowOf(profiles).getResultIntent());
        screen = Robolectric.buildActivity(StockTakeSegmentActivity.class, shadowOf(listing).getNextStartedActivity()).setup();
        StockTakeSegmentActivity segment = screen.get();
        TestSupport.waitFor("the segment details", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        segment.findViewById(R.id.vBtnSearch).performClick();
        return segment;
    }

    private static Fragment history(FragmentActivity activity) {
        // Searches the listing's fragments for the history tab and fails the test if it is not
        // there.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SegmentHistoryFragment) {
                return f;
            }
        }
        throw new AssertionError("no history tab");
    }

    @Test
    public void postsAConfirmedSegmentIntoANewStockTake() throws Exception {
        // Counting 3 white T-shirts and 2 duos, each duo being 2 of item 101, ends as one posted
        // line of 7 (3 + 2 × 2). The recipe is therefore expanded into its component and merged
        // with the white T-shirt line.
        session = TestSupport.signIn("alice", "secret");
        // A recipe of one component: each duo is 2 white T-shirts.
        server.putSyncRow("sync.scope.item", JsonParser.parseString(
                "{\"id\": 108, \"code\": \"TSHIRT-DUO\", \"name\": \"T-shirt duo\", \"stockTypeName\": \"Recipe\", \"category\": \"Apparel\"}").getAsJsonObject(), "id");
        server.putSyncRow("sync.scope.packageItem", JsonParser.parseString(
                "{\"id\": 2, \"packageId\": 108, \"contentItemId\": 101, \"quantity\": 2}").getAsJsonObject(), "id");
        // Synced after the rows are put, so the device store holds the recipe and its component
        // before counting.
        TestSupport.syncAll(session);
        StockTakeSegmentActivity segment = newSegment();
        chooseShelf(segment, "A1");
        count(segment, "TSHIRT-WHT", "3");
        count(segment, "TSHIRT-DUO", "2");
        shadowOf(segment).clickMenuItem(R.id.action_save);
        press(AlertDialog.BUTTON_POSITIVE);
        // Saving posts the segment, so the server's list reaching one marks the end of the save.
        TestSupport.waitFor("the save", () -> server.getSegments().size() == 1);
        idle();
        segment.findViewById(R.id.vBtnActions).performClick();
        segment.findViewById(R.id.vBtnCompleteSegment).performClick();
        // Confirming the completion brings up a dialog from the server's reply, and accepting it
        // starts the stock take screen read below.
        press(AlertDialog.BUTTON_POSITIVE);
        awaitDialog("the confirm");
        press(AlertDialog.BUTTON_POSITIVE);

        StockTakeActivity stockTake = Robolectric.buildActivity(StockTakeActivity.class, shadowOf(segment).getNextStartedActivity()).setup().get();
        StockTakeEntity posted = stockTake.getSession().getStockTake();
        assertEquals(1, posted.getItems().size());
        assertEquals(7.0, posted.getItems().get(0).getQuantity(), 0);
        // The stock take line takes the shelf's name from the stub data, not the code A1 that was
        // typed.
        assertEquals("Aisle A shelf 1", posted.getItems().get(0).getStorageName());
        // The new stock take records the server id of the segment it was loaded from.
        assertEquals(server.getSegments().get(0).get("id").getAsLong(), (long) posted.getLoadedSegmentIds().get(0));
    }

    @Test
    public void refusesAConfirmWithoutThePermission() throws Exception {
        // ben lacks the permission, so completing is refused on the device and the segment is
        // never even saved.
        session = TestSupport.signIn("ben", "pass2");
        TestSupport.syncAll(session);
        StockTakeSegmentActivity segment = newSegment();
        count(segment, "TSHIRT-WHT", "1");
        segment.findViewById(R.id.vBtnActions).performClick();
        segment.findViewById(R.id.vBtnCompleteSegment).performClick();
        idle();
        assertEquals("You are not allowed to do this.", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, server.getSegments().size());
    }

    @Test
    public void countsSavesConfirmsPrintsAndCancelsASegment() throws Exception {
        session = TestSupport.signIn("alice", "secret");
        TestSupport.syncAll(session);
        StockTakeSegmentActivity segment = newSegment();

        chooseShelf(segment, "A1");
        // The editor is open when the screen turns; applied after, it still counts on A1.
        ((ItemSearchView) segment.findViewById(R.id.vItemSearchView)).setQuery("TSHIRT-WHT", true);
        idle();
        // recreate() destroys the screen and builds a new instance, so segment is reassigned from
        // the controller.
        screen.recreate();
        segment = screen.get();
        awaitDialog("the segment details, asked again");
        press(AlertDialog.BUTTON_POSITIVE);
        // The restored editor is taken from all shown dialogs by whether it is still showing, not
        // as the latest dialog.
        AlertDialog editor = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).findFirst().get();
        ((EditText) editor.findViewById(R.id.vQuantity)).setText("3");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Restriction is switched on before the socks are counted, so that line is marked
        // Restricted.
        segment.findViewById(R.id.vBtnRestrictStock).performClick();
        count(segment, "SOCKS-3PK", "2");
        ((ItemSearchView) segment.findViewById(R.id.vItemSearchView)).setQuery("NO-SUCH-CODE", true);
        idle();
        // The unknown code adds no line: the list holds only the two counted items.
        assertEquals(2, laidOut(segment.findViewById(R.id.vRecyclerView)).getAdapter().getItemCount());

        shadowOf(segment).clickMenuItem(R.id.action_save);
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the save", () -> server.getSegments().size() == 1);
        idle();
        JsonObject saved = server.getSegments().get(0);
        assertEquals("Saved", saved.get("status").getAsString());
        JsonArray lines = saved.getAsJsonArray("segmentItems");
        assertEquals(2, lines.size());
        // An unrestricted line sends its number as count, while the restricted socks line sends
        // its number as quantity.
        assertEquals(3.0, lines.get(0).getAsJsonObject().get("count").getAsDouble(), 0);
        assertEquals("A1", lines.get(0).getAsJsonObject().get("storageCode").getAsString());
        assertEquals(2.0, lines.get(1).getAsJsonObject().get("quantity").getAsDouble(), 0);
        // The unknown code is saved separately as an invalid item.
        assertEquals("NO-SUCH-CODE", saved.getAsJsonArray("invalidItems").get(0).getAsJsonObject().get("itemCode").getAsString());
        // The detail text reads code, then the shelf name in brackets, then the restriction.
        assertEquals("SOCKS-3PK (Aisle A shelf 1) Restricted", detail(segment, 1));

        segment.findViewById(R.id.vBtnActions).performClick();
        segment.findViewById(R.id.vBtnCompleteSegment).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        awaitDialog("the confirm");
        assertEquals("Confirmed", server.getSegments().get(0).get("status").getAsString());
        // The invalid item list is kept on the confirmed segment.
        assertEquals("NO-SUCH-CODE", server.getSegments().get(0).getAsJsonArray("invalidItems").get(0).getAsJsonObject().get("itemCode").getAsString());
        press(AlertDialog.BUTTON_NEGATIVE);
        ((ViewPager) listing.findViewById(R.id.vViewPager)).setCurrentItem(1);
        idle();
        RecyclerView history = history(listing).getView().findViewById(R.id.vRecyclerView);
        // The history list loads asynchronously, so its single entry is awaited.
        TestSupport.waitFor("the history", () -> history.getAdapter().getItemCount() == 1);
        assertTrue(((TextView) laidOut(history).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vItemName)).getText().toString().contains("CONFIRMED"));
        laidOut(history).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The history entry reopens the segment from stored data, and the socks line is still
        // restricted.
        StockTakeSegmentActivity reopened = Robolectric.buildActivity(StockTakeSegmentActivity.class, shadowOf(listing).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("the segment", () -> laidOut(reopened.findViewById(R.id.vRecyclerView)).getAdapter().getItemCount() == 2);
        assertEquals("SOCKS-3PK (Aisle A shelf 1) Restricted", detail(reopened, 1));

        shadowOf(segment).clickMenuItem(R.id.action_print);
        press(AlertDialog.BUTTON_POSITIVE);
        // Printing writes the ticket to printer.txt in the app's files directory; each line reads
        // name x quantity, and the note line is empty because no note was entered.
        String printed = new String(Files.readAllBytes(new File(segment.getFilesDir(), "printer.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("White T-Shirt x 3.0") && printed.contains("Socks 3-pack x 2.0") && printed.contains("Note: \n"));

        segment.findViewById(R.id.vBtnActions).performClick();
        segment.findViewById(R.id.vBtnCancelSegment).performClick();
        // Cancelling asks for a confirmation first, and then for a remark, which is sent with the
        // cancel.
        press(AlertDialog.BUTTON_POSITIVE);
        ((TextView) latestDialog().findViewById(R.id.vCancelRemark)).setText("Recount aisle A");
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the cancel", () -> "Cancelled".equals(server.getSegments().get(0).get("status").getAsString()));
        assertEquals("Recount aisle A", server.getSegments().get(0).get("remark").getAsString());
    }
}
