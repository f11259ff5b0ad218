/*
 * Exercises transfer notes and requests opened from the home menu's Transfer category, with a stub
 * server that keeps each document as lines are added. Items reach a document by search or by a
 * simulated camera result. Lines are edited in a separate editor activity whose result the test
 * hands back itself. Checks compare the presenter and the list on screen with what the server
 * holds. fillsAndReopens is the scenario shared by notes and requests: fill and edit the document,
 * verify it on the server, reopen the kept document, then look it up by id. Every screen opened is
 * recorded in screens and torn down in clear().
 */
package com.obtevia.xilnex.mobilityeraman.transfer;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.menu.MenuRegistry;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.transfer.presentation.view.activity.TransferNoteActivity;
import com.obtevia.xilnex.module.transfer.presentation.view.activity.TransferNoteItemEditActivity;
import com.obtevia.xilnex.module.transfer.presentation.view.activity.TransferRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.settings.Settings;
import app.framework.modules.feature.transfer.view.ui.contract.TransferView;
import app.framework.modules.feature.transfer.view.ui.fragment.TransferItemsFragment;
import stubserver.StubServer;

/**
 * Transfer notes and requests from the home menu, signed in as carol with the catalogue synced.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * A barcode the stub catalogue resolves to the White T-Shirt, code TSHIRT-WHT.
     */
    private static final String T_SHIRT = "9550000000011";
    /**
     * An item code that resolves to item 107, priced 6.50.
     */
    private static final String MILK = "MILK-1L";

    private StubServer server;
    private Settings session;
    /** The screens opened, stopped after each test so their tabs stop hearing scans. */
    private final List<ActivityController<? extends FragmentActivity>> screens = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = new StubServer().start();
        TestSupport.useServer(server);
        session = TestSupport.signIn("carol", "pass3");
        // Every scope is synced before each test, so the catalogue holds the items the tests
        // search for and scan.
        TestSupport.syncAll(session);
    }

    @After
    public void clear() {
        // Screens are torn down before clearStore and server.stop, so no screen still acts on a
        // cleared store or a stopped server.
        for (ActivityController<? extends FragmentActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        TestSupport.clearStore(session);
        server.stop();
    }

    @Test
    public void aTransferNoteIsFilledKeptOnTheServerAndOpenedAgainByItsNumber() throws Exception {
        FragmentActivity note = fillsAndReopens(0, TransferNoteActivity.class, "TRANSFER", R.id.action_previousTransferNote);
        // After the shared scenario, id 7001, a note the test did not create, is looked up; the
        // note tab must show TN-7001 and type TRANSFER.
        searchPrevious(note, R.id.action_previousTransferNote, 7001);
        assertEquals("TN-7001 (id 7001)", ((TextView) note.findViewById(R.id.vTransferNumber)).getText().toString());
        assertEquals("TRANSFER", ((TextView) note.findViewById(R.id.vTransferType)).getText().toString());
    }

    @Test
    public void aTransferRequestIsFilledKeptOnTheServerAndOpenedAgainByItsNumber() throws Exception {
        // Menu place 1 is the request screen; the shared scenario expects the saved type REQUEST.
        fillsAndReopens(1, TransferRequestActivity.class, "REQUEST", R.id.action_previousTransferRequest);
    }

    @Test
    public void deletingAnItemInTheEditorRemovesItFromTheNote() throws Exception {
        FragmentActivity note = openFromHome(0, TransferNoteActivity.class);
        search(note, T_SHIRT);
        waitForLines(note, 1);

        Activity editor = openEditor(note, 0);
        shadowOf(editor).clickMenuItem(R.id.vActionDelete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        returnResult(note, editor);

        waitForLines(note, 0);
        // The server's copy is emptied too, and the items tab reports the removed item by name and
        // code.
        assertEquals(0, createdNotes().get(0).getAsJsonArray("items").size());
        assertEquals("Item White T-Shirt(TSHIRT-WHT) removed.", message(note));
    }

    @Test
    public void twoSizesOfAMatrixItemMakeTwoLines() throws Exception {
        FragmentActivity note = openFromHome(0, TransferNoteActivity.class);
        // Two barcodes of one matrix item, scanned in turn, make two lines; the second server line
        // keeps its barcode as matrixBarcode.
        scan(note, "9550000000028");
        waitForLines(note, 1);
        scan(note, "9550000000035");
        waitForLines(note, 2);
        assertEquals("9550000000035", serverItems().get(1).getAsJsonObject().get("matrixBarcode").getAsString());
    }

    @Test
    public void aCodeScannedAgainBeforeTheServerAnswersAddsToItsLine() throws Exception {
        FragmentActivity note = openFromHome(0, TransferNoteActivity.class);
        search(note, T_SHIRT);
        waitForLines(note, 1);
        // Both results are delivered back to back without idle(), unlike scan(), so the second
        // comes before the first's server answer is handled, as the test's name describes.
        for (int i = 0; i < 2; i++) {
            itemsTab(note).getView().findViewById(R.id.vScanButton).performClick();
            Intent started = shadowOf(note).getNextStartedActivityForResult().intent;
            shadowOf(note).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", MILK));
        }
        // The same code twice ends as one milk line of quantity 2 beside the T-shirt: two lines,
        // not three.
        TestSupport.waitFor("the milk counted twice", () -> serverItems().size() == 2
                && serverItems().get(1).getAsJsonObject().get("quantity").getAsDouble() == 2);
        waitForLines(note, 2);
    }

    @Test
    public void anUnknownScannedCodeShowsItsMessageAndAddsNothing() throws Exception {
        FragmentActivity note = openFromHome(0, TransferNoteActivity.class);
        // An unknown barcode leaves a not-found message naming the code, and the server has no
        // created document at all.
        scan(note, "4006381333931");
        assertEquals("Item 4006381333931 not found.", message(note));
        assertTrue(createdNotes().isEmpty());
    }

    /**
     * Adds the T-shirt by search and the milk by camera, sets the milk to 3, its cost to 4.25 and a
     * remark in the editor, finds both on the server, then opens the document again from the home
     * menu (the kept one) and by its id in the previous-document search.
     */
    private FragmentActivity fillsAndReopens(int menuItem, Class<? extends FragmentActivity> screen, String type, int previousAction) throws Exception {
        // menuItem picks the note or the request screen within the Transfer category.
        FragmentActivity document = openFromHome(menuItem, screen);
        search(document, T_SHIRT);
        waitForLines(document, 1);
        scan(document, MILK);
        waitForLines(document, 2);

        Activity editor = openEditor(document, 1);
        assertEquals("6.50", ((TextView) editor.findViewById(R.id.vUnitPriceField)).getText().toString());
        assertTrue(editor.findViewById(R.id.vUnitCostField).isShown());
        ((TextView) editor.findViewById(R.id.vUnitCostField)).setText("4.25");
        ((TextView) editor.findViewById(R.id.vQtyField)).setText("3");
        ((TextView) editor.findViewById(R.id.vItemRemarkField)).setText("for the window");
        shadowOf(editor).clickMenuItem(R.id.vActionApply);
        returnResult(document, editor);
        TestSupport.waitFor("the edited line", () -> serverItems().size() == 2
                && serverItems().get(1).getAsJsonObject().get("quantity").getAsDouble() == 3);

        List<JsonObject> notes = createdNotes();
        assertEquals(1, notes.size());
        JsonObject saved = notes.get(0);
        assertEquals(type, saved.get("type").getAsString());
        assertEquals("OUT1", saved.get("fromOutlet").getAsString());
        JsonArray items = saved.getAsJsonArray("items");
        assertEquals("TSHIRT-WHT", items.get(0).getAsJsonObject().get("code").getAsString());
        // The searched T-shirt stays at quantity 1; the milk line carries the price, the entered
        // cost and the remark.
        assertEquals(1, items.get(0).getAsJsonObject().get("quantity").getAsDouble(), 0);
        assertEquals(107, items.get(1).getAsJsonObject().get("itemId").getAsLong());
        assertEquals(6.5, items.get(1).getAsJsonObject().get("unitPrice").getAsDouble(), 0);
        assertEquals(4.25, items.get(1).getAsJsonObject().get("unitCost").getAsDouble(), 0);
        assertEquals("for the window", items.get(1).getAsJsonObject().get("remark").getAsString());
        // The server-assigned id, used below for the previous-document search.
        long id = saved.get("id").getAsLong();

        FragmentActivity again = openFromHome(menuItem, screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForLines(again, 2);
        assertTrue(shadowOf(again).getOptionsMenu().findItem(previousAction).isVisible());
        searchPrevious(again, previousAction, id);
        // Looked up by id, the note tab shows the number and the id together, for example TN-7001
        // (id 7001), plus status SAVED and the creator's display name.
        assertEquals(saved.get("number").getAsString() + " (id " + id + ")",
                ((TextView) again.findViewById(R.id.vTransferNumber)).getText().toString());
        assertEquals("SAVED", ((TextView) again.findViewById(R.id.vTransferStatus)).getText().toString());
        assertEquals("Carol Lim", ((TextView) again.findViewById(R.id.vTransferCreatedBy)).getText().toString());
        return again;
    }

    /** The previous-document search of the menu, by id, then the note tab. */
    private static void searchPrevious(FragmentActivity activity, int previousAction, long id) throws Exception {
        shadowOf(activity).clickMenuItem(previousAction);
        idle();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        // The search dialog's text field is found by walking its decor view rather than by an id.
        findEditText(search.getWindow().getDecorView()).setText(String.valueOf(id));
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closes once the lookup is done; the note tab is then selected so its fields
        // can be read.
        TestSupport.waitFor("the note found by its number", () -> !search.isShowing());
        ((ViewPager) activity.findViewById(R.id.vViewPager)).setCurrentItem(0);
        idle();
    }

    /**
     * The notes and requests made in the test, without the seed's shipped transfer note.
     */
    private List<JsonObject> createdNotes() {
        List<JsonObject> notes = server.getTransferNotes();
        // Notes are filtered by the presence of a reference field, not by id or number.
        notes.removeIf(note -> note.has("reference"));
        return notes;
    }

    /**
     * Returns the first created document's items, or an empty array before any exists, so the
     * waitFor polls can call size() and get() without a null check.
     */
    private JsonArray serverItems() {
        List<JsonObject> notes = createdNotes();
        return notes.isEmpty() ? new JsonArray() : notes.get(0).getAsJsonArray("items");
    }

    /**
     * Searches the view tree depth-first for the first EditText and returns null when none is
     * found, which would fail as a NullPointerException at the caller's setText.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The home menu's Transfer tab, then its item at the given place, on the items tab. */
    private <A extends FragmentActivity> A openFromHome(int item, Class<A> screen) {
        // fromHomeMenu builds the intent for the given place in the Transfer category; the
        // controller is recorded so that clear() can tear it down.
        ActivityController<A> controller = Robolectric.buildActivity(screen, fromHomeMenu(MenuRegistry.CATEGORY_TRANSFER, item)).setup();
        screens.add(controller);
        A screenActivity = controller.get();
        ((ViewPager) screenActivity.findViewById(R.id.vViewPager)).setCurrentItem(1);
        idle();
        return screenActivity;
    }

    /**
     * Finds the items fragment among the activity's fragments and fails with an AssertionError
     * when it is absent.
     */
    private static TransferItemsFragment itemsTab(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TransferItemsFragment) {
                return (TransferItemsFragment) f;
            }
        }
        throw new AssertionError("no items tab");
    }

    private static void search(FragmentActivity activity, String code) {
        ((ItemSearchView) itemsTab(activity).getView().findViewById(R.id.vItemSearchView)).setQuery(code, true);
        idle();
    }

    /** The items tab's Scan button, and the camera's answer as the scanner screen gives it. */
    private static void scan(FragmentActivity activity, String code) {
        // The Scan button starts an activity for result; that intent is taken and answered with
        // the code in the SCAN_RESULT extra.
        itemsTab(activity).getView().findViewById(R.id.vScanButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
    }

    /**
     * Waits until the presenter holds a note with count items and the list adapter shows the same
     * count; for example, waitForLines(note, 2) after adding the T-shirt and the milk.
     */
    private static void waitForLines(FragmentActivity activity, int count) throws Exception {
        TestSupport.waitFor(count + " lines", () -> {
            TransferView view = (TransferView) activity;
            // The null check covers the time before any note exists.
            return view.getPresenter().getTransferNote() != null
                    && view.getPresenter().getTransferNote().getItems().size() == count
                    && ((RecyclerView) itemsTab(activity).getView().findViewById(R.id.vTransferItems)).getAdapter().getItemCount() == count;
        });
    }

    private static Activity openEditor(FragmentActivity activity, int line) {
        // Peeking rather than getting leaves the editor's intent queued; returnResult later takes
        // it with getNextStartedActivityForResult to address the result.
        laidOut(itemsTab(activity).getView().findViewById(R.id.vTransferItems)).findViewHolderForAdapterPosition(line).itemView.performClick();
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ActivityController<TransferNoteItemEditActivity> editor = Robolectric.buildActivity(TransferNoteItemEditActivity.class, started);
        // The calling activity is set before setup, so the editor, built outside a real
        // start-for-result, has one to return to.
        shadowOf(editor.get()).setCallingActivity(new ComponentName(activity, activity.getClass()));
        return editor.setup().get();
    }

    /** What the editor finished with, handed to the screen that started it. */
    private static void returnResult(FragmentActivity activity, Activity editor) {
        // Takes the queued editor intent and delivers the editor's result code and data to the
        // screen that started it.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    private static String message(FragmentActivity activity) {
        // The items tab's message line, where the outcomes of adding and removing items are
        // reported.
        return ((TextView) itemsTab(activity).getView().findViewById(R.id.vTransferMessage)).getText().toString();
    }
}
