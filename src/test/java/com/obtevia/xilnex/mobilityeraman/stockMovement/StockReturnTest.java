/*
 * Drives the stock-return screens end to end under Robolectric. A draft is created from the
 * listing, filled by camera scan or by item search, and its line is edited through the line's
 * dialog. The draft is then submitted and checked against the movements the stub server received.
 * createDraft must be given a listing opened from the hub, because it builds the draft screen from
 * the next activity that listing started. The first test also reopens the submitted return from
 * the history tab to check that it can no longer be edited.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static com.obtevia.xilnex.mobilityeraman.stockMovement.MovementScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.StockReturnActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.StockReturnListingActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.StockReturnHistoryListingFragment;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockReturnTest extends MovementTestBase {
    /** The draft tab's create button, confirmed, then the listing tab of the new draft. */
    private static StockReturnActivity createDraft(StockReturnListingActivity list) {
        list.findViewById(R.id.vCreateSegment).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Builds the draft screen from the intent the listing started after the confirmation;
        // setup() takes it through create, start and resume, so its views are ready when returned.
        return Robolectric.buildActivity(StockReturnActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Lays the scanned-items list out first, since a RecyclerView with no layout has no view
     * holder to click, then clicks the row and idles so the row's dialog is showing.
     */
    private static void openLine(StockReturnActivity stockReturn, int position) {
        laidOut((RecyclerView) stockReturn.findViewById(R.id.vScannedItemsRecyclerView))
                .findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void returnsStockThroughADraftAndFindsItInTheHistory() throws Exception {
        ActivityController<StockReturnListingActivity> listController = openFromHub(1, StockReturnListingActivity.class);
        StockReturnListingActivity list = listController.get();
        StockReturnActivity stockReturn = createDraft(list);

        ((TextView) stockReturn.findViewById(R.id.vExternalDocNo)).setText("RET-001");
        ((ViewPager) stockReturn.findViewById(R.id.vViewPager)).setCurrentItem(1);
        // Lets the page change settle before the camera menu item is clicked.
        idle();
        shadowOf(stockReturn).clickMenuItem(R.id.action_useCamera);
        idle();
        // The barcode must be one the stub server knows; the event log then names the item it
        // resolved to.
        scan(stockReturn, "9550000000011");
        assertEquals("White T-Shirt added.", ((TextView) stockReturn.findViewById(R.id.vEventLogView)).getText().toString());

        // The line's dialog takes the quantity as a count of returned units.
        openLine(stockReturn, 0);
        ((QuantitySelectorView) latestDialog().findViewById(R.id.vQuantitySelector)).getEditText().setText("3");
        press(AlertDialog.BUTTON_POSITIVE);

        // Submitting asks for confirmation; waitFor then blocks until the screen finishes, and
        // only after that is the server's record read.
        shadowOf(stockReturn).clickMenuItem(R.id.action_submit);
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the submit", stockReturn::isFinishing);
        List<JsonObject> posted = server.getMovements();
        assertEquals(1, posted.size());
        JsonObject document = posted.get(0);
        assertEquals("StockReturn", document.get("movementType").getAsString());
        assertEquals("RET-001", document.get("externalDocument").getAsString());
        JsonArray lines = document.getAsJsonArray("movementDetails");
        assertEquals(1, lines.size());
        assertEquals(101, lines.get(0).getAsJsonObject().get("itemId").getAsLong());
        // Entered as 3 units, the line is posted as -3.0: a stock return sends its quantities
        // negated.
        assertEquals(-3.0, lines.get(0).getAsJsonObject().get("quantity").getAsDouble(), 0);

        StockReturnActivity opened = openFromHistory(listController, StockReturnHistoryListingFragment.class, StockReturnActivity.class);
        TestSupport.waitFor("the document", () -> opened.findViewById(R.id.vExternalDocNo) != null);
        assertEquals("RET-001", ((TextView) opened.findViewById(R.id.vExternalDocNo)).getText().toString());
        // Reopened from history, the document is read-only, so the external document field's
        // layout is disabled.
        assertFalse(opened.findViewById(R.id.vExternalDocNoLayout).isEnabled());
    }

    @Test
    public void aDeletedLineLeavesTheReturn() {
        StockReturnActivity stockReturn = createDraft(openFromHub(1, StockReturnListingActivity.class).get());
        ((ViewPager) stockReturn.findViewById(R.id.vViewPager)).setCurrentItem(1);
        idle();
        ((ItemSearchView) stockReturn.findViewById(R.id.vItemSearchView)).setQuery("9550000000011", true);
        idle();
        // Unlike the write-off, a search here adds the line at once, with no dialog to confirm.
        assertEquals(1, lineCount(stockReturn));

        openLine(stockReturn, 0);
        // The neutral button, followed by a positive confirmation, takes the line out; after both,
        // the list is empty.
        press(AlertDialog.BUTTON_NEUTRAL);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, lineCount(stockReturn));
    }
}
