/*
 * Shows stock-return records in two tabs, Draft and History, with a SmartTabLayout above a
 * ViewPager. onCreate makes the toolbar the action bar, enables Up and attaches a pager adapter
 * whose getItem creates a new listing fragment for the title at that position. The Up button
 * finishes the activity, and nothing is built when the inherited session is missing.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.StockReturnDraftListingFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.StockReturnHistoryListingFragment;

/**
 * Activity for displaying stock return listings.
 */
public class StockReturnListingActivity extends AuthenticatedActivity {

    @BindView(R.id.vToolbar)
    Toolbar vToolbar;

    @BindView(R.id.vContentTabLayout)
    SmartTabLayout vContentTabLayout;

    @BindView(R.id.vViewPager)
    ViewPager vViewPager;

    /**
     * Starts the listing with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, StockReturnListingActivity.class));
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the layout and view binding are skipped, and so is the pager setup.
        if (getSession() == null) {
            return;
        }

        setContentView(R.layout.activity_stock_movement_listing);
        ButterKnife.bind(this);

        // Set up and show the toolbar
        vToolbar.setTitle(getString(R.string.stockMovement_stockReturn_stockReturnList));
        setSupportActionBar(vToolbar);

        // Enable the "Up" button for this activity
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        StockReturnListingPagerAdapter adapter = new StockReturnListingPagerAdapter(getSupportFragmentManager());

        vViewPager.setAdapter(adapter);
        // The tab layout reads its titles from the pager's adapter, so the adapter must be set
        // first.
        vContentTabLayout.setViewPager(vViewPager);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The titles double as the case keys in getItem: "Draft" is position 0 and "History" is
     * position 1.
     */
    class StockReturnListingPagerAdapter extends FragmentPagerAdapter {

        private String[] titles = {"Draft", "History"};

        public StockReturnListingPagerAdapter(FragmentManager fm) {
            // Uses the one-argument constructor, unlike the segment screen's adapter, which passes
            // a resume behavior.
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (titles[position]) {
                case "Draft":
                    return new StockReturnDraftListingFragment();

                case "History":
                    return new StockReturnHistoryListingFragment();

                default:
                    return null;
            }
        }
    }
}
