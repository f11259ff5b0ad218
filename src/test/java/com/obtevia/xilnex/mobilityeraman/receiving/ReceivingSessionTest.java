/*
 * Robolectric tests for receiving goods by document, from the home menu's list through session
 * creation, scanning and counting, to Complete, the receiving the server stored, and its report.
 * Each test starts in @Before signed in as carol with the list open. startCreate must come before
 * createSession, because createSession answers the request intent startCreate saved in
 * createRequest. Activities built later go into opened so @After can pause, stop and destroy them
 * before clearing the ItemSearch realm and the store and stopping the server. Helpers read what
 * the screens show (rows, reportItems, text) and what the server stored (quantities, complete).
 */
package com.obtevia.xilnex.mobilityeraman.receiving;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.HomeActivity;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.receiving.presentation.view.activity.ReceivingReportActivity;
import com.obtevia.xilnex.module.receiving.presentation.view.activity.ReceivingSessionActivity;
import com.obtevia.xilnex.module.receiving.presentation.view.activity.ReceivingSessionCreateByDocumentActivity;
import com.obtevia.xilnex.module.receiving.presentation.view.activity.ReceivingSessionItemViewActivity;
import com.obtevia.xilnex.module.receiving.presentation.view.activity.ReceivingSessionListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.module.print.engine.PrintManager;
import app.core.settings.Settings;
import receiving.session.ItemSearch;
import receiving.session.ReceivingBatch;
import receiving.session.ReceivingItem;
import receiving.session.ReceivingSession;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReceivingSessionTest {
    private StubServer server;
    private Settings session;
    private ActivityController<ReceivingSessionListActivity> listController;
    private ReceivingSessionListActivity list;
    /**
     * Controllers built by helpers, kept for teardown; the list's controller is held apart because
     * tests pause and resume it.
     */
    private final List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = new StubServer().start();
        TestSupport.useServer(server);
        // carol is the user of every test; only one test signs in as another user, after its
        // session exists.
        session = TestSupport.signIn("carol", "pass3");
        TestSupport.syncAll(session);
        // The list is opened through the home menu, the path a user takes.
        listController = openFromHome();
        list = listController.get();
    }

    @After
    public void clear() {
        for (ActivityController<?> controller : opened) {
            // Shuts each opened activity down in lifecycle order before the stores they use are
            // cleared.
            controller.pause().stop().destroy();
        }
        ItemSearch store = new ItemSearch(session);
        // Deletes every object in the realm that ItemSearch opens for this session in one
        // transaction, then closes it.
        store.getRealm().executeTransaction(realm -> realm.deleteAll());
        store.close();
        TestSupport.clearStore(session);
        server.stop();
    }

    /**
     * From the list, a session of purchase order 5001: the T-shirt by camera scan, five coffee
     * sachets through the quantity editor, then Complete; returns what the server stored.
     */
    private JsonObject completePurchaseOrder() throws Exception {
        ReceivingSessionCreateByDocumentActivity create = startCreate(R.id.vBtnPurchaseOrder);
        addDocument(create, "5001");
        ReceivingSessionActivity receiving = createSession(create);

        receiving.findViewById(R.id.vBtnScanBarcode).performClick();
        Intent scanRequest = shadowOf(receiving).getNextStartedActivityForResult().intent;
        assertTrue(scanRequest.getComponent().getClassName().endsWith("BarcodeScannerActivity"));
        // Barcode 9550000000011 resolves to the white T-shirt, received once, as the rows below
        // show.
        shadowOf(receiving).receiveResult(scanRequest, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "9550000000011"));
        idle();
        // With the quantity editor on, the coffee search opens a dialog where 5 is set.
        shadowOf(receiving).clickMenuItem(R.id.action_enableQtyEditor);
        ((ItemSearchView) receiving.findViewById(R.id.vItemSearchView)).setQuery("COFFEE-SACHET", true);
        idle();
        ((QuantitySelectorView) latestDialog().findViewById(R.id.vQty)).setCurrentValue(5);
        press(AlertDialog.BUTTON_POSITIVE);
        // Each row pairs code and name with received against ordered: 1 of 10 T-shirts and 5 of 20
        // sachets of order 5001.
        assertEquals(Map.of("TSHIRT-WHT  White T-Shirt", "Received 1 of 10", "COFFEE-SACHET  Coffee sachet", "Received 5 of 20"), rows(receiving));

        // A long-press edit of the T-shirt's line keeps the order's line and its expected quantity.
        RecyclerView itemRows = laidOut(receiving.findViewById(R.id.vItemsRecyclerView));
        // rowOf finds the T-shirt among the laid-out rows instead of assuming its position.
        itemRows.getChildAt(rowOf(itemRows, "TSHIRT-WHT  White T-Shirt")).performLongClick();
        idle();
        ((QuantitySelectorView) latestDialog().findViewById(R.id.vQty)).setCurrentValue(2);
        press(AlertDialog.BUTTON_POSITIVE);
        // The session's line for item 101 after the edit: still expecting 10, now holding the 2
        // set in the editor instead of 1.
        ReceivingBatch shirts = receiving.getSessionManager().getSession().getOrCreateItemsList().where().equalTo("itemId", 101L).findFirst();
        assertEquals(10, shirts.getExpectedQuantity(), 0);
        assertEquals(2, shirts.getReceivedQuantity(), 0);

        return complete(receiving);
    }

    /** Complete, and the receiving the server stored for the session. */
    private JsonObject complete(ReceivingSessionActivity receiving) throws Exception {
        shadowOf(receiving).clickMenuItem(R.id.action_complete);
        // The session key links the local session to the receiving the stub stored.
        String key = receiving.getSessionManager().getSession().getSessionUidCopy();
        // The action bar subtitle turning COMPLETED marks the end of completion.
        TestSupport.waitFor("the session marked completed", () -> "COMPLETED".equals(receiving.getSupportActionBar().getSubtitle()));
        // Other receivings, such as the stub's seeded one, are skipped by matching sessionKey; no
        // match fails with an AssertionError.
        for (JsonObject stored : server.getReceivings()) {
            if (key.equals(stored.get("sessionKey").getAsString())) {
                return stored;
            }
        }
        throw new AssertionError("no receiving on the server");
    }

    @Test
    public void receivesAPurchaseOrderFromTheHomeMenuToACompletedReceivingOnTheServer() throws Exception {
        JsonObject stored = completePurchaseOrder();
        assertEquals("COMPLETED", stored.get("status").getAsString());
        // purchaseOrderIds holds the order number as a string.
        assertEquals("5001", stored.get("purchaseOrderIds").getAsString());
        // quantities sums lines by sku: 2 shirts after the long-press edit, 5 sachets.
        assertEquals(Map.of("TSHIRT-WHT", 2.0, "COFFEE-SACHET", 5.0), quantities(stored));
        // Each line is received at the order's cost (T-shirt 10, not its base price 25).
        assertTrue(stored.toString(), stored.toString().contains("\"sku\":\"TSHIRT-WHT\",\"description\":\"White T-Shirt\",\"type\":\"NORMAL\",\"unitSize\":1.0,\"cost\":10.0"));
        assertTrue(stored.toString(), stored.toString().contains("\"sku\":\"COFFEE-SACHET\",\"description\":\"Coffee sachet\",\"type\":\"NORMAL\",\"unitSize\":1.0,\"cost\":1.5"));
    }

    @Test
    public void theItemEditorOfAnOrderLineShowsItsExpectedQuantityOnlyToAUserWhoMaySeeIt() throws Exception {
        ReceivingSessionCreateByDocumentActivity create = startCreate(R.id.vBtnPurchaseOrder);
        addDocument(create, "5001");
        ReceivingSessionActivity receiving = createSession(create);
        ((ItemSearchView) receiving.findViewById(R.id.vItemSearchView)).setQuery("TSHIRT-WHT", true);
        idle();
        laidOut(receiving.findViewById(R.id.vItemsRecyclerView)).getChildAt(0).performClick();
        Intent itemView = shadowOf(receiving).getNextStartedActivity();
        // carol sees the ordered 10 in the editor.
        assertEquals("Expected Qty : 10", editorOf(itemView));

        // Alice lacks AllowToViewExpectedReceiveQuantity.
        TestSupport.signIn("alice", "secret");
        // Reopened from the same intent after alice signs in, so only the user differs; the
        // settings that sign-in returned are not kept.
        assertEquals("Expected Qty : 0", editorOf(itemView));
    }

    /** The item view's first row opened in the item editor: its expected quantity line. */
    private String editorOf(Intent itemView) {
        // Each call builds a new item view activity from the same intent and keeps its controller
        // for teardown.
        ActivityController<ReceivingSessionItemViewActivity> controller = Robolectric.buildActivity(ReceivingSessionItemViewActivity.class, itemView).setup();
        opened.add(controller);
        laidOut(controller.get().findViewById(R.id.vItemsRecyclerView)).getChildAt(0).performClick();
        idle();
        return ((TextView) latestDialog().findViewById(R.id.vExpectedQtyInfo)).getText().toString();
    }

    @Test
    public void createsSessionsFromATransferNoteAndFromAQueueNumber() throws Exception {
        // Transfer note 7001 gives a Transfer Receive session whose first line expects 4 at cost
        // 10.
        ReceivingSessionCreateByDocumentActivity create = startCreate(R.id.vBtnTransferNote);
        addDocument(create, "7001");
        ReceivingSession transfer = createSession(create).getSessionManager().getSession();
        assertEquals("Transfer Receive", ReceivingSession.getTypeName(transfer.getType()));
        ReceivingBatch shipped = transfer.getOrCreateItemsList().get(0);
        assertEquals(4, shipped.getExpectedQuantity(), 0);
        assertEquals(10.0, shipped.getCost(), 0);

        // A second startCreate replaces createRequest, so the next createSession answers this new
        // request.
        create = startCreate(R.id.vBtnQueueNumber);
        // Queue number 900 leads to purchase order 5001 with its 2 lines.
        addDocument(create, "900");
        ReceivingSession queued = createSession(create).getSessionManager().getSession();
        assertEquals("5001", queued.getSourceIds());
        assertEquals(2, queued.getOrCreateItemsList().size());
    }

    @Test
    public void opensACompletedReceivingsReportFromTheListAndPrintsItWithCosts() throws Exception {
        JsonObject stored = completePurchaseOrder();
        // Pausing and resuming the list brings in the completed session and the server's
        // receivings.
        listController.pause().resume();
        RecyclerView rows = list.findViewById(R.id.vRecyclerView);
        // The session on this device, then the server's seeded receiving and this one.
        TestSupport.waitFor("the server's receivings", () -> rows.getAdapter().getItemCount() == 3);
        // Row 2 is this test's receiving on the server.
        ReceivingReportActivity report = openReport(2);
        TestSupport.waitFor("the purchase order numbers", () -> "PO-5001".equals(text(report, R.id.vRefPONo)));
        // The report shows the number the server assigned, after a # sign.
        assertEquals("# " + stored.get("no").getAsString(), text(report, R.id.vId));
        assertEquals("COMPLETED", text(report, R.id.vStatus));
        assertEquals("Carol Lim", text(report, R.id.vReceiveBy));
        // Quantities 2 and 5 total 7.00.
        assertEquals(Map.of("White T-Shirt", "2.00", "Coffee sachet", "5.00", "Total", "7.00"), reportItems(report));

        // Printing with the cost checkbox checked is expected to carry showCost: true and each
        // line's cost.
        shadowOf(report).clickMenuItem(R.id.action_print);
        ((CheckBox) latestDialog().findViewById(R.id.vCheckBox)).setChecked(true);
        press(AlertDialog.BUTTON_POSITIVE);
        // Reads, as UTF-8 text, the file the print manager's printer wrote.
        String printed = new String(Files.readAllBytes(PrintManager.getInstance().getPrinter().getOutput().toPath()), StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("no: " + stored.get("no").getAsString()));
        assertTrue(printed, printed.contains("showCost: true"));
        assertTrue(printed, printed.contains("name: Mobility Retail Sdn Bhd"));
        for (JsonElement e : stored.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            double cost = item.get("cost").getAsDouble();
            assertTrue(printed, printed.contains("items: sku=" + item.get("sku").getAsString() + ", description=" + item.get("description").getAsString()));
            // Each line's total is cost times quantity in Java double text, e.g. 10.0 × 2.0 gives
            // total=20.0 and 1.5 × 5.0 gives total=7.5.
            assertTrue(printed, printed.contains("cost=" + cost + ", total=" + cost * item.get("quantity").getAsDouble()));
        }
    }

    @Test
    public void aReportThatFailsToLoadOffersRetryAndRetryLoadsIt() throws Exception {
        RecyclerView rows = list.findViewById(R.id.vRecyclerView);
        // Before any session here, the list shows only the server's seeded receiving.
        TestSupport.waitFor("the server's receivings", () -> rows.getAdapter().getItemCount() == 1);
        // Only the next receiving fetch fails, so the report's first load errors and the retry
        // succeeds.
        server.failNextReceivingFetch();
        ReceivingReportActivity report = openReport(0);
        TestSupport.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The id view stays empty until a load succeeds.
        assertEquals("", text(report, R.id.vId));
        // The error dialog's positive button retries the load.
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the report", () -> "# RCV00100".equals(text(report, R.id.vId)));
        assertEquals(Map.of("Fresh milk 1L", "12.00", "Total", "12.00"), reportItems(report));
    }

    private ReceivingReportActivity openReport(int row) {
        // The row is clicked through its view holder, and the report is built from the intent the
        // list started, its controller kept for teardown.
        laidOut(list.findViewById(R.id.vRecyclerView)).findViewHolderForAdapterPosition(row).itemView.performClick();
        ActivityController<ReceivingReportActivity> controller = Robolectric.buildActivity(ReceivingReportActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The report's item rows: each description with its quantity. */
    private static Map<String, String> reportItems(Activity report) {
        // Only LinearLayout children are item rows; in each, child 0 is the description and child
        // 2 the quantity. A repeated description keeps only its last quantity, and the HashMap
        // keeps no order.
        android.view.ViewGroup container = report.findViewById(R.id.vItemContainer);
        Map<String, String> items = new HashMap<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof android.widget.LinearLayout) {
                android.view.ViewGroup row = (android.view.ViewGroup) container.getChildAt(i);
                items.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(2)).getText().toString());
            }
        }
        return items;
    }

    @Test
    public void findsAPurchaseOrderByTheVendorsPoNumber() throws Exception {
        ReceivingSessionCreateByDocumentActivity create = startCreate(R.id.vBtnPurchaseOrder);
        ((EditText) create.findViewById(R.id.vInputReferencePONo)).setText("VPO-88");
        // The search uses the vendor's PO number typed into the reference field, not the document
        // number field that addDocument fills.
        create.findViewById(R.id.vBtnSearch).performClick();
        // The search answers with a list dialog of matching orders, and the wait requires exactly
        // one.
        TestSupport.waitFor("the orders found", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && latestDialog().getListView() != null && latestDialog().getListView().getCount() == 1);
        shadowOf(latestDialog().getListView()).performItemClick(0);
        idle();
        assertEquals(1, ((RecyclerView) create.findViewById(R.id.vRecyclerView)).getAdapter().getItemCount());
        ReceivingSession session = createSession(create).getSessionManager().getSession();
        // VPO-88 leads to order 5001 from Acme Supplies.
        assertEquals("5001", session.getSourceIds());
        assertEquals("Acme Supplies", session.getSupplierName());
    }

    @Test
    public void refusesAPurchaseOrderOfAnotherLocation() throws Exception {
        ReceivingSessionCreateByDocumentActivity create = startCreate(R.id.vBtnPurchaseOrder);
        ((EditText) create.findViewById(R.id.vInputReferNo)).setText("5002");
        // 5002 belongs to another location, so it is reported as not found and no document is
        // added.
        create.findViewById(R.id.vBtnAdd).performClick();
        TestSupport.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Purchase Order '5002' not found", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, ((RecyclerView) create.findViewById(R.id.vRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void directReceiveTakesABatchItemThenAScanAPickedItemAndASerialAndCompletes() throws Exception {
        ReceivingSessionCreateByDocumentActivity create = startCreate(R.id.vBtnDirectReceive);
        ReceivingSessionActivity receiving = createSession(create);

        ((ItemSearchView) receiving.findViewById(R.id.vItemSearchView)).setQuery("MILK-1L", true);
        idle();
        AlertDialog entry = latestDialog();
        List<EditText> fields = new java.util.ArrayList<>();
        // The batch entry dialog's text fields in order: batch number, expiry, quantity.
        collectFields(entry.getWindow().getDecorView(), fields);
        fields.get(0).setText("B-42");
        fields.get(1).setText("2030-06-30");
        // The decimal keypad lets a lone point through; it is refused as no quantity.
        fields.get(2).setText(".");
        press(AlertDialog.BUTTON_POSITIVE);
        // A lone point leaves the dialog open.
        assertTrue(entry.isShowing());
        fields.get(2).setText("3");
        press(AlertDialog.BUTTON_POSITIVE);

        ReceivingBatch batch = receiving.getSessionManager().getSession().getOrCreateItemsList().get(0);
        ReceivingItem item = batch.getItems().get(0);
        // Item 107 is the milk; its batch holds one item with batch B-42, expiry 2030-06-30 and
        // quantity 3.
        assertEquals(107, batch.getItemId());
        assertEquals("B-42", item.getBatchNo());
        assertEquals("2030-06-30", util.DateUtils.format(item.getBatchExpiry()));
        assertEquals(3, item.getQuantity(), 0);

        // The row opens the item's batches; the batch opens in the item editor, which changes it.
        laidOut(receiving.findViewById(R.id.vItemsRecyclerView)).getChildAt(0).performClick();
        ReceivingSessionItemViewActivity itemView = Robolectric.buildActivity(ReceivingSessionItemViewActivity.class,
                shadowOf(receiving).getNextStartedActivity()).setup().get();
        // The item view's first row is the B-42 batch; setting 4 changes that same item, which
        // keeps its batch number.
        laidOut(itemView.findViewById(R.id.vItemsRecyclerView)).getChildAt(0).performClick();
        idle();
        ((QuantitySelectorView) latestDialog().findViewById(R.id.vQty)).setCurrentValue(4);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, item.getQuantity(), 0);
        assertEquals("B-42", item.getBatchNo());

        // Then in a row: a scan, the quick item picker and a serial item, and Complete.
        receiving.findViewById(R.id.vBtnScanBarcode).performClick();
        Intent scanRequest = shadowOf(receiving).getNextStartedActivityForResult().intent;
        // The same barcode as in completePurchaseOrder adds one white T-shirt.
        shadowOf(receiving).receiveResult(scanRequest, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "9550000000011"));
        idle();
        receiving.findViewById(R.id.vBtnQuickItem).performClick();
        idle();
        // The picker adds lines as they are, so it lists no serial (Phone X) or batch (milk) item.
        android.widget.ListAdapter picked = latestDialog().getListView().getAdapter();
        for (int i = 0; i < picked.getCount(); i++) {
            assertTrue(picked.getItem(i).toString(), !picked.getItem(i).toString().matches("(PHONE-X|MILK-1L) .*"));
        }
        // Picker entry 2 is added at 1, the SOCKS-3PK in the final quantities.
        shadowOf(latestDialog().getListView()).performItemClick(2);
        press(AlertDialog.BUTTON_POSITIVE);
        ((ItemSearchView) receiving.findViewById(R.id.vItemSearchView)).setQuery("PHONE-X", true);
        idle();
        fields.clear();
        collectFields(latestDialog().getWindow().getDecorView(), fields);
        // The serial goes out as the line's lotNo.
        fields.get(0).setText("SN-9001");
        press(AlertDialog.BUTTON_POSITIVE);
        JsonObject stored = complete(receiving);
        // Milk shows the edited 4, and each of the other three items 1.
        assertEquals(Map.of("MILK-1L", 4.0, "TSHIRT-WHT", 1.0, "SOCKS-3PK", 1.0, "PHONE-X", 1.0), quantities(stored));
        assertTrue(stored.toString(), stored.toString().contains("\"lotNo\":\"SN-9001\""));
    }

    /** Home menu, stock-movement tab, its Receiving by document item. */
    private ActivityController<ReceivingSessionListActivity> openFromHome() {
        // Page 1 of the home pager is the stock-movement tab; its fragment is the second in the
        // fragment manager, and position 1 of its menu is Receiving by document.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(1);
        idle();
        View page = home.getSupportFragmentManager().getFragments().get(1).getView();
        View item = laidOut(page.findViewById(R.id.home_selections)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Receiving by document", ((TextView) item.findViewById(R.id.vMenuItemName)).getText().toString());
        item.performClick();
        // The controller is returned so tests can pause and resume the list.
        return Robolectric.buildActivity(ReceivingSessionListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /**
     * Set by startCreate and read by createSession, which hands the create screen's result back
     * against this request.
     */
    private Intent createRequest;

    private ReceivingSessionCreateByDocumentActivity startCreate(int button) {
        list.findViewById(button).performClick();
        // The list starts the create screen for a result.
        createRequest = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ReceivingSessionCreateByDocumentActivity.class, createRequest).setup().get();
    }

    /**
     * Enters the document number, adds it and waits for the list to hold exactly one document, so
     * it fits only a create screen with no documents yet.
     */
    private static void addDocument(ReceivingSessionCreateByDocumentActivity create, String id) throws Exception {
        ((EditText) create.findViewById(R.id.vInputReferNo)).setText(id);
        create.findViewById(R.id.vBtnAdd).performClick();
        RecyclerView documents = create.findViewById(R.id.vRecyclerView);
        TestSupport.waitFor("the document", () -> documents.getAdapter().getItemCount() == 1);
    }

    /** Create, and the session it returns opened from the list. */
    private ReceivingSessionActivity createSession(ReceivingSessionCreateByDocumentActivity create) {
        create.findViewById(R.id.vBtnCreate).performClick();
        // Create finishes the create screen with a result instead of opening the session itself.
        assertTrue(create.isFinishing());
        shadowOf(list).receiveResult(createRequest, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        Intent started = shadowOf(list).getNextStartedActivity();
        // Started intents of other activities are skipped until the session screen's; an empty
        // queue returns null, which ends the loop with an exception.
        while (!started.getComponent().getClassName().equals(ReceivingSessionActivity.class.getName())) {
            started = shadowOf(list).getNextStartedActivity();
        }
        ActivityController<ReceivingSessionActivity> controller = Robolectric.buildActivity(ReceivingSessionActivity.class, started).setup();
        opened.add(controller);
        return controller.get();
    }

    private static int rowOf(RecyclerView rows, String title) {
        // Counts laid-out children until one's text1 equals the title; with no match it runs past
        // the last child, where getChildAt returns null.
        int i = 0;
        while (!title.equals(((TextView) rows.getChildAt(i).findViewById(android.R.id.text1)).getText().toString())) {
            i++;
        }
        return i;
    }

    /** Each row of the session's item list: its item and what was received. */
    private static Map<String, String> rows(Activity receiving) {
        // Only laid-out rows are read, each text1 mapped to its text2.
        RecyclerView rows = laidOut(receiving.findViewById(R.id.vItemsRecyclerView));
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.put(((TextView) row.findViewById(android.R.id.text1)).getText().toString(),
                    ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        }
        return shown;
    }

    private static Map<String, Double> quantities(JsonObject receiving) {
        Map<String, Double> quantities = new HashMap<>();
        for (JsonElement e : receiving.getAsJsonArray("items")) {
            // merge with Double::sum adds lines of the same sku, so two lines of 1.0 for one sku
            // read as 2.0.
            quantities.merge(e.getAsJsonObject().get("sku").getAsString(), e.getAsJsonObject().get("quantity").getAsDouble(), Double::sum);
        }
        return quantities;
    }

}
