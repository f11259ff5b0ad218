/*
 * Robolectric tests for the IBT-to screens, reached from the hub tile at position 3. The first
 * test fills in the document number and transfer type, scans one barcode twice with the camera on,
 * then submits. It checks the posted JSON and that the history copy shows the transfer type again.
 * The second test deletes a line and checks that the camera choice made on one draft carries over
 * to the next draft opened from the same listing. createDraft leaves the info page showing, and
 * showItems moves to the items page.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static com.obtevia.xilnex.mobilityeraman.stockMovement.MovementScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtToActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtToListingActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.IbtToHistoryListingFragment;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IbtToTest extends MovementTestBase {
    /** The draft tab's create button, confirmed, then the new draft. */
    private static IbtToActivity createDraft(IbtToListingActivity list) {
        list.findViewById(R.id.vCreateSegment).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Unlike the IBT-from helper, this returns the draft on its info page, where the document
        // number and transfer type are entered.
        return Robolectric.buildActivity(IbtToActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void showItems(IbtToActivity transfer) {
        ((ViewPager) transfer.findViewById(R.id.vViewPager)).setCurrentItem(1);
        // Page 1 holds the scanned items list, the search view and the event log.
        idle();
    }

    @Test
    public void transfersStockThroughADraftAndFindsItInTheHistory() throws Exception {
        // Tile 3 on the hub opens the IBT-to listing.
        ActivityController<IbtToListingActivity> listController = openFromHub(3, IbtToListingActivity.class);
        IbtToListingActivity list = listController.get();
        IbtToActivity transfer = createDraft(list);

        ((TextView) transfer.findViewById(R.id.vExternalDocNo)).setText("IBT-001");
        AutoCompleteTextView type = transfer.findViewById(R.id.vTransferType);
        // Passing false to setText fills the field without starting the dropdown's filtering, and
        // setText alone does not fire the item listener.
        type.setText(type.getAdapter().getItem(1).toString(), false);
        // Calling the listener directly with position 1 records the choice; that entry is posted
        // and later shown as "LocAreaToLocArea".
        type.getOnItemClickListener().onItemClick(null, null, 1, 1);
        showItems(transfer);
        // The camera has to be switched on so the scanner view has the callback that scan()
        // invokes.
        shadowOf(transfer).clickMenuItem(R.id.action_useCamera);
        idle();
        scan(transfer, "9550000000011");
        // Scanning the same code a second time raises the quantity of the existing line instead of
        // adding a new one, so there is one line of 2.0.
        scan(transfer, "9550000000011");
        assertEquals("White T-Shirt added.", ((TextView) transfer.findViewById(R.id.vEventLogView)).getText().toString());
        assertEquals(1, lineCount(transfer));

        shadowOf(transfer).clickMenuItem(R.id.action_submit);
        press(AlertDialog.BUTTON_POSITIVE);
        // isFinishing turns true only after the post has completed, so it serves as the signal
        // that the submit is done.
        TestSupport.waitFor("the submit", transfer::isFinishing);
        List<JsonObject> posted = server.getMovements();
        assertEquals(1, posted.size());
        JsonObject document = posted.get(0);
        assertEquals("TransferTo", document.get("movementType").getAsString());
        assertEquals("IBT-001", document.get("externalDocument").getAsString());
        // The transfer type picked at position 1 reaches the server as "LocAreaToLocArea".
        assertEquals("LocAreaToLocArea", document.get("transferType").getAsString());
        JsonArray lines = document.getAsJsonArray("movementDetails");
        assertEquals(1, lines.size());
        assertEquals(101, lines.get(0).getAsJsonObject().get("itemId").getAsLong());
        // The quantity is 2.0, one for each scan of the same barcode.
        assertEquals(2.0, lines.get(0).getAsJsonObject().get("quantity").getAsDouble(), 0);

        IbtToActivity opened = openFromHistory(listController, IbtToHistoryListingFragment.class, IbtToActivity.class);
        // The opened document fills its views only after loading, so the test polls before reading
        // the transfer type.
        TestSupport.waitFor("the document", () -> opened.findViewById(R.id.vTransferType) != null);
        assertEquals("LocAreaToLocArea", ((TextView) opened.findViewById(R.id.vTransferType)).getText().toString());
    }

    @Test
    public void aDeletedLineLeavesTheTransferAndTheCameraChoiceStaysWithIt() {
        IbtToListingActivity list = openFromHub(3, IbtToListingActivity.class).get();
        IbtToActivity transfer = createDraft(list);
        showItems(transfer);
        ((ItemSearchView) transfer.findViewById(R.id.vItemSearchView)).setQuery("9550000000011", true);
        idle();
        // Searching a barcode with no date adds a line straight away, with no edit dialog.
        assertEquals(1, lineCount(transfer));

        laidOut((RecyclerView) transfer.findViewById(R.id.vScannedItemsRecyclerView))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The neutral button in the line dialog, followed by the positive button on the next
        // prompt, deletes the line.
        press(AlertDialog.BUTTON_NEUTRAL);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, lineCount(transfer));

        // The camera chosen here is the one the next transfer opens with.
        shadowOf(transfer).clickMenuItem(R.id.action_useCamera);
        // The next draft is started from the same listing as the first, so the camera choice must
        // survive from one draft screen to the next.
        IbtToActivity next = createDraft(list);
        assertTrue(shadowOf(next).getOptionsMenu().findItem(R.id.action_useCamera).isChecked());
    }
}
