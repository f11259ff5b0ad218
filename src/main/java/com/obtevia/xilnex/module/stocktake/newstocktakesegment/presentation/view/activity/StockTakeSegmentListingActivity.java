package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.obtevia.xilnex.mobilityeraman.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import androidx.fragment.app.q;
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

import io.realm.d0;

import java.util.Date;

/**
 * Lists stock take segments in Draft/History tabs and creates new ones, optionally through profile
 * selection first.
 */
public class StockTakeSegmentListingActivity extends BaseListingActivity
        implements View.OnClickListener {

    /**
     * Opened in onResume and closed in onPause, so it is usable only while the activity is
     * resumed.
     */
    private SegmentStore stockTakeManager;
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
        I0(toolbar);
        if (B0() != null) {
            B0().t(true);
        }

        viewPager.setAdapter(new SegmentTabAdapter(r0()));
        tabLayout.setupWithViewPager(viewPager);

        boolean useCell = getAppConfig().getPreferences()
                                  .getBoolean(getString(R.string.setting_stockTake_segmentScan_useCell), false);

        // Read once here, so a change to the useCell setting applies only when the activity is
        // created again. False, the default, gives 1 and true gives 0.
        scanMode = !useCell ? 1 : 0;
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
    protected void onPause() {
        super.onPause();
        stockTakeManager.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stockTakeManager = new SegmentStore(getAppConfig());
    }

    /**
     * The new segment is stored with status "New" and an empty item list before any screen opens,
     * since only its uid is passed on.
     */
    private void createSegment() {

        StockTakeSegment stockTakeSegment = new StockTakeSegment(scanMode, getAppConfig().getLocation().getId(),
                getAppConfig().getLocation().getName(),
                getAppConfig().getUser().getId(), new Date(), null, new d0<SegmentItem>());
        stockTakeSegment.setStatus("New");
        stockTakeManager.saveSegment(stockTakeSegment);

        // Profile selection is on unless the flag is set to false.
        boolean isProfileSelectionEnabled = getAppConfig().getFlag(
                "Mobility_Show_Profile_Selection", true);

        if (isProfileSelectionEnabled) {
            // Request code 33001 must match the check in onActivityResult.
            StockTakeSegmentProfileSelectionActivity.startForResult(this,
                    33001,
                    stockTakeSegment.getUid());
        } else {
            StockTakeSegmentActivity.start(this, stockTakeSegment.getUid(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both outcomes read the segment uid back from the result intent. On OK the segment opens.
        // On cancel the segment made in createSegment is deleted from the store.
        if (requestCode == 33001) {
            if (resultCode == RESULT_OK) {
                StockTakeSegmentActivity.start(this, data.getStringExtra("uid"), null);
            }
            if (resultCode == RESULT_CANCELED) {
                String segmentExtra = data.getStringExtra("uid");
                stockTakeManager.deleteSegment(segmentExtra);
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity. The titles double as the keys for choosing
     * each fragment.
     */
    private static class SegmentTabAdapter extends q {
        private final String[] tabTitles = new String[] { "Draft", "History" };

        public SegmentTabAdapter(m fragmentManager) {
            super(fragmentManager, 1);

        }

        @Override
        public int c() {
            return tabTitles.length;
        }

        @Override
        public CharSequence e(int position) {
            // Position must be 0 or 1. Anything else throws ArrayIndexOutOfBoundsException.
            return tabTitles[position];
        }

        @Override
        public Fragment p(int position) {

            // Case labels must match tabTitles exactly. Any other title returns null.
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
