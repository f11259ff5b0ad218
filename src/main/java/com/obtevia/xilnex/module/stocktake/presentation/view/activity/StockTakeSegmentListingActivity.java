/*
 * Lists stock-take segments in two tabs, Draft and History, and creates a new segment when the
 * floating action button is pressed. A new segment is saved through a SegmentStore that is open
 * only between onResume and onPause. It is then opened either directly in StockTakeSegmentActivity
 * or after a profile selection screen started for result with request code 33001. That result
 * either opens the segment or discards it, and the type for new segments is read from preferences
 * in onCreate.
 */
package com.obtevia.xilnex.module.stocktake.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import com.app.modules.feature.stocktake.LayoutIds;
import com.app.modules.feature.stocktake.StringResources;
import com.app.modules.feature.stocktake.ViewIds;
import com.app.modules.feature.stocktake.presentation.view.fragment.DraftSegmentsFragment;
import com.app.modules.feature.stocktake.presentation.view.fragment.HistorySegmentsFragment;
import app.storage.model.SegmentItem;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeSegment;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import io.realm.RealmList;

import java.util.Date;

public class StockTakeSegmentListingActivity extends BaseListingActivity
        implements View.OnClickListener {

    /**
     * Created in onResume and closed in onPause, so it can only be used while the activity is
     * resumed, which is when button clicks reach createSegment.
     */
    private SegmentStore segmentStore;
    /**
     * 0 when the use-cell scan preference is on, otherwise 1, as set in onCreate.
     */
    private int segmentType;

    /**
     * The titles array sets the page count and the tab labels, and picks the fragment. p switches
     * on the title text, so a renamed title must be changed in the switch too, or that page
     * returns null.
     */
    private static class ListingPagerAdapter extends q {

        private final String[] titles = new String[]{"Draft", "History"};

        public ListingPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public int c() {
            return titles.length;
        }

        @Override
        public CharSequence e(int position) {
            return titles[position];
        }

        @Override
        public Fragment p(int position) {
            String title = titles[position];
            switch (title) {
                case "Draft": {
                    return DraftSegmentsFragment.newInstance();
                }
                case "History": {
                    return HistorySegmentsFragment.newInstance();
                }
                default: {
                    return null;
                }
            }
        }
    }

    /**
     * Builds a segment for the current user and outlet, timestamped now, with an empty item list
     * and status "New", and saves it before navigating. The next screen is handed only the
     * segment's uid, so the segment must already be stored when that screen opens.
     */
    private void createSegment() {
        final StockTakeSegment segment = new StockTakeSegment(segmentType,
                getSessionContext().getUser().getId(),
                getSessionContext().getUser().getName(),
                getSessionContext().getOutlet().getId(),
                new Date(),
                null,
                new RealmList<SegmentItem>());
        segment.setStatus("New");
        segmentStore.add(segment);
        // The flag defaults to true, so profile selection is shown unless the session explicitly
        // turns it off. In that case the segment opens straight away with no numeric id.
        if (getSessionContext().getFlag("Mobility_Show_Profile_Selection", true)) {
            StockTakeSegmentProfileSelectionActivity
                    .start(this, 33001, segment.getUid());
        } else {
            StockTakeSegmentActivity.start(this, segment.getUid(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 33001) {
            if (resultCode == RESULT_OK) {
                StockTakeSegmentActivity.start(this, data.getStringExtra("uid"), null);
            }
            if (resultCode == RESULT_CANCELED) {
                String segmentUid = data.getStringExtra("uid");
                // onActivityResult runs before onResume, so the store closed in onPause is not
                // usable here; a short-lived store is opened for the discard.
                SegmentStore store = new SegmentStore(getSessionContext());
                try {
                    store.discard(segmentUid);
                } finally {
                    store.close();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.vBtnNewSegment) {
            createSegment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.com_obtevia_xilnex_module_stocktake_activity_stock_take_segment_listing);
        Toolbar toolbar = findViewById(ViewIds.vToolbar);
        TabLayout tabLayout = (TabLayout) findViewById(ViewIds.vContentTabLayout);
        ViewPager viewPager = (ViewPager) findViewById(ViewIds.vViewPager);
        ExtendedFloatingActionButton actionBtnNewSegment = findViewById(ViewIds.vBtnNewSegment);
        actionBtnNewSegment.setOnClickListener(this);
        toolbar.setTitle(getString(StringResources.com_obtevia_xilnex_module_stockTake_activity_stockTakeSegment_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().t(true);
        }
        viewPager.setAdapter(new ListingPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Example: when the use-cell preference is true, segmentType becomes 0, and when it is
        // false or unset, segmentType becomes 1.
        segmentType = getSessionContext().getPreferences()
                .getBoolean(getString(StringResources.setting_stockTake_segmentScan_useCell),
                        false) ? 0 : 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        segmentStore.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        segmentStore = new SegmentStore(getSessionContext());
    }
}
