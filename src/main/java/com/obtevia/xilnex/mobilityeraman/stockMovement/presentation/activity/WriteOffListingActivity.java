/*
 * Lists write-offs in two swipeable tabs, drafts and history, below a toolbar with an up arrow.
 * onCreate binds the views, sets up the toolbar and connects a pager adapter to the tab strip; the
 * home arrow finishes the activity.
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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.WriteOffDraftListingFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.WriteOffHistoryListingFragment;

public class WriteOffListingActivity extends AuthenticatedActivity {

  @BindView(R.id.vToolbar) Toolbar vToolbar;
  @BindView(R.id.vContentTabLayout) SmartTabLayout vContentTabLayout;
  @BindView(R.id.vViewPager) ViewPager vViewPager;

  /**
   * Needs no extras.
   */
  public static void start(Context caller) {
    Intent intent = new Intent(caller, WriteOffListingActivity.class);

    caller.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no session the layout is never set, so nothing below runs and the bound fields stay
    // null.
    if (getSession() == null) {
      return;
    }
    setContentView(R.layout.activity_write_off_listing);

    ButterKnife.bind(this);

    vToolbar.setTitle(getString(R.string.stockMovement_writeOff_writeOffList));
    setSupportActionBar(vToolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // setViewPager builds its tabs from the pager's adapter, so the adapter is attached first.
    ListingPagerAdapter adapterViewPager = new ListingPagerAdapter(getSupportFragmentManager());
    vViewPager.setAdapter(adapterViewPager);
    vContentTabLayout.setViewPager(vViewPager);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  class ListingPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab order and titles. getItem matches on these strings, so renaming one without its case
     * makes getItem return null for that page.
     */
    private String[] tabTitles = new String[] { "Draft", "History" };

    public ListingPagerAdapter(FragmentManager fm) {
      // Uses the single-argument FragmentPagerAdapter constructor, unlike the editor's adapter,
      // which resumes only the current page.
      super(fm);
    }

    @Override public int getCount() {
      return tabTitles.length;
    }

    @Override public CharSequence getPageTitle(int position) {
      return tabTitles[position];
    }

    /**
     * Each call builds a new fragment: position 0 gives drafts and position 1 gives history.
     */
    @Override public Fragment getItem(int position) {
      switch (tabTitles[position]) {
        case "Draft":
          return new WriteOffDraftListingFragment();
        case "History":
          return new WriteOffHistoryListingFragment();
      }
      return null;
    }
  }
}
