/*
 * Robolectric tests for the receiving flow, reached from the hub tile at position 0. The main test
 * fills the info page, using the scanner, a typed Borang 8 and a location from the outlet list. It
 * then adds one line by camera and one by dated search, submits, checks the posted JSON and that
 * the local draft is gone, and reopens the document read-only from history. Further tests cover
 * the outlet dialog after recreation, the order of validation messages, a retry after a 409 that
 * reuses the request id, and deleting a draft. Each builds its screens from the intents the
 * previous screen started, using the controllers so it can pause, resume or recreate them.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obtevia.xilnex.mobilityeraman.stockMovement.MovementScreens.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementDao;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.ReceivingActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.ReceivingListActivity;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Each test starts signed in, with the catalogue synced and the camera allowed, as
 * MovementTestBase sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivingTest extends MovementTestBase {
    /** Home menu, stock-movement tab, the hub, then its Receiving tile. */
    private ActivityController<ReceivingListActivity> openReceivingFromHome() {
        // Tile 0 on the hub is the receiving listing.
        return openFromHub(0, ReceivingListActivity.class);
    }

    /** The draft tab's create button, confirmed. */
    private ActivityController<ReceivingActivity> createDraft(ReceivingListActivity list) {
        list.findViewById(R.id.vCreateReceiving).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Returns the controller so tests can pause, resume or recreate the draft screen.
        return Robolectric.buildActivity(ReceivingActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    @Test
    public void receivesStockThroughADraftAndFindsItInTheHistory() throws Exception {
        ActivityController<ReceivingListActivity> listController = openReceivingFromHome();
        ReceivingListActivity list = listController.get();
        ActivityController<ReceivingActivity> controller = createDraft(list);
        ReceivingActivity receiving = controller.get();

        // Info: the document number scanned, Borang 8 typed, the location picked from the server's outlets.
        View scanIcon = receiving.findViewById(R.id.vExternalDocNoLayout).findViewById(com.google.android.material.R.id.text_input_end_icon);
        // The end icon on the document number field starts the barcode scanner for a result.
        scanIcon.performClick();
        Intent scanRequest = shadowOf(receiving).getNextStartedActivityForResult().intent;
        // Skips any other activity started for a result until it reaches the scanner request,
        // whose intent the result must answer.
        while (!scanRequest.getComponent().getClassName().endsWith("BarcodeScannerActivity")) {
            scanRequest = shadowOf(receiving).getNextStartedActivityForResult().intent;
        }
        // Pausing before the result is delivered and resuming afterwards follows the order Android
        // uses when a scanner screen returns.
        controller.pause();
        // The scanned text travels in the Intents.Scan.RESULT extra and fills the document number
        // field with "INV-001".
        shadowOf(receiving).receiveResult(scanRequest, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "INV-001"));
        controller.resume();
        idle();
        assertEquals("INV-001", ((TextView) receiving.findViewById(R.id.vExternalDocNo)).getText().toString());
        ((TextView) receiving.findViewById(R.id.vBorang8)).setText("B8-42");
        receiving.findViewById(R.id.vLocation).performClick();
        // The outlet list comes from the server, so the test polls until the dialog exists and its
        // outlet row view has been inflated.
        TestSupport.waitFor("the outlet list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.vOutletName) != null);
        RecyclerView outlets = laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.vRecyclerView));
        // Row 1 of the outlet list is the one the assertion below expects to read "Harbour Mall".
        outlets.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Harbour Mall", ((TextView) receiving.findViewById(R.id.vLocation)).getText().toString());

        // Listing: one item by camera scan, one by search with its expiry date and quantity.
        ((ViewPager) receiving.findViewById(R.id.vViewPager)).setCurrentItem(1);
        idle();
        // Turning the camera on routes scan() to this screen's callback; the second click after
        // the scan toggles the choice back before the search is used.
        shadowOf(receiving).clickMenuItem(R.id.action_useCamera);
        idle();
        scan(receiving, "9550000000011");
        assertEquals("White T-Shirt added.", ((TextView) receiving.findViewById(R.id.vEventLogView)).getText().toString());
        shadowOf(receiving).clickMenuItem(R.id.action_useCamera);
        ((ItemSearchView) receiving.findViewById(R.id.vItemSearchView)).setQuery("COFFEE-SACHET", true);
        // A dated item found by search opens the edit dialog, where the date is entered already in
        // ISO form and is posted unchanged.
        idle();
        AlertDialog edit = latestDialog();
        ((TextView) edit.findViewById(R.id.vDate)).setText("2027-12-31");
        ((QuantitySelectorView) edit.findViewById(R.id.vQuantitySelector)).getEditText().setText("3");
        press(AlertDialog.BUTTON_POSITIVE);
        // One line from the camera scan and one from the search makes two.
        assertEquals(2, lineCount(receiving));

        // Submit: the server gets the movement and the draft is gone.
        shadowOf(receiving).clickMenuItem(R.id.action_submit);
        // Confirming the submit sends the movement; the activity finishes once the post returns.
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the submit", receiving::isFinishing);
        List<JsonObject> posted = server.getMovements();
        assertEquals(1, posted.size());
        JsonObject document = posted.get(0);
        assertEquals("Receiving", document.get("movementType").getAsString());
        assertEquals("INV-001", document.get("externalDocument").getAsString());
        assertEquals("B8-42", document.get("borang8Document").getAsString());
        assertEquals("Harbour Mall", document.get("outlet").getAsString());
        // A submitted receiving reaches the server with documentStatus "Saved".
        assertEquals("Saved", document.get("documentStatus").getAsString());
        JsonArray lines = document.getAsJsonArray("movementDetails");
        assertEquals(2, lines.size());
        assertEquals(101, lines.get(0).getAsJsonObject().get("itemId").getAsLong());
        // The camera-scanned line has quantity 1.0, since it was scanned only once.
        assertEquals(1.0, lines.get(0).getAsJsonObject().get("quantity").getAsDouble(), 0);
        JsonObject coffee = lines.get(1).getAsJsonObject();
        assertEquals(105, coffee.get("itemId").getAsLong());
        assertEquals(3.0, coffee.get("quantity").getAsDouble(), 0);
        assertEquals("Expiry", coffee.get("dateType").getAsString());
        assertEquals("2027-12-31", coffee.get("date").getAsString());
        StockMovementDao drafts = new StockMovementDao(session);
        // A query of type 0 from the epoch to Long.MAX_VALUE covers every date, so an empty result
        // means no local draft is left after the submit.
        assertEquals(0, drafts.findByTypeAndDateRange(0, new java.util.Date(0), new java.util.Date(Long.MAX_VALUE)).size());
        drafts.close();

        // History: back on the list, the submitted document shows and opens read-only.
        ReceivingActivity opened = openFromHistory(listController, com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.ReceivingHistoryListingFragment.class, ReceivingActivity.class);
        // The reopened document fills its views after loading, so the test polls first.
        TestSupport.waitFor("the document", () -> opened.findViewById(R.id.vExternalDocNo) != null);
        assertEquals("INV-001", ((TextView) opened.findViewById(R.id.vExternalDocNo)).getText().toString());
        // Read-only shows up in two ways: the document number layout is disabled, and the menu has
        // no submit item.
        assertFalse(opened.findViewById(R.id.vExternalDocNoLayout).isEnabled());
        assertNull(shadowOf(opened).getOptionsMenu().findItem(R.id.action_submit));
    }

    @Test
    public void theOutletListClosesOnATapAfterTheScreenTurns() throws Exception {
        // The draft comes straight from the listing, and only the location dialog is used.
        ActivityController<ReceivingActivity> controller = createDraft(openReceivingFromHome().get());
        controller.get().findViewById(R.id.vLocation).performClick();
        TestSupport.waitFor("the outlet list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.vOutletName) != null);
        // recreate rebuilds the activity as a screen rotation would; the dialog fetched afterwards
        // is the latest one shown once the activity has been rebuilt.
        controller.recreate();
        idle();
        Dialog outlets = ShadowDialog.getLatestDialog();
        laidOut((RecyclerView) outlets.findViewById(R.id.vRecyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // Picking an outlet in the dialog from after the recreate must still close it.
        assertFalse(outlets.isShowing());
    }

    @Test
    public void submittingWithoutTheDocumentNumbersOrItemsSaysWhatIsMissing() {
        ReceivingActivity receiving = createDraft(openReceivingFromHome().get()).get();

        shadowOf(receiving).clickMenuItem(R.id.action_submit);
        idle();
        // With both document numbers empty, the first message asks for both of them together.
        assertEquals(receiving.getString(R.string.stockMovement_receiving_docRefNo_borang8_required), dialogMessage());

        ((TextView) receiving.findViewById(R.id.vBorang8)).setText("B8-7");
        shadowOf(receiving).clickMenuItem(R.id.action_submit);
        idle();
        // Once Borang 8 is filled in, only the document reference number is reported as missing.
        assertEquals(receiving.getString(R.string.stockMovement_docRefNo_requires), dialogMessage());

        ((TextView) receiving.findViewById(R.id.vExternalDocNo)).setText("INV-7");
        shadowOf(receiving).clickMenuItem(R.id.action_submit);
        idle();
        // With both numbers filled in, the check for an empty item list comes next.
        assertEquals(receiving.getString(R.string.stockMovement_emptyItemWarning), dialogMessage());
        // None of the failed checks sent a request, so the server recorded no command ids.
        assertTrue(server.getMovementCommandIds().isEmpty());
    }

    @Test
    public void aBusyServerOnSubmitOffersARetryWithTheSameRequestId() throws Exception {
        ReceivingActivity receiving = createDraft(openReceivingFromHome().get()).get();
        ((TextView) receiving.findViewById(R.id.vExternalDocNo)).setText("INV-8");
        ((TextView) receiving.findViewById(R.id.vBorang8)).setText("B8-8");
        ((ViewPager) receiving.findViewById(R.id.vViewPager)).setCurrentItem(1);
        idle();
        ((ItemSearchView) receiving.findViewById(R.id.vItemSearchView)).setQuery("9550000000011", true);
        idle();
        assertEquals(1, lineCount(receiving));

        // The server refuses the next movement post with HTTP 409.
        server.failNextMovementPost(409);
        shadowOf(receiving).clickMenuItem(R.id.action_submit);
        press(AlertDialog.BUTTON_POSITIVE);
        // Waits for an alert whose message is the app's text for a 409 error.
        TestSupport.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && receiving.getString(R.string.volley_error_409_default).equals(dialogMessage()));
        // The refused attempt still reached the server, which recorded its command id.
        assertEquals(1, server.getMovementCommandIds().size());
        // The screen stays open after the refusal, so the draft can be sent again.
        assertFalse(receiving.isFinishing());

        // The positive button on the error dialog sends the request again.
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the retried submit", receiving::isFinishing);
        List<String> ids = server.getMovementCommandIds();
        assertEquals(2, ids.size());
        assertNotNull(ids.get(0));
        // Both attempts carry the same non-null command id, so the retry is the same request sent
        // again, not a new one.
        assertEquals(ids.get(0), ids.get(1));
        // Only one movement ends up recorded, from the second attempt.
        assertEquals(1, server.getMovements().size());
    }

    @Test
    public void aDeletedDraftLeavesTheDraftList() {
        ActivityController<ReceivingListActivity> listController = openReceivingFromHome();
        ReceivingListActivity list = listController.get();
        // Creating a draft saves it, so the listing shows it once it is resumed, even though the
        // draft screen is never used.
        createDraft(list);
        // Pause and resume take the listing through the same steps as coming back to it, after
        // which it holds the one new draft.
        listController.pause().resume();
        RecyclerView drafts = list.findViewById(R.id.vRecyclerView);
        assertEquals(1, drafts.getAdapter().getItemCount());

        laidOut(drafts).findViewHolderForAdapterPosition(0).itemView.performClick();
        ReceivingActivity receiving = Robolectric.buildActivity(ReceivingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Deleting from the menu needs a confirmation, and the draft screen then finishes.
        shadowOf(receiving).clickMenuItem(R.id.action_delete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(receiving.isFinishing());

        listController.pause().resume();
        assertEquals(0, drafts.getAdapter().getItemCount());
        // With no drafts left, the listing shows its error/retry view in place of rows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.vErrorRetryView).getVisibility());
    }
}
