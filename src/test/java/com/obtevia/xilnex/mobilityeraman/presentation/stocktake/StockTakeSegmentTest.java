/*
 * Tests stock take by segment started from the home menu, from creating a segment through counting
 * to submitting it to a StubServer. signInAs signs in, syncs the store and grants the camera
 * permission. createSegment goes from the menu through the create screen's remark and profile
 * steps to the scan screen, and savedSegment instead writes an empty segment straight into
 * SegmentStore and opens the scan screen on it. Reflection reaches the scanner's decode callback
 * and the private restriction menu, so scans and menu choices run the same code as real input. The
 * assertions read the scan screen's event bar and list and the segments the server recorded.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.stocktake;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.StockTakeSegmentActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.StockTakeSegmentCreateActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.StockTakeSegmentScanActivity;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import app.core.settings.Settings;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeSegment;
import io.realm.RealmList;
import stubserver.StubServer;

/**
 * Stock take by segment from the home menu: create a segment, count into it, submit it.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTakeSegmentTest {
    private StubServer server;
    /**
     * Returned by signInAs; also used to open SegmentStore and passed to TestSupport.clearStore
     * after each test.
     */
    private Settings session;

    @Before
    public void signIn() throws Exception {
        server = new StubServer().start();
        TestSupport.useServer(server);
    }

    private void signInAs(String username, String password) throws Exception {
        session = TestSupport.signIn(username, password);
        TestSupport.syncAll(session);
        // Granted so the camera action can open the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void clear() {
        TestSupport.clearStore(session);
        server.stop();
    }

    /** The event bar's text, while it shows. */
    private static String eventLog(StockTakeSegmentScanActivity scan) {
        TextView bar = scan.findViewById(R.id.vEventLogView);
        // A hidden bar reads as empty, so a test can check that a message has gone.
        return bar.getVisibility() == View.VISIBLE ? bar.getText().toString() : "";
    }

    private static void scan(StockTakeSegmentScanActivity activity, String code) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) activity.findViewById(R.id.vScannerView)).getBarcodeView();
        // The scanner's private callback field is set only once decoding has started, so the
        // camera action must run before this helper.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null));
        idle();
    }

    /** A tap on the restriction button's menu entry with this title. */
    private static void chooseRestriction(StockTakeSegmentScanActivity scan, String title) throws Exception {
        // The popup is never shown; the entry with the matching title is passed straight to
        // onMenuItemClick, and a missing title fails the test.
        Field field = StockTakeSegmentScanActivity.class.getDeclaredField("restrictionMenu");
        field.setAccessible(true);
        PopupMenu menu = (PopupMenu) field.get(scan);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                scan.onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no restriction " + title);
    }

    /** The home menu's stock take tab, its segment item, then the create button. */
    private StockTakeSegmentScanActivity createSegment() throws Exception {
        StockTakeSegmentActivity list = SegmentListingTest.openFromMenu(0, StockTakeSegmentActivity.class);
        // Before any segment exists, the list shows its error-retry view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.vErrorRetryView).getVisibility());
        list.findViewById(R.id.vCreateSegmentButton).performClick();
        StockTakeSegmentCreateActivity create = Robolectric.buildActivity(StockTakeSegmentCreateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Main Street", ((TextView) create.findViewById(R.id.vStockTakeOutlet)).getText().toString());
        ((EditText) create.findViewById(R.id.vSegmentSessionRemark)).setText(" aisle A ");
        create.findViewById(R.id.vBtnNext).performClick();
        idle();
        RecyclerView profiles = laidOut(create.findViewById(R.id.vRecyclerView));
        assertEquals(1, profiles.getAdapter().getItemCount());
        profiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        create.findViewById(R.id.vBtnCreate).performClick();
        assertTrue(create.isFinishing());
        StockTakeSegmentScanActivity scan = Robolectric.buildActivity(StockTakeSegmentScanActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        // The restriction menu fills once the custom fields have loaded; four entries mark that
        // point.
        TestSupport.waitFor("the custom fields", () -> ((PopupMenu) field(scan, "restrictionMenu")).getMenu().size() == 4);
        return scan;
    }

    /** An empty segment of this outlet saved on the device, and the scan screen opened on it. */
    private ActivityController<StockTakeSegmentScanActivity> savedSegment(String outletId, String outletName, String user) {
        SegmentStore store = new SegmentStore(session);
        // A segment with an empty item list, stamped now, for the given outlet and user, saved and
        // then closed before the screen opens it.
        StockTakeSegment segment = new StockTakeSegment(1, outletId, outletName, user, new Date(), null, new RealmList<>());
        store.save(segment);
        store.close();
        // The controller is returned so a test can recreate the screen.
        return Robolectric.buildActivity(StockTakeSegmentScanActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), StockTakeSegmentScanActivity.class)
                        .putExtra("sgmt.uid", segment.getUid())).setup();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field inherited from a
        // superclass is not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void countsASegmentFromTheHomeMenuAndSubmitsIt() throws Exception {
        signInAs("alice", "secret");
        StockTakeSegmentScanActivity scan = createSegment();

        // The shelf, typed as its code.
        scan.findViewById(R.id.vShelfInputView).performClick();
        ((EditText) latestDialog().findViewById(R.id.vShelfCode)).setText("A1");
        press(AlertDialog.BUTTON_POSITIVE);

        shadowOf(scan).clickMenuItem(R.id.action_useCamera);
        idle();
        // This barcode resolves to White T-Shirt, item 101 in the submitted lines.
        scan(scan, "9550000000011");
        assertEquals("White T-Shirt added.", eventLog(scan));

        chooseRestriction(scan, "Restricted");
        ((ItemSearchView) scan.findViewById(R.id.vItemSearchView)).setQuery("SOCKS-3PK", true);
        idle();
        assertEquals("Socks 3-pack added.", eventLog(scan));
        assertEquals(2, ((RecyclerView) scan.findViewById(R.id.vScannedItemsRecyclerView)).getAdapter().getItemCount());

        // Coffee is not in the ticked profile's Apparel category.
        ((ItemSearchView) scan.findViewById(R.id.vItemSearchView)).setQuery("COFFEE-BOX", true);
        idle();
        assertEquals("Coffee box of 10 is not in the segment's stock take profiles.", eventLog(scan));
        // Advancing the main looper by three seconds clears the event bar's message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", eventLog(scan));

        shadowOf(scan).clickMenuItem(R.id.action_submit);
        press(AlertDialog.BUTTON_POSITIVE);
        // A successful submit closes the scan screen.
        TestSupport.waitFor("the submit", scan::isFinishing);

        assertEquals(1, server.getSegments().size());
        JsonObject segment = server.getSegments().get(0);
        assertEquals("Main Street", segment.get("outlet").getAsString());
        assertEquals("aisle A", segment.get("remark").getAsString());
        assertEquals("Saved", segment.get("status").getAsString());
        JsonArray lines = segment.getAsJsonArray("segmentItems");
        assertEquals(2, lines.size());
        JsonObject shirt = lines.get(0).getAsJsonObject();
        assertEquals(101, shirt.get("itemId").getAsLong());
        assertEquals("A1", shirt.get("storageCode").getAsString());
        // The shirt was counted unrestricted, so it has a count of 1 and a quantity of 0; the
        // socks were counted under Restricted, so the two values are swapped.
        assertEquals(1.0, shirt.get("count").getAsDouble(), 0);
        assertEquals(0.0, shirt.get("quantity").getAsDouble(), 0);
        JsonObject socks = lines.get(1).getAsJsonObject();
        assertEquals(103, socks.get("itemId").getAsLong());
        assertEquals(1.0, socks.get("quantity").getAsDouble(), 0);
        assertEquals(0.0, socks.get("count").getAsDouble(), 0);

        // A new store is opened to read what the submit left behind on the device.
        SegmentStore store = new SegmentStore(session);
        assertEquals(0, store.getSegmentsByStatus(1).size());
        store.close();
    }

    @Test
    public void retriesAFailedSubmitWithTheSameRequestId() throws Exception {
        signInAs("alice", "secret");
        StockTakeSegmentScanActivity scan = createSegment();
        ((ItemSearchView) scan.findViewById(R.id.vItemSearchView)).setQuery("TSHIRT-WHT", true);
        idle();
        // The search here opens a dialog, which is accepted.
        press(AlertDialog.BUTTON_POSITIVE);

        // The stub answers the next segment post with HTTP 409, which brings up the retry dialog
        // after one command id has been recorded.
        server.failNextSegmentPost(409);
        shadowOf(scan).clickMenuItem(R.id.action_submit);
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the retry", () -> server.getSegmentCommandIds().size() == 1
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && latestDialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the submit", scan::isFinishing);
        assertEquals(1, server.getSegments().size());
        List<String> ids = server.getSegmentCommandIds();
        assertEquals(2, ids.size());
        // Both posts carry the same command id, and the server ends up holding a single segment.
        assertEquals(ids.get(0), ids.get(1));
    }

    @Test
    public void keepsTheSerialEntryThroughARotation() throws Exception {
        signInAs("alice", "secret");
        ActivityController<StockTakeSegmentScanActivity> screen = savedSegment("OUT1", "Main Street", "alice");
        screen.get().findViewById(R.id.vShelfInputView).performClick();
        ((EditText) latestDialog().findViewById(R.id.vShelfCode)).setText("A1");
        press(AlertDialog.BUTTON_POSITIVE);
        ((ItemSearchView) screen.get().findViewById(R.id.vItemSearchView)).setQuery("SN-0001", true);
        idle();
        // The phone's entry dialog is open, its serial filled in, when the screen turns.
        screen.recreate();
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Phone X added.", eventLog(screen.get()));
        assertEquals(1, ((RecyclerView) screen.get().findViewById(R.id.vScannedItemsRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void refusesASubmitWithoutThePermission() throws Exception {
        signInAs("ben", "pass2");
        // ben's segment for his own outlet is opened directly, and the submit is refused on the
        // device, so nothing is posted.
        StockTakeSegmentScanActivity scan = savedSegment("OUT2", "Harbour Mall", "ben").get();
        idle();

        shadowOf(scan).clickMenuItem(R.id.action_submit);
        idle();
        assertEquals("You are not allowed to do this.",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, server.getSegments().size());
    }
}
