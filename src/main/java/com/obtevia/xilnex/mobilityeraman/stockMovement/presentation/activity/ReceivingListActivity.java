/*
 * Lists receiving movements in two tabs, Draft and History, each backed by its own listing
 * fragment. start launches it with no extras. onCreate checks for a session, binds the toolbar and
 * pager views, then attaches a pager adapter that creates each fragment from its tab title. The up
 * button just finishes the activity.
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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.ReceivingDraftListingFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.ReceivingHistoryListingFragment;

/**
 * Activity for listing draft and history of receiving segments
 */

public class ReceivingListActivity extends AuthenticatedActivity {

    @BindView(R.id.vToolbar)
    Toolbar vToolbar;
    @BindView(R.id.vContentTabLayout)
    SmartTabLayout vContentTabLayout;
    @BindView(R.id.vViewPager)
    ViewPager vViewPager;

    static public void start(Context context) {
        Intent starter = new Intent(context, ReceivingListActivity.class);

        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the layout is never set, so the bound views stay null.
        if (getSession() == null) {
            return;
        }
        setContentView(R.layout.activity_stock_movement_listing);
        ButterKnife.bind(this);

        vToolbar.setTitle(getString(R.string.stockMovement_receiving_receivingList));
        setSupportActionBar(vToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Once the pager is set, the tab strip reads its labels from the adapter's getPageTitle.
        FragmentPagerAdapter pagerAdapter = new ReceivingListPagerAdapter(getSupportFragmentManager());
        vViewPager.setAdapter(pagerAdapter);
        vContentTabLayout.setViewPager(vViewPager);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation only finishes, returning to whatever started this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses the one-argument FragmentPagerAdapter constructor, unlike ReceivingActivity's adapter,
     * which resumes only the current fragment. The titles set both the page count and which
     * fragment getItem builds; a title the switch does not match yields null.
     */
    class ReceivingListPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = {"Draft", "History"};

        public ReceivingListPagerAdapter(FragmentManager fm) {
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
                    return new ReceivingDraftListingFragment();
                case "History":
                    return new ReceivingHistoryListingFragment();
            }
            return null;
        }
    }
}
