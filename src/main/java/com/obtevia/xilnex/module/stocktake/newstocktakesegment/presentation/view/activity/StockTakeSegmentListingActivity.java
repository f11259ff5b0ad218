/*
 * Lists stock take segments in draft and history tabs and creates a new segment from the floating
 * button. onCreate reads the cell setting into scanMode and opens the SegmentStore. createSegment
 * saves a new segment with that store, then goes either to profile selection or straight to the
 * segment screen. When profile selection returns, OK opens the segment screen, and a cancel that
 * carries data deletes the segment just made.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.obtevia.xilnex.mobilityeraman.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.storage.model.SegmentItem;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeSegment;
import core.common.feature.module.stocktake.ui.common.view.fragment.SegmentDraftFragment;
import core.common.feature.module.stocktake.ui.common.view.fragment.SegmentHistoryFragment;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.obtevia.xilnex.module.stocktake.presentation.view.activity.BaseListingActivity;
import com.obtevia.xilnex.module.stocktake.presentation.view.activity.StockTakeSegmentProfileSelectionActivity;

import io.realm.RealmList;

import java.util.Date;

public class StockTakeSegmentListingActivity extends BaseListingActivity
        implements View.OnClickListener {

    /**
     * Opened in onCreate and closed in onDestroy, so it is usable for the activity's whole life.
     */
    private SegmentStore stockTakeManager;
    /**
     * Set once in onCreate from the cell setting: 1 when the setting is off or missing, 0 when it
     * is on.
     */
    private int scanMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_obtevia_xilnex_module_stocktake_activity_stock_take_segment_listing);

        Toolbar toolbar = (Toolbar) findViewById(R.id.vToolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.vContentTabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vViewPager);
        ExtendedFloatingActionButton createNewStockTakeButton =
                (ExtendedFloatingActionButton) findViewById(R.id.vBtnNewSegment);

        createNewStockTakeButton.setOnClickListener(this);
        toolbar.setTitle(getString(R.string.com_obtevia_xilnex_module_stockTake_activity_stockTakeSegment_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewPager.setAdapter(new SegmentTabAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        boolean useCell = getAppConfig().getPreferences()
                                  .getBoolean(getString(R.string.setting_stockTake_segmentScan_useCell), false);

        scanMode = !useCell ? 1 : 0;
        // Open for the whole life of the screen, so a result that comes back before onResume
        // finds it open.
        stockTakeManager = new SegmentStore(getAppConfig());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vBtnNewSegment) {
            createSegment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The store is closed after the base onDestroy, so anything that uses it must run before
        // this point.
        super.onDestroy();
        stockTakeManager.close();
    }

    private void createSegment() {

        // The segment starts with the current location, the user's id, the current time, null as
        // its sixth argument and an empty item list, and it is saved with status New before any
        // screen sees it.
        StockTakeSegment stockTakeSegment = new StockTakeSegment(scanMode, getAppConfig().getLocation().getId(),
                getAppConfig().getLocation().getName(),
                getAppConfig().getUser().getId(), new Date(), null, new RealmList<SegmentItem>());
        stockTakeSegment.setStatus("New");
        stockTakeManager.save(stockTakeSegment);

        // The flag defaults to true, so profile selection is shown unless the config turns it off.
        boolean isProfileSelectionEnabled = getAppConfig().getFlag(
                "Mobility_Show_Profile_Selection", true);

        if (isProfileSelectionEnabled) {
            // 33001 is the request code that onActivityResult checks, so the two values must stay
            // equal.
            StockTakeSegmentProfileSelectionActivity.startForResult(this,
                    33001,
                    stockTakeSegment.getUid());
        } else {
            // Without profile selection the segment screen opens directly, and no result comes
            // back to this activity.
            StockTakeSegmentActivity.start(this, stockTakeSegment.getUid(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code are handled only by the base class.
        if (requestCode == 33001) {
            if (resultCode == RESULT_OK) {
                // On OK the uid is read from the returned Intent, so data must not be null here; a
                // missing uid extra gives null.
                StockTakeSegmentActivity.start(this, data.getStringExtra("uid"), null);
            }
            // On cancel, the segment saved in createSegment is deleted using the uid sent back, so
            // an abandoned selection leaves no empty segment behind; a cancel without data deletes
            // nothing.
            if (resultCode == RESULT_CANCELED && data != null) {
                String segmentExtra = data.getStringExtra("uid");
                stockTakeManager.delete(segmentExtra);
            }
        }
    }

    /**
     * This class is static, so the adapter keeps no reference to the activity.
     */
    private static class SegmentTabAdapter extends FragmentPagerAdapter {
        /**
         * The titles also choose the fragment in getItem: Draft is at position 0 and History at 1,
         * and a title with no matching case gives null.
         */
        private final String[] tabTitles = new String[] { "Draft", "History" };

        public SegmentTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, 1);

        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {

            switch (tabTitles[position]) {
                case "Draft":
                    return SegmentDraftFragment.newInstance();

                case "History":
                    return SegmentHistoryFragment.newInstance();

                default:
                    return null;
            }
        }
    }
}
