/*
 * Exercises the item look-up screen end to end under Robolectric against a StubServer. Before each
 * test a user signs in, every scope is synced, and the screen is opened by tapping the home grid.
 * After each test the screen is finished, the local stores are emptied and the server is stopped.
 * Each test submits a query through the search view, then polls with TestSupport.waitFor until the
 * pager's pages show the reply, reading their views through the page, text, visibility and row
 * helpers. The tests cover a barcode hit with details, stock, cells and image, a name hit and a
 * miss, and failed calls recovered by Retry.
 */
package app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.widget.TouchImageView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.HomeActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.ZoomableImageActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.fragment.ItemStockBalanceFragment;
import com.obtevia.xilnex.mobilityeraman.presentation.fragment.ItemStockLocationFragment;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.settings.Settings;
import app.item.details.ItemDetailsFragment;
import stubserver.StubServer;

/**
 * Item look-up from the home menu: find an item, read its details, stock and cells, open its image.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemLookupActivityTest {
    /**
     * Started fresh for each test and stopped in clear; before a search, its items handler is told
     * which paths to fail.
     */
    private StubServer server;
    private Settings session;
    private ItemLookupActivity activity;

    /**
     * Order matters here: the base URL is set before the login and sync requests go out, and the
     * sync has finished (syncAll waits for it) before the screen is opened.
     */
    @Before
    public void signIn() throws Exception {
        server = new StubServer().start();
        TestSupport.useServer(server);
        session = TestSupport.signIn("alice", "secret");
        TestSupport.syncAll(session);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.home_selections);
        // The grid has no window here, so it is measured and laid out by hand; before that it has
        // made no view holders, and findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        // The tap at position 1 of the home grid only records the started intent, which the next
        // line takes.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Builds the screen from the intent the home tap recorded, so it gets the extras the app
        // itself passes.
        activity = Robolectric.buildActivity(ItemLookupActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @After
    public void clear() {
        // The screen is finished first. The server stops last, after clearStore has cancelled the
        // requests still queued.
        activity.finish();
        TestSupport.clearStore(session);
        server.stop();
    }

    /**
     * The true argument submits the text as if the user pressed search. The screen is then laid
     * out so the pager creates its pages.
     */
    private void search(String text) {
        ItemSearchView searchView = activity.findViewById(R.id.vItemSearchView);
        searchView.setQuery(text, true);
        layout();
    }

    /** Lays the screen out, as drawing it would, so the pager and the lists make their rows. */
    private void layout() {
        View root = activity.findViewById(android.R.id.content);
        // Exact 1000 by 5000 pixel specs give every child a fixed size and room for several list
        // rows, so the rows the tests read get holders.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 5000);
    }

    /**
     * Returns the view of the first fragment of the given type in the activity's fragment manager.
     * A page not yet created fails with AssertionError instead of returning null.
     */
    private <T extends Fragment> View page(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String text(Class<? extends Fragment> type, int id) {
        return ((TextView) page(type).findViewById(id)).getText().toString();
    }

    private int visibility(Class<? extends Fragment> type, int id) {
        return page(type).findViewById(id).getVisibility();
    }

    /**
     * Lays out again before every read, because new rows get view holders only on layout. A null
     * return means the row is not there yet, and the waitFor conditions use that to keep polling.
     */
    private String row(Class<? extends Fragment> type, int listId, int position, int id) {
        layout();
        RecyclerView list = page(type).findViewById(listId);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Finds the Retry button as the first direct Button child of the error view; buttons nested
     * deeper are not searched.
     */
    private static Button retryButton(View errorRetryView) {
        ViewGroup group = (ViewGroup) errorRetryView;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) {
                return (Button) group.getChildAt(i);
            }
        }
        throw new AssertionError("no Retry button");
    }

    @Test
    public void aBarcodeShowsTheItemsDetailsStockPerOutletCellsAndImage() throws Exception {
        search("9550000000011");
        // Waiting on the brand text shows that the server's item reply has been drawn; the other
        // detail fields are then read without waiting.
        TestSupport.waitFor("the item's reply", () -> text(ItemDetailsFragment.class, R.id.vBrand).equals("Basics"));
        assertEquals("9550000000011", text(ItemDetailsFragment.class, R.id.vScanCode));
        assertEquals("TSHIRT-WHT", text(ItemDetailsFragment.class, R.id.vItemCode));
        // The item's name goes to the action bar subtitle, not to a field on the details page.
        assertEquals("White T-Shirt", activity.getSupportActionBar().getSubtitle());
        assertEquals("Apparel", text(ItemDetailsFragment.class, R.id.vCategory));
        assertEquals("Crew neck", text(ItemDetailsFragment.class, R.id.vCustomField1));
        assertEquals(View.GONE, visibility(ItemDetailsFragment.class, R.id.vLoadingProgressBar));
        // alice may see the sales (scheme 1) and wholesale (scheme 3) prices, not the cost
        assertEquals(View.VISIBLE, visibility(ItemDetailsFragment.class, R.id.vPricingCard));
        // Prices show two decimals, so 25 appears as 25.00.
        assertEquals("25.00", text(ItemDetailsFragment.class, R.id.vSalesPrice));
        assertEquals("18.00", text(ItemDetailsFragment.class, R.id.vWholesalePrice));
        assertEquals(View.VISIBLE, visibility(ItemDetailsFragment.class, R.id.vWholesalePriceContainer));
        assertEquals(View.GONE, visibility(ItemDetailsFragment.class, R.id.vEmployeePriceContainer));
        assertEquals(View.GONE, visibility(ItemDetailsFragment.class, R.id.vCostContainer));

        // the server lists Harbour Mall first; the session's outlet is moved to the top
        TestSupport.waitFor("the stock rows", () -> row(ItemStockBalanceFragment.class, R.id.vContentRootContainer, 1, R.id.vOutletName) != null);
        assertEquals("Main Street", row(ItemStockBalanceFragment.class, R.id.vContentRootContainer, 0, R.id.vOutletName));
        // Whole quantities show no decimals (16, not 16.00). In this data, net 14 equals on-hand
        // 16 less the 2 on sales orders.
        assertEquals("16", row(ItemStockBalanceFragment.class, R.id.vContentRootContainer, 0, R.id.vOnHandQuantity));
        assertEquals("13", row(ItemStockBalanceFragment.class, R.id.vContentRootContainer, 0, R.id.vAvailableQuantity));
        assertEquals("2", row(ItemStockBalanceFragment.class, R.id.vContentRootContainer, 0, R.id.vSalesOrderQuantity));
        assertEquals("14", row(ItemStockBalanceFragment.class, R.id.vContentRootContainer, 0, R.id.vNetQuantity));
        assertEquals("Harbour Mall", row(ItemStockBalanceFragment.class, R.id.vContentRootContainer, 1, R.id.vOutletName));

        // The cell list is a separate page with its own request, and it too is awaited through its
        // second row.
        TestSupport.waitFor("the cell rows", () -> row(ItemStockLocationFragment.class, R.id.vCellsRecyclerView, 1, R.id.vOutletName) != null);
        // Outlet names are upper-cased here, unlike on the stock page. All of an outlet's cells
        // form one text, with one "- " line per cell.
        assertEquals("MAIN STREET", row(ItemStockLocationFragment.class, R.id.vCellsRecyclerView, 0, R.id.vOutletName));
        assertEquals("- A1\n- A2", row(ItemStockLocationFragment.class, R.id.vCellsRecyclerView, 0, R.id.vCellLocation));
        assertEquals("- H1", row(ItemStockLocationFragment.class, R.id.vCellsRecyclerView, 1, R.id.vCellLocation));

        // The image opens from the options menu. The click only records the started intent, which
        // the test checks and then builds by hand.
        shadowOf(activity).clickMenuItem(R.id.action_viewImage);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomableImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("White T-Shirt", started.getStringExtra("title"));
        ZoomableImageActivity image = Robolectric.buildActivity(ZoomableImageActivity.class, started).setup().get();
        TouchImageView picture = image.findViewById(R.id.vTouchImage);
        // The picture loads asynchronously, so the test waits until the view has a drawable.
        // Finishing the image screen leaves only the look-up screen for clear.
        TestSupport.waitFor("the picture", () -> picture.getDrawable() != null);
        image.finish();
    }

    @Test
    public void aNameFindsTheItemAndAnUnknownCodeShowsNotFound() throws Exception {
        // A partial name finds the item too; the item code COFFEE-SACHET marks the details as
        // loaded.
        search("sachet");
        TestSupport.waitFor("the item's details", () -> text(ItemDetailsFragment.class, R.id.vItemCode).equals("COFFEE-SACHET"));

        // The miss is checked with no wait: the message and the hidden pager are expected right
        // after search returns.
        search("NO-SUCH-CODE");
        TextView message = activity.findViewById(R.id.vMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.general_search_itemNotFound), message.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.vPager).getVisibility());
    }

    @Test
    public void aServerErrorShowsRetryAndRetryLoadsAgain() throws Exception {
        // Both failures are set up before the search, so the item request and the cell-location
        // request fail when the search first makes them.
        server.items.failNext("item/101");
        server.items.failNext("location/query");
        search("TSHIRT-WHT");

        // A failed details request shows a Retry button on the details page, and a failed cells
        // request shows a retry view on the cells page. The price field holds a warning sign
        // instead of an amount.
        TestSupport.waitFor("the details' retry", () -> visibility(ItemDetailsFragment.class, R.id.vRetryApiButton) == View.VISIBLE);
        TestSupport.waitFor("the cells' retry view", () -> visibility(ItemStockLocationFragment.class, R.id.vErrorRetryView) == View.VISIBLE);
        assertEquals("⚠", text(ItemDetailsFragment.class, R.id.vSalesPrice));

        // Retrying the details reloads the item: the brand appears, the progress bar hides and the
        // price returns.
        page(ItemDetailsFragment.class).findViewById(R.id.vRetryApiButton).performClick();
        TestSupport.waitFor("the item's reply", () -> text(ItemDetailsFragment.class, R.id.vBrand).equals("Basics"));
        assertEquals(View.GONE, visibility(ItemDetailsFragment.class, R.id.vLoadingProgressBar));
        assertEquals("25.00", text(ItemDetailsFragment.class, R.id.vSalesPrice));

        // The cells page is retried separately, through the Button inside its error view. On
        // success the error view hides and rows show again.
        retryButton(page(ItemStockLocationFragment.class).findViewById(R.id.vErrorRetryView)).performClick();
        TestSupport.waitFor("the cell rows", () -> row(ItemStockLocationFragment.class, R.id.vCellsRecyclerView, 1, R.id.vOutletName) != null);
        assertEquals(View.GONE, visibility(ItemStockLocationFragment.class, R.id.vErrorRetryView));
        assertNotNull(row(ItemStockLocationFragment.class, R.id.vCellsRecyclerView, 0, R.id.vCellLocation));
    }
}
