/*
 * Robolectric tests that drive the IBT-from screens the way a user would, from the hub tile at
 * position 4 through a draft to the JSON the server receives. A draft is created, lines are added
 * by barcode or item search, and the result is submitted; the test then checks the posted movement
 * and reopens it from the history tab. A second test checks that two lines of the same item merge
 * when one is given the other's date, and that a line can be deleted. The helpers all work on the
 * activity that createDraft returns, with its items page already shown.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement;

import static com.obtevia.xilnex.mobilityeraman.TestSupport.*;
import static com.obtevia.xilnex.mobilityeraman.stockMovement.MovementScreens.*;
import static org.junit.Assert.assertEquals;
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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtFromActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtFromListingActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.IbtFromHistoryListingFragment;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IbtFromTest extends MovementTestBase {
    /** The draft tab's create button, confirmed, then the listing tab of the new draft. */
    private static IbtFromActivity createDraft(IbtFromListingActivity list) {
        list.findViewById(R.id.vCreateSegment).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Robolectric only records the intent the listing started, so the test builds the draft
        // screen from that intent itself.
        IbtFromActivity transfer = Robolectric.buildActivity(IbtFromActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((ViewPager) transfer.findViewById(R.id.vViewPager)).setCurrentItem(1);
        // Lets the page switch and any posted work finish before callers look up the items page's
        // views.
        idle();
        return transfer;
    }

    /** Searches an item and, for a dated one, fills the dialog that opens and adds the line. */
    private static void addDated(IbtFromActivity transfer, String code, String date, String quantity) {
        ((ItemSearchView) transfer.findViewById(R.id.vItemSearchView)).setQuery(code, true);
        // For a dated item the search opens an edit dialog, and it only exists once the main
        // looper has run, which is why latestDialog is read after this.
        idle();
        ((TextView) latestDialog().findViewById(R.id.vDate)).setText(date);
        ((QuantitySelectorView) latestDialog().findViewById(R.id.vQuantitySelector)).getEditText().setText(quantity);
        // Confirming adds the line with the typed date and quantity; if the date or quantity were
        // not set first, the line would keep the dialog's defaults.
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Tapping a line opens its edit dialog. laidOut is needed because view holders exist only
     * after a layout pass, and without it findViewHolderForAdapterPosition returns null.
     */
    private static void openLine(IbtFromActivity transfer, int position) {
        laidOut((RecyclerView) transfer.findViewById(R.id.vScannedItemsRecyclerView))
                .findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void receivesATransferThroughADraftAndFindsItInTheHistory() throws Exception {
        // Tile 4 on the hub opens the IBT-from listing.
        ActivityController<IbtFromListingActivity> listController = openFromHub(4, IbtFromListingActivity.class);
        IbtFromListingActivity list = listController.get();
        IbtFromActivity transfer = createDraft(list);
        ((ViewPager) transfer.findViewById(R.id.vViewPager)).setCurrentItem(0);
        // The external document number lives on the first page, so the pager goes back to page 0
        // before typing it and then returns to the items.
        idle();
        ((TextView) transfer.findViewById(R.id.vExternalDocNo)).setText("IBF-001");
        ((ViewPager) transfer.findViewById(R.id.vViewPager)).setCurrentItem(1);
        idle();

        ((ItemSearchView) transfer.findViewById(R.id.vItemSearchView)).setQuery("9550000000011", true);
        // The barcode search adds the item directly with no dialog, so this is line one, and the
        // dated coffee line makes two.
        idle();
        addDated(transfer, "COFFEE-SACHET", "31 Dec 2027", "3");
        assertEquals(2, lineCount(transfer));

        // Submitting needs a menu click and then a confirmation before anything is posted.
        shadowOf(transfer).clickMenuItem(R.id.action_submit);
        press(AlertDialog.BUTTON_POSITIVE);
        // The activity finishes only once the post has completed, so polling isFinishing waits out
        // the network call.
        TestSupport.waitFor("the submit", transfer::isFinishing);
        List<JsonObject> posted = server.getMovements();
        assertEquals(1, posted.size());
        JsonObject document = posted.get(0);
        assertEquals("TransferFrom", document.get("movementType").getAsString());
        assertEquals("IBF-001", document.get("externalDocument").getAsString());
        JsonArray lines = document.getAsJsonArray("movementDetails");
        assertEquals(2, lines.size());
        // Lines keep the order they were added in: item 101, found by barcode, comes first.
        assertEquals(101, lines.get(0).getAsJsonObject().get("itemId").getAsLong());
        JsonObject coffee = lines.get(1).getAsJsonObject();
        assertEquals(3.0, coffee.get("quantity").getAsDouble(), 0);
        assertEquals("Expiry", coffee.get("dateType").getAsString());
        // The date typed as "31 Dec 2027" is posted in ISO form as "2027-12-31", with dateType
        // Expiry.
        assertEquals("2027-12-31", coffee.get("date").getAsString());

        // The history tab must show the submitted document, and opening it restores the external
        // document number.
        IbtFromActivity opened = openFromHistory(listController, IbtFromHistoryListingFragment.class, IbtFromActivity.class);
        // The activity's views appear only after it has loaded, so the test polls before reading
        // the field.
        TestSupport.waitFor("the document", () -> opened.findViewById(R.id.vExternalDocNo) != null);
        assertEquals("IBF-001", ((TextView) opened.findViewById(R.id.vExternalDocNo)).getText().toString());
    }

    @Test
    public void aLineMovedOntoAnotherMergesIntoItAndADeletedLineLeaves() {
        IbtFromActivity transfer = createDraft(openFromHub(4, IbtFromListingActivity.class).get());
        // The same item with two different dates stays as two separate lines, quantities 1 and 2.
        addDated(transfer, "COFFEE-SACHET", "31 Dec 2027", "1");
        addDated(transfer, "COFFEE-SACHET", "30 Nov 2027", "2");
        assertEquals(2, lineCount(transfer));

        // The second line given the first one's date joins it: one line of 3, not two.
        openLine(transfer, 1);
        ((TextView) latestDialog().findViewById(R.id.vDate)).setText("31 Dec 2027");
        // Confirming the new date merges the lines: 1 + 2 gives the single total of 3.0 checked
        // below.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, lineCount(transfer));
        assertEquals("Total quantity: 3.0", ((TextView) transfer.findViewById(R.id.vTotalCount)).getText().toString());

        // The neutral button on the line dialog, followed by the positive button on the prompt
        // that comes after, removes the only line left.
        openLine(transfer, 0);
        press(AlertDialog.BUTTON_NEUTRAL);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, lineCount(transfer));
    }
}
