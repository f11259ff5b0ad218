package com.obtevia.xilnex.mobilityeraman.receiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    private ReceivingSessionListActivity list;
    private final List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = new StubServer().start();
        TestSupport.useServer(server);
        session = TestSupport.signIn("alice", "secret");
        TestSupport.syncAll(session);
        list = openFromHome();
    }

    @After
    public void clear() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        ItemSearch store = new ItemSearch(session);
        store.getRealm().executeTransaction(realm -> realm.deleteAll());
        store.close();
        TestSupport.clearStore(session);
        server.stop();
    }

    @Test
    public void receivesAPurchaseOrderFromTheHomeMenuToACompletedReceivingOnTheServer() throws Exception {
        ReceivingSessionCreateByDocumentActivity create = startCreate(R.id.vBtnPurchaseOrder);
        addDocument(create, "5001");
        ReceivingSessionActivity receiving = createSession(create);

        // The T-shirt by camera scan, the coffee through the quantity editor.
        receiving.findViewById(R.id.vBtnScanBarcode).performClick();
        Intent scanRequest = shadowOf(receiving).getNextStartedActivityForResult().intent;
        assertTrue(scanRequest.getComponent().getClassName().endsWith("BarcodeScannerActivity"));
        shadowOf(receiving).receiveResult(scanRequest, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "9550000000011"));
        idle();
        shadowOf(receiving).clickMenuItem(R.id.action_enableQtyEditor);
        ((ItemSearchView) receiving.findViewById(R.id.vItemSearchView)).setQuery("COFFEE-SACHET", true);
        idle();
        ((QuantitySelectorView) latestDialog().findViewById(R.id.vQty)).setCurrentValue(5);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Map.of("TSHIRT-WHT  White T-Shirt", "Received 1", "COFFEE-SACHET  Coffee sachet", "Received 5"), rows(receiving));

        shadowOf(receiving).clickMenuItem(R.id.action_complete);
        TestSupport.waitFor("the completed receiving", () -> !server.getReceivings().isEmpty());
        JsonObject stored = server.getReceivings().get(0);
        assertEquals("COMPLETED", stored.get("status").getAsString());
        assertEquals("5001", stored.get("purchaseOrderIds").getAsString());
        assertEquals(Map.of("TSHIRT-WHT", 1.0, "COFFEE-SACHET", 5.0), quantities(stored));
        TestSupport.waitFor("the session marked completed", () -> "COMPLETED".equals(receiving.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void createsSessionsFromATransferNoteAndFromAQueueNumber() throws Exception {
        ReceivingSessionCreateByDocumentActivity create = startCreate(R.id.vBtnTransferNote);
        addDocument(create, "7001");
        ReceivingSession transfer = createSession(create).getSessionManager().getSession();
        assertEquals("Transfer Receive", ReceivingSession.getTypeName(transfer.getType()));
        ReceivingBatch shipped = transfer.getOrCreateItemsList().get(0);
        assertEquals(4, shipped.getExpectedQuantity(), 0);
        assertEquals(10.0, shipped.getCost(), 0);

        create = startCreate(R.id.vBtnQueueNumber);
        addDocument(create, "900");
        ReceivingSession queued = createSession(create).getSessionManager().getSession();
        assertEquals("5001", queued.getSourceIds());
        assertEquals(2, queued.getOrCreateItemsList().size());
    }

    @Test
    public void refusesAPurchaseOrderOfAnotherLocation() throws Exception {
        ReceivingSessionCreateByDocumentActivity create = startCreate(R.id.vBtnPurchaseOrder);
        ((EditText) create.findViewById(R.id.vInputReferNo)).setText("5002");
        create.findViewById(R.id.vBtnAdd).performClick();
        TestSupport.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Purchase Order '5002' not found", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, ((RecyclerView) create.findViewById(R.id.vRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void directReceiveAddsABatchItemWithItsExpiry() throws Exception {
        ReceivingSessionCreateByDocumentActivity create = startCreate(R.id.vBtnDirectReceive);
        ReceivingSessionActivity receiving = createSession(create);

        ((ItemSearchView) receiving.findViewById(R.id.vItemSearchView)).setQuery("MILK-1L", true);
        idle();
        AlertDialog entry = latestDialog();
        List<EditText> fields = new java.util.ArrayList<>();
        collectFields(entry.getWindow().getDecorView(), fields);
        fields.get(0).setText("B-42");
        fields.get(1).setText("2030-06-30");
        fields.get(2).setText("3");
        press(AlertDialog.BUTTON_POSITIVE);

        ReceivingBatch batch = receiving.getSessionManager().getSession().getOrCreateItemsList().get(0);
        ReceivingItem item = batch.getItems().get(0);
        assertEquals(107, batch.getItemId());
        assertEquals("B-42", item.getBatchNo());
        assertEquals("2030-06-30", util.DateUtils.format(item.getBatchExpiry()));
        assertEquals(3, item.getQuantity(), 0);

        // The row opens the item's batches; the batch opens in the item editor, which changes it.
        laidOut(receiving.findViewById(R.id.vItemsRecyclerView)).getChildAt(0).performClick();
        ReceivingSessionItemViewActivity itemView = Robolectric.buildActivity(ReceivingSessionItemViewActivity.class,
                shadowOf(receiving).getNextStartedActivity()).setup().get();
        laidOut(itemView.findViewById(R.id.vItemsRecyclerView)).getChildAt(0).performClick();
        idle();
        ((QuantitySelectorView) latestDialog().findViewById(R.id.vQty)).setCurrentValue(4);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, item.getQuantity(), 0);
        assertEquals("B-42", item.getBatchNo());
    }

    private static void collectFields(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectFields(((android.view.ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** Home menu, stock-movement tab, its Receiving item. */
    private ReceivingSessionListActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(1);
        idle();
        View page = home.getSupportFragmentManager().getFragments().get(1).getView();
        laidOut(page.findViewById(R.id.home_selections)).findViewHolderForAdapterPosition(1).itemView.performClick();
        return Robolectric.buildActivity(ReceivingSessionListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private Intent createRequest;

    private ReceivingSessionCreateByDocumentActivity startCreate(int button) {
        list.findViewById(button).performClick();
        createRequest = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ReceivingSessionCreateByDocumentActivity.class, createRequest).setup().get();
    }

    private static void addDocument(ReceivingSessionCreateByDocumentActivity create, String id) throws Exception {
        ((EditText) create.findViewById(R.id.vInputReferNo)).setText(id);
        create.findViewById(R.id.vBtnAdd).performClick();
        RecyclerView documents = create.findViewById(R.id.vRecyclerView);
        TestSupport.waitFor("the document", () -> documents.getAdapter().getItemCount() == 1);
    }

    /** Create, and the session it returns opened from the list. */
    private ReceivingSessionActivity createSession(ReceivingSessionCreateByDocumentActivity create) {
        create.findViewById(R.id.vBtnCreate).performClick();
        assertTrue(create.isFinishing());
        shadowOf(list).receiveResult(createRequest, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        Intent started = shadowOf(list).getNextStartedActivity();
        while (!started.getComponent().getClassName().equals(ReceivingSessionActivity.class.getName())) {
            started = shadowOf(list).getNextStartedActivity();
        }
        ActivityController<ReceivingSessionActivity> controller = Robolectric.buildActivity(ReceivingSessionActivity.class, started).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Each row of the session's item list: its item and what was received. */
    private static Map<String, String> rows(Activity receiving) {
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
            quantities.merge(e.getAsJsonObject().get("sku").getAsString(), e.getAsJsonObject().get("quantity").getAsDouble(), Double::sum);
        }
        return quantities;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }
}
