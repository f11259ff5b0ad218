/*
 * Runs an item search and, for each result, shows either a not-found message or a three-page pager
 * for the item found. The search view's visitor either clears the current item and shows the
 * message, or passes the result to showItem. showItem stores the item, builds a fresh pager
 * adapter, binds the tab strip to it and sets the subtitle. The stored item is the state shared
 * with the options menu: each change calls invalidateOptionsMenu, so the Image action shows only
 * while an item is on screen, and its handler reads that item's id and subtitle.
 */
package app.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.ZoomableImageActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.fragment.ItemStockBalanceFragment;
import com.obtevia.xilnex.mobilityeraman.presentation.fragment.ItemStockLocationFragment;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.inventory.api.ItemApi;
import app.item.details.ItemDetailsFragment;
import app.stock.item.AnyItemVisitor;
import app.stock.item.ItemResult;
import util.ActivityHelper;

/**
 * Item look-up: finds an item in the catalogue by code, barcode or name, then shows its details,
 * its stock per outlet and its cells in three tabs; the Image action opens its picture zoomed.
 */
public class ItemLookupActivity extends AuthenticatedActivity {

    private TextView vMessage;
    private ViewPager vPager;
    private SmartTabLayout vTabs;
    /**
     * The item whose pages are shown. It is null before any search succeeds and again after a
     * miss, and the Image action is visible only while it is set.
     */
    private ItemResult item;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ItemLookupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session nothing below runs: no layout is set and the search is not wired up,
        // so the view fields stay null.
        if (getSession() == null) {
            return;
        }
        setContentView(R.layout.activity_item_lookup);
        vMessage = findViewById(R.id.vMessage);
        vPager = findViewById(R.id.vPager);
        vTabs = findViewById(R.id.vTabs);
        // All three tabs load at once, so switching between them shows what is already there.
        vPager.setOffscreenPageLimit(2);

        ItemSearchView vItemSearchView = findViewById(R.id.vItemSearchView);
        // The search view gets the session's outlet as its filter, read again from getSession()
        // now that it is known not to be null.
        vItemSearchView.setOutletFilter(getSession().getOutlet());
        // The visitor splits results in two: a message means nothing usable was found, and any
        // other result is an item to show.
        vItemSearchView.setResultCallback(new AnyItemVisitor() {
            @Override
            public void visitMessage(String message) {
                // Clearing item before invalidateOptionsMenu hides the Image action, so it cannot
                // open the picture of an item that is no longer shown.
                item = null;
                getSupportActionBar().setSubtitle(null);
                vPager.setVisibility(View.GONE);
                vTabs.setVisibility(View.GONE);
                vMessage.setVisibility(View.VISIBLE);
                // The message passed in is not displayed; the screen always shows the fixed
                // not-found string.
                vMessage.setText(R.string.general_search_itemNotFound);
                invalidateOptionsMenu();
            }

            @Override
            public void visitOther(ItemResult result) {
                showItem(result);
            }
        });
    }

    /**
     * The tabs of the item found, under the code it was found by.
     */
    private void showItem(final ItemResult result) {
        item = result;
        final long itemId = result.getItemId();
        final String scanCode = result.getLabel();
        ActivityHelper.hideKeyboard(this);
        // The item's name, which the details do not show.
        getSupportActionBar().setSubtitle(result.getSubtitle());
        vMessage.setVisibility(View.GONE);
        vPager.setVisibility(View.VISIBLE);
        vTabs.setVisibility(View.VISIBLE);
        // A new adapter is set for every item. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only
        // the visible page, while the offscreen limit of 2 still keeps all three pages created.
        vPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return ItemDetailsFragment.newInstance(itemId, scanCode);
                }
                // Position 1 is the stock balance page. Any other position past 0 gives the stock
                // location page, and getCount allows only 2.
                return position == 1 ? ItemStockBalanceFragment.newInstance(itemId) : ItemStockLocationFragment.newInstance(itemId);
            }

            // A new item gets new pages rather than the last item's.
            @Override
            public long getItemId(int position) {
                // Each id is unique per item and page: item 7 gives 21, 22 and 23, and item 8
                // gives 24, 25 and 26. FragmentPagerAdapter names its fragments by this id, so it
                // does not reuse the previous item's fragments.
                return itemId * 3 + position;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.itemLookup_tab_details
                        : position == 1 ? R.string.itemLookup_tab_stock : R.string.itemLookup_tab_location);
            }
        });
        // The tab strip has to be bound again after each new adapter so that its titles come from
        // this adapter's getPageTitle.
        vTabs.setViewPager(vPager);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_item_lookup, menu);
        // This runs again after every invalidateOptionsMenu in the callbacks, so the action's
        // visibility follows whether an item is shown.
        menu.findItem(R.id.action_viewImage).setVisible(item != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_viewImage) {
            // A new ItemApi builds the image URL from the item id, and the item's subtitle is
            // passed along with it.
            ZoomableImageActivity.start2(this, new ItemApi().getImageUrl(item.getItemId()), item.getSubtitle());
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
