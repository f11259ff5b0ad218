/*
 * Drives the write-off screens the same way as the stock return, with a per-line status as the
 * extra piece. Scanned and searched items open an edit dialog whose status choices come from the
 * server, and these must have loaded before the draft is used. createDraft therefore waits for the
 * loading dialog to close before moving to the listing tab. The tests cover submitting and
 * history, a draft listed under a time zone west of UTC, and removing a line.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static com.obtevia.xilnex.mobilityeraman.stockMovement.MovementScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.WriteOffActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.WriteOffListingActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.WriteOffDraftListingFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.WriteOffHistoryListingFragment;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WriteOffTest extends MovementTestBase {
    /** The draft tab's create button, confirmed; the new draft's statuses loaded, its listing tab open. */
    private static WriteOffActivity createDraft(WriteOffListingActivity list) throws Exception {
        list.findViewById(R.id.vCreateSegment).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        WriteOffActivity writeOff = Robolectric.buildActivity(WriteOffActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Waits until the latest dialog, the one shown while statuses load, has closed, so that
        // the next dialog a test reads is the line's own.
        TestSupport.waitFor("the write-off statuses", () -> !ShadowDialog.getLatestDialog().isShowing());
        ((ViewPager) writeOff.findViewById(R.id.vViewPager)).setCurrentItem(1);
        // Idling lets the listing tab attach before the tests scan or search into it.
        idle();
        return writeOff;
    }

    @Test
    public void writesStockOffThroughADraftAndFindsItInTheHistory() throws Exception {
        ActivityController<WriteOffListingActivity> listController = openFromHub(2, WriteOffListingActivity.class);
        WriteOffListingActivity list = listController.get();
        WriteOffActivity writeOff = createDraft(list);

        // A scan opens the line's dialog, with the server's statuses to choose from.
        shadowOf(writeOff).clickMenuItem(R.id.action_useCamera);
        idle();
        scan(writeOff, "9550000000011");
        AlertDialog edit = latestDialog();
        AutoCompleteTextView status = edit.findViewById(R.id.vStatus);
        // The dialog preselects Damaged and offers three statuses from the stub server.
        assertEquals("Damaged", status.getText().toString());
        assertEquals(3, status.getAdapter().getCount());
        // Passing false keeps the AutoCompleteTextView from filtering and opening its dropdown
        // while the text is replaced.
        status.setText("Expired", false);
        ((QuantitySelectorView) edit.findViewById(R.id.vQuantitySelector)).getEditText().setText("2");
        press(AlertDialog.BUTTON_POSITIVE);
        // The positive press saves the line, so one line is listed before submit.
        assertEquals(1, lineCount(writeOff));

        shadowOf(writeOff).clickMenuItem(R.id.action_submit);
        press(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the submit", writeOff::isFinishing);
        List<JsonObject> posted = server.getMovements();
        assertEquals(1, posted.size());
        assertEquals("WriteOff", posted.get(0).get("movementType").getAsString());
        JsonArray lines = posted.get(0).getAsJsonArray("movementDetails");
        assertEquals(1, lines.size());
        JsonObject line = lines.get(0).getAsJsonObject();
        assertEquals(101, line.get("itemId").getAsLong());
        assertEquals("Expired", line.get("writeOffStatus").getAsString());
        // Quantity 2 is posted as 2.0, as entered, unlike the stock return, which negates it.
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0);

        WriteOffActivity opened = openFromHistory(listController, WriteOffHistoryListingFragment.class, WriteOffActivity.class);
        TestSupport.waitFor("the document", () -> opened.findViewById(R.id.vDateLayout) != null);
        // A write-off reopened from history has its date layout disabled.
        assertFalse(opened.findViewById(R.id.vDateLayout).isEnabled());
    }

    @Test
    public void aDraftIsListedOnTheDayItWasMadeWestOfUtc() throws Exception {
        // The default zone is saved so that the finally block can restore it; TimeZone.setDefault
        // is JVM-wide and would otherwise carry into later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ActivityController<WriteOffListingActivity> listController = openFromHub(2, WriteOffListingActivity.class);
            createDraft(listController.get());
            // Pausing and resuming the listing puts it back through onResume before the draft
            // tab's list is read.
            listController.pause().resume();
            RecyclerView drafts = fragment(listController.get(), WriteOffDraftListingFragment.class).getView().findViewById(R.id.vRecyclerView);
            // Exactly one draft must appear while the default zone is New York.
            assertEquals(1, drafts.getAdapter().getItemCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aDeletedLineLeavesTheWriteOff() throws Exception {
        WriteOffActivity writeOff = createDraft(openFromHub(2, WriteOffListingActivity.class).get());
        ((ItemSearchView) writeOff.findViewById(R.id.vItemSearchView)).setQuery("9550000000011", true);
        idle();
        // A search also opens the line dialog; its positive button adds the line.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, lineCount(writeOff));

        laidOut((RecyclerView) writeOff.findViewById(R.id.vScannedItemsRecyclerView))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Here the neutral button alone removes the line, with no second confirmation as in the
        // stock return.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, lineCount(writeOff));
    }
}
