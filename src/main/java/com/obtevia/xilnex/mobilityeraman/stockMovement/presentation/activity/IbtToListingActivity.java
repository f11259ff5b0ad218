/*
 * Shows two listing tabs, Draft and History, in a ViewPager linked to a tab strip under a toolbar.
 * launch starts it without extras. onCreate checks for a session, binds the views and wires the
 * adapter, and the up button is the only menu action handled here.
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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.IbtToDraftListingFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.IbtToHistoryListingFragment;

public class IbtToListingActivity extends AuthenticatedActivity
{
	@BindView (R.id.vToolbar)
	Toolbar vToolbar;

	@BindView (R.id.vContentTabLayout)
	SmartTabLayout vContentTabLayout;

	@BindView (R.id.vViewPager)
	ViewPager vViewPager;

	/**
	 * No extras are needed, because both tab fragments are created with no arguments.
	 */
	public static void launch( Context context )
	{
		Intent i = new Intent( context, IbtToListingActivity.class );
		context.startActivity( i );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Without a session the method returns before the layout is set, so no views are bound and
		// no pager is built.
		if( getSession() == null )
			return;
		setContentView( R.layout.activity_ibt_to_listing );
		ButterKnife.bind( this );

		//Toolbar
		vToolbar.setTitle( getString(R.string.stockMovement_ibtTo_ibtToList) );

		setSupportActionBar( vToolbar );
		if( getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		}

		//Pager adapter
		ListingTabPagerAdapter tabPagerAdapter = new ListingTabPagerAdapter( getSupportFragmentManager() );
		vViewPager.setAdapter( tabPagerAdapter );
		vContentTabLayout.setViewPager( vViewPager );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() ) {
			// Up simply finishes this activity; every other item goes to the superclass.
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected( item );
	}

	/** Tab pager adapter */
	class ListingTabPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Tab order follows this array. getItem() switches on the title text, so renaming a title needs
		 * a matching case, or getItem() returns null for that position.
		 */
		private String tabTitles[] = new String[] { "Draft", "History" };

		public ListingTabPagerAdapter( FragmentManager fm )
		{
			super( fm );
		}

		@Override
		public int getCount()
		{
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle( int position )
		{
			return tabTitles[position];
		}

		@Override
		public Fragment getItem( int position )
		{
			// Each case creates a new fragment; the adapter calls this when a page is first
			// needed.
			switch( tabTitles[position] ) {
				case "Draft":
					return new IbtToDraftListingFragment();
				case "History":
					return new IbtToHistoryListingFragment();
			}

			return null;
		}
	}
}
