/*
 * Lists stock takes in two tabs and creates a new one from the floating button. onCreate wires up
 * the toolbar, the button, and a pager whose adapter builds a draft fragment and a history
 * fragment. A tap on the button stores a new record through a short-lived SegmentStore and opens
 * StockTakeActivity with its uid.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.obtevia.xilnex.mobilityeraman.R;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.storage.model.SegmentStore;
import app.storage.model.StockTakeEntity;
import core.common.feature.module.stocktake.ui.common.view.fragment.DraftFragment;
import core.common.feature.module.stocktake.ui.common.view.fragment.HistoryFragment;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.obtevia.xilnex.module.stocktake.presentation.view.activity.BaseListingActivity;

import java.util.Date;

/**
 * Activity for handling stock take listing for new stock take screen
 */
public class StockTakeListingActivity extends BaseListingActivity implements View.OnClickListener {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_obtevia_xilnex_module_stocktake_activity_stock_take_listing_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.vToolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.vContentTabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vViewPager);
        ExtendedFloatingActionButton createNewStockTakeButton =
                (ExtendedFloatingActionButton) findViewById(R.id.vBtnNewStockTake);

        createNewStockTakeButton.setOnClickListener(this);
        toolbar.setTitle(getString(R.string.com_obtevia_xilnex_module_stockTake_stockTake));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewPager.setAdapter(new StockTakeTabAdapter(getSupportFragmentManager()));
        // setupWithViewPager takes its tab labels from the adapter's getPageTitle, so the tabs and
        // the pages come from the same title array.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.vBtnNewStockTake) {
            // The cell setting defaults to false when it was never stored, which gives mode 1;
            // only an explicit true gives mode 0.
            boolean useCell = getAppConfig().getPreferences()
                                  .getBoolean(getString(R.string.setting_stockTake_segmentScan_useCell), false);

            int mode = !useCell ? 1 : 0;

            SegmentStore segmentStore = new SegmentStore(getAppConfig());

            // The record takes the current time, the user's name, and the id and name of the
            // current location.
            StockTakeEntity stockTake = new StockTakeEntity(mode, new Date(), getAppConfig().getUser()
                            .getUsername(), getAppConfig().getLocation()
                            .getId(), getAppConfig().getLocation()
                            .getName());
            // Only the uid is passed on to StockTakeActivity, and the store is closed before the
            // launch, so this method does not keep it open.
            segmentStore.save(stockTake);

            String uid = stockTake.getUid();

            segmentStore.close();

            StockTakeActivity.launch(this, uid, null);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press;
            // any other item goes to the base class.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This is a non-static inner class, so each adapter holds a reference to its activity.
     */
    class StockTakeTabAdapter extends FragmentPagerAdapter {
        /**
         * The titles also serve as keys in getItem, so renaming one here without changing its case
         * label makes getItem return null for that tab.
         */
        private final String[] tabTitles = new String[] { "Draft", "History" };

        public StockTakeTabAdapter(FragmentManager fm) {
            super(fm, 1);

        }

        @Override public int getCount() {
            return tabTitles.length;
        }

        @Override public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Chooses the fragment by title text, not by index: position 0 maps to Draft and position
         * 1 to History.
         */
        @Override public Fragment getItem(int position) {

            switch (tabTitles[position]) {
                case "Draft":
                    return new DraftFragment();

                case "History":
                    return new HistoryFragment();

                default:
                    return null;
            }
        }
    }
}
