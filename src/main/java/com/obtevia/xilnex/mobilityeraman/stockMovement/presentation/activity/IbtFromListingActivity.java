/*
 * Lists stock movement segments in two tabs, Draft and History, each backed by a new fragment from
 * the pager adapter. onCreate sets up the toolbar and pager only when a session exists, and the
 * home button closes the screen.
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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.IbtFromDraftListingFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.IbtFromHistoryListingFragment;

public class IbtFromListingActivity extends AuthenticatedActivity {
    @BindView(R.id.vToolbar)
    Toolbar vToolbar;
    @BindView(R.id.vContentTabLayout)
    SmartTabLayout vContentTabLayout;
    @BindView(R.id.vViewPager)
    ViewPager vViewPager;

    public static void launch(Context context) {
        Intent intent = new Intent(context, IbtFromListingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the layout is inflated when there is no session, so the bound views stay
        // null.
        if (getSession() == null) {
            return;
        }
        setContentView(R.layout.activity_ibt_from_listing);

        ButterKnife.bind(this);

        vToolbar.setTitle(getString(R.string.stockMovement_ibtFrom_ibtFromList));
        setSupportActionBar(vToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The tab strip is attached only after the pager has its adapter, so it can build its tabs
        // from the adapter's titles.
        IbtFromListingPagerAdapter adapter = new IbtFromListingPagerAdapter(getSupportFragmentManager());
        vViewPager.setAdapter(adapter);

        vContentTabLayout.setViewPager(vViewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) button is handled here; every other item falls through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                IbtFromListingActivity.this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two fixed tabs whose titles double as switch keys in getItem, so an unmatched title yields
     * null. This adapter uses the single-argument FragmentPagerAdapter constructor.
     */
    class IbtFromListingPagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles = new String[] {"Draft", "History"};

        public IbtFromListingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Creates a new fragment with no arguments; FragmentPagerAdapter keeps the fragment it
         * gets for each position.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (tabTitles[position]) {
                case "Draft":
                    fragment = new IbtFromDraftListingFragment();
                    break;
                case "History":
                    fragment = new IbtFromHistoryListingFragment();
                    break;
            }

            return fragment;
        }
    }
}
