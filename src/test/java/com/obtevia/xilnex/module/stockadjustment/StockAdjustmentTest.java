/*
 * Robolectric tests that drive the stock and wastage adjustment screens end to end against a stub
 * server, then check either the adjustment the server stored or the screen's own line list. Each
 * test starts a fresh server and signs in. It adds a recipe item and a locked stock row before
 * syncing, and opens the screen from the home menu or by an adjustment id. Input reaches the
 * screen through scans, searches, dialog buttons and quantity selectors, with the main looper
 * idled after each step so the screen's work is done before the next check. Some helpers reach
 * private fields by reflection: the barcode callback, the date picker's selector and the settings'
 * permission list.
 */
package com.obtevia.xilnex.module.stockadjustment;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.stockadjustment.dialog.StockAdjustmentItemDialog;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.menu.MenuRegistry;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.HomeActivity;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.stockadjustment.presentation.view.activity.StockAdjustmentMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * Stock and wastage adjustments from the home menu, signed in as alice with the catalogue synced.
 */
@RunWith(RobolectricTestRunner.class)
public class StockAdjustmentTest {
    /**
     * Started in signIn and stopped in clear, so no test sees another's adjustments. Tests read
     * what the screen saved from its adjustments store.
     */
    private StubServer server;
    /**
     * The signed-in settings returned by signIn. They are used to sync and then to clear the app's
     * store after each test.
     */
    private Settings session;

    @Before
    public void signIn() throws Exception {
        server = new StubServer().start();
        TestSupport.useServer(server);
        session = TestSupport.signIn("alice", "secret");
        // These rows are put before syncAll so that the sync brings them into the app's store. The
        // recipe item and the locked stock are what the wastage test searches for.
        server.putSyncRow("sync.scope.item", JsonParser.parseString(
                "{\"id\": 107, \"code\": \"LATTE\", \"name\": \"Latte\", \"stockTypeName\": \"Recipe\"}").getAsJsonObject(), "id");
        // The socks' stock at the outlet is locked, as during a count.
        server.putSyncRow("sync.scope.stock.global", JsonParser.parseString(
                "{\"id\": 3, \"itemId\": 103, \"outletId\": \"OUT1\", \"onHandQuantity\": 6, \"locked\": true}").getAsJsonObject(), "id");
        TestSupport.syncAll(session);
        // The screen holds a barcode scanner view (see scan), so the camera permission is granted
        // up front on Robolectric's shadow of the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void clear() {
        // The store is cleared while the session is still valid, before the server goes away.
        TestSupport.clearStore(session);
        server.stop();
    }

    @Test
    public void adjustsTwoItemsThenSavesAndCompletesThem() throws Exception {
        // Place 0 of the Adjustment page is the stock adjustment; place 1 is the wastage
        // adjustment.
        StockAdjustmentMainActivity screen = openFromHome(0);

        // A scanned item opens the item dialog on the outlet's stock; its on-hand goes down by 4.
        scan(screen, "9550000000011");
        StockAdjustmentItemDialog editor = itemDialog(screen);
        assertEquals("16", ((EditText) editor.getDialog().findViewById(R.id.vCurrentOnHandField)).getText().toString());
        assertEquals(0, quantity(editor, R.id.vQtyAdjustAvailable).getCurrentValue(), 0);
        quantity(editor, R.id.vQtyAdjustOnHand).setCurrentValue(4);
        quantity(editor, R.id.vQtyAdjustRestricted).setCurrentValue(1);
        ((EditText) editor.getDialog().findViewById(R.id.vItemRemarkField)).setText("Torn at the seam");
        // Advancing the main looper's clock by three seconds gets past the dialog's two-second
        // click guard, so the adjust-type button reacts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        editor.getDialog().findViewById(R.id.vBtnAdjustType).performClick();
        idle();
        // Picks position 1 of the adjust-type list; the view argument may be null because only
        // position and id are used here.
        latestDialog().getListView().performItemClick(null, 1, 1);
        add(editor);

        // The coffee sachets are kept by batch: the dialog takes the batch number and its expiry.
        search(screen, "COFFEE-SACHET");
        editor = itemDialog(screen);
        ((EditText) editor.getDialog().findViewById(R.id.vBatchNoField)).setText("B2026-01");
        // The dialog takes no click within two seconds of the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        editor.getDialog().findViewById(R.id.vBtnBatchExpiry).performClick();
        idle();
        pickDate(editor, 1806451200000L);
        quantity(editor, R.id.vQtyAdjustOnHand).setCurrentValue(5);
        add(editor);
        // One line for each of the two items added.
        assertEquals(2, lines(screen));

        shadowOf(screen).clickMenuItem(R.id.action_save);
        // Confirms the save prompt.
        press(AlertDialog.BUTTON_POSITIVE);
        // Saved once the screen has the reply, which keeps the adjustment's id.
        TestSupport.waitFor("the save", () -> server.adjustments.all().size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        // Lets the main looper finish handling the reply before the screen is opened again.
        idle();

        // Opened again, the screen offers to continue the saved adjustment.
        screen = openFromHome(0);
        press(AlertDialog.BUTTON_POSITIVE);
        // A final copy for the lambda below, since screen is reassigned above.
        StockAdjustmentMainActivity continued = screen;
        TestSupport.waitFor("the saved adjustment", () -> lines(continued) == 2);
        // One more edit before completing: the coffee's on-hand change becomes 6.
        ((QuantitySelectorView) laidOut(screen.findViewById(R.id.vItemsRecyclerView)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.vQuantitySelectorOnHand)).setCurrentValue(6);

        screen.findViewById(R.id.vBtnFinalAction).performClick();
        // The complete button is used after the final-action button, then its confirmation is
        // accepted.
        screen.findViewById(R.id.vBtnComplete).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the completion", () -> "CONFIRMED".equals(server.adjustments.all().get(0).get("status").getAsString()));

        JsonArray items = server.adjustments.all().get(0).getAsJsonArray("items");
        assertEquals(2, items.size());
        JsonObject shirt = line(items, 101);
        // The 4 and 1 entered on the scanned item reach the server negated (−4 on-hand, −1
        // restricted). The coffee's later 6 stays positive.
        assertEquals(-4.0, shirt.get("onHandQuantity").getAsDouble(), 0);
        assertEquals(0, shirt.get("availableQuantity").getAsDouble(), 0);
        assertEquals(-1.0, shirt.get("restrictedQuantity").getAsDouble(), 0);
        assertEquals("Torn at the seam", shirt.get("remark").getAsString());
        // Worked number: 12 + 3 + 1 = 16, the same current on-hand the dialog showed when the item
        // was scanned.
        assertEquals(12 + 3 + 1, shirt.get("actualOnHand").getAsDouble(), 0);
        JsonObject coffee = line(items, 105);
        assertEquals("B2026-01", coffee.get("batchNumber").getAsString());
        assertEquals(6.0, coffee.get("onHandQuantity").getAsDouble(), 0);
        assertEquals(0, coffee.get("availableQuantity").getAsDouble(), 0);
        assertEquals(40.0, coffee.get("actualOnHand").getAsDouble(), 0);
    }

    @Test
    public void completingAStockAdjustmentNeedsTheConfirmRight() throws Exception {
        // Removes the confirm right from the saved settings before the screen opens.
        grant("AllowToConfirmStockadjustment", false);
        StockAdjustmentMainActivity screen = openFromHome(0);
        screen.findViewById(R.id.vBtnFinalAction).performClick();
        screen.findViewById(R.id.vBtnComplete).performClick();
        // Refused with the no-permission warning shown as the latest dialog's message, so nothing
        // is sent.
        assertEquals(screen.getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_noPermission),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anItemAddedTwiceKeepsBothRestrictedChanges() throws Exception {
        StockAdjustmentMainActivity screen = openFromHome(0);
        // The same item is added twice, each time with on-hand 1 and restricted 1.
        for (int i = 0; i < 2; i++) {
            search(screen, "TSHIRT-WHT");
            StockAdjustmentItemDialog editor = itemDialog(screen);
            quantity(editor, R.id.vQtyAdjustOnHand).setCurrentValue(1);
            quantity(editor, R.id.vQtyAdjustRestricted).setCurrentValue(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            add(editor);
        }
        // The second add merges into the first line rather than adding a new one.
        assertEquals(1, lines(screen));
        // Worked number: restricted 1 + 1 gives a size of 2. Math.abs leaves the sign the screen
        // stores unchecked.
        assertEquals(2.0, Math.abs(screen.getManager().getAdjustment().getItems().get(0).getRestrictedQuantity()), 0);
    }

    @Test
    public void onlyAWastageAdjustmentTakesRecipeItemsAndLockedStock() throws Exception {
        // commit writes synchronously, so the screens opened below read it. With the quantity
        // editor off, a wastage search adds its item at once with on-hand −1, as the last two
        // asserts check.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putBoolean("wastageAdjustment.enableQtyEditor", false).commit();
        StockAdjustmentMainActivity stock = openFromHome(0);
        search(stock, "LATTE");
        search(stock, "SOCKS-3PK");
        // The stock adjustment refuses both items: the latte's stock type is Recipe and the socks'
        // outlet stock is locked, as seeded in signIn.
        assertEquals(0, lines(stock));

        StockAdjustmentMainActivity wastage = openFromHome(1);
        search(wastage, "LATTE");
        search(wastage, "SOCKS-3PK");
        // The quick item list names each item by name and code.
        wastage.findViewById(R.id.vBtnQuickItem).performClick();
        idle();
        assertEquals("White T-Shirt (TSHIRT-WHT)", latestDialog().getListView().getItemAtPosition(0));
        // Closes the quick item list without adding anything, so the count below stays at three.
        press(AlertDialog.BUTTON_NEGATIVE);
        // A matrix item offers its variants, here barcodes shared by every outlet.
        search(wastage, "JEANS");
        assertEquals("Slim Jeans 34 (9550000000035)", latestDialog().getListView().getItemAtPosition(1));
        // Picks the second variant in the list and confirms it with the positive button.
        latestDialog().getListView().performItemClick(null, 1, 1);
        press(AlertDialog.BUTTON_POSITIVE);
        // Three lines: the latte, the socks and one jeans variant.
        assertEquals(3, lines(wastage));
        assertEquals(-1.0, wastage.getManager().getAdjustment().getItems().get(0).getOnHandQuantity(), 0);
        assertEquals(-1.0, wastage.getManager().getAdjustment().getItems().get(1).getOnHandQuantity(), 0);
    }

    @Test
    public void cancellingASavedAdjustmentNeedsARemark() throws Exception {
        grant("AllowToCancelStockadjustment", true);
        // put returns the id the screen is started with below. The stored adjustment is SAVED, has
        // one line and belongs to outlet OUT1.
        long id = server.adjustments.put(JsonParser.parseString("{\"uid\": \"adj-1\", \"status\": \"SAVED\", \"items\": "
                + "[{\"uid\": \"line-1\", \"itemId\": 101, \"itemCode\": \"TSHIRT-WHT\", \"itemName\": \"White T-Shirt\", \"onHandQuantity\": -2}]}").getAsJsonObject(), "OUT1");

        // Opened by its id, as the stock take's completion opens it.
        Activity home = Robolectric.buildActivity(HomeActivity.class).get();
        StockAdjustmentMainActivity.start(home, null, id, false, false);
        // start only records an intent on the home activity; Robolectric's shadow hands it back so
        // the screen can be built from it.
        StockAdjustmentMainActivity screen = Robolectric.buildActivity(StockAdjustmentMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The adjustment loads after setup returns, so the test waits for its line.
        TestSupport.waitFor("the adjustment", () -> lines(screen) == 1);

        screen.findViewById(R.id.vBtnFinalAction).performClick();
        screen.findViewById(R.id.vBtnCancel).performClick();
        // Accepts the cancel prompt, which leads to the remark dialog.
        press(AlertDialog.BUTTON_POSITIVE);
        AlertDialog remark = latestDialog();
        // An empty remark leaves the dialog open and the stored status unchanged.
        remark.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(remark.isShowing());
        assertEquals("SAVED", server.adjustments.all().get(0).get("status").getAsString());

        ((EditText) remark.findViewById(R.id.vCancelRemark)).setText("Counted twice");
        remark.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The status and the remark typed in reach the server together.
        TestSupport.waitFor("the cancel", () -> "CANCELLED".equals(server.adjustments.all().get(0).get("status").getAsString()));
        assertEquals("Counted twice", server.adjustments.all().get(0).get("remark").getAsString());
    }

    /**
     * Returns the first line whose itemId matches. With no match the test fails with an
     * AssertionError that names the item id.
     */
    private static JsonObject line(JsonArray items, long itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get("itemId").getAsLong() == itemId) {
                return items.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError("no line of item " + itemId);
    }

    /** The home menu's Adjustment page, and its item at this place. */
    private static StockAdjustmentMainActivity openFromHome(int item) {
        // setup runs the activity through create, start and resume. The idle that follows drains
        // what those posted to the main looper.
        StockAdjustmentMainActivity screen = Robolectric.buildActivity(StockAdjustmentMainActivity.class,
                fromHomeMenu(MenuRegistry.CATEGORY_ADJUSTMENT, item)).setup().get();
        idle();
        return screen;
    }

    /**
     * Edits the private permissions list of the current settings in place, then saves it through
     * the provider. Removing a permission that is not held leaves the list unchanged.
     */
    private static void grant(String permission, boolean granted) throws Exception {
        Settings settings = SettingsProvider.getInstance().getSettings();
        Field permissions = Settings.class.getDeclaredField("permissions");
        permissions.setAccessible(true);
        List<String> held = (List<String>) permissions.get(settings);
        if (granted) held.add(permission); else held.remove(permission);
        SettingsProvider.getInstance().save(settings);
    }

    private static void scan(Activity activity, String code) throws Exception {
        // Calls the barcode view's private callback directly with an EAN-13 result, with no camera
        // frame. The result carries no source image.
        BarcodeView view = ((DecoratedBarcodeView) activity.findViewById(R.id.vScannerView)).getBarcodeView();
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.EAN_13), null));
        idle();
    }

    private static void search(Activity activity, String code) {
        ((ItemSearchView) activity.findViewById(R.id.vItemSearchView)).setQuery(code, true);
        // Idles so the screen handles the query before the caller checks lines or dialogs.
        idle();
    }

    private static StockAdjustmentItemDialog itemDialog(FragmentActivity activity) {
        // Returns the first item dialog among the activity's fragments, or fails if none is
        // showing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StockAdjustmentItemDialog) {
                return (StockAdjustmentItemDialog) f;
            }
        }
        throw new AssertionError("no item dialog");
    }

    private static void add(StockAdjustmentItemDialog dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static QuantitySelectorView quantity(StockAdjustmentItemDialog dialog, int id) {
        // findViewById is generic, so a wrong id fails with a ClassCastException here rather than
        // at the call.
        return dialog.getDialog().findViewById(id);
    }

    /** Picks the day in the expiry picker the item dialog opened, as a person would. */
    private static void pickDate(StockAdjustmentItemDialog dialog, long utcMillis) throws Exception {
        // If the item dialog opened more than one picker, the last one found is used.
        MaterialDatePicker<?> picker = null;
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (f instanceof MaterialDatePicker) {
                picker = (MaterialDatePicker<?>) f;
            }
        }
        // Selects the day through the picker's private date selector, then presses the picker's
        // confirm button as a person would.
        Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
        selector.setAccessible(true);
        ((com.google.android.material.datepicker.DateSelector<Long>) selector.get(picker)).select(utcMillis);
        picker.requireView().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        idle();
    }

    private static int lines(Activity activity) {
        // The count of lines the screen's adapter currently shows.
        return ((RecyclerView) activity.findViewById(R.id.vItemsRecyclerView)).getAdapter().getItemCount();
    }

}
