/*
 * Shows one stock movement in a two-tab pager (info and item listing), loading it either from the
 * local store by uid or from the server by id, and lets the user submit it to the server or delete
 * the local copy. onCreate reads the extras that open() sets, creates the repository and the
 * LineItemMerger holder, then loads. Both load paths put the movement into the holder before
 * calling setupPager, and the holder is exposed through getSegmentHolder(). Submitting maps the
 * held movement to a MovementHeader marked SAVED and sends it; on success the local record is
 * deleted by uid and the screen closes. One progress dialog field is shared by loading and
 * submitting, and onDestroy cancels both request tags and closes the repository.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.TimeoutError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;
import app.network.EventBus;
import common.lib.util.DialogHelper;
import app.inventory.api.MovementApi;
import app.inventory.model.MovementHeader;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementDao;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementMapper;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockTransferMapper;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.IbtToInfoFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.IbtToItemListingFragment;

import java.util.UUID;

public class IbtToActivity extends AuthenticatedActivity
{
	@BindView (R.id.vToolbar)
	Toolbar vToolbar;

	@BindView (R.id.vContentTabLayout)
	SmartTabLayout vContentTabLayout;

	@BindView (R.id.vViewPager)
	ViewPager vViewPager;

	/**
	 * Only one dialog exists at a time: showProgress dismisses the old one before replacing it,
	 * and dismissProgress hides it without clearing the field.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Local movement store, built from the session in onCreate and closed in onDestroy; it stays
	 * null when onCreate returns early for a missing session.
	 */
	private StockMovementDao repository;
	
	/**
	 * Holds the movement on screen; the load paths must fill it before setupPager runs.
	 */
	private LineItemMerger segmentHolder;
	
	private MovementApi segmentService = new MovementApi();
	/**
	 * Set from the "ea.is.ee" extra; it decides whether the options menu is inflated and is passed
	 * to both tab fragments.
	 */
	private boolean isEdit;

	//Camera mode
	private boolean cameraMode;

	/**
	 * The local path is synchronous, so the pager is built in the same call as the read.
	 */
	private void loadSegmentByUid( String segmentUid )
	{
		StockMovement segmentMovement = repository.findByUid( segmentUid );
		segmentHolder.setMovement( segmentMovement );
		setupPager();
	}
	
	/**
	 * Asynchronous server load tagged with the string that onDestroy cancels. The pager is built
	 * only when the response maps to a non-null movement, and Retry calls this method again with
	 * the same id, which shows the progress dialog anew.
	 */
	final void loadSegmentById( long segmentId )
	{
		showProgress( getString( R.string.stockMovement_loadingSegment ) );
		segmentService.getMovement(
				segmentId, new Response.Listener<MovementHeader>() {
					@Override
					public void onResponse( MovementHeader response )
					{
						StockMovement segmentMovement = new StockMovementMapper().toRealm( response );
						// A response the mapper turns into null counts as a load failure; the
						// alert offers only Close, which finishes the activity.
						if( segmentMovement == null ) {
							dismissProgress();
							DialogHelper.alert(
									IbtToActivity.this, null, getString( R.string.stockMovement_ibtTo_ErrorLoading ), false,
									getString( R.string.general_close ), new DialogInterface.OnClickListener() {
										@Override
										public void onClick( DialogInterface dialog, int which )
										{
											dialog.dismiss();
											finish();
										}
									}).show();
							// Returning here keeps setupPager from running without a movement in
							// the holder.
							return;
						}

						// The holder is filled before the pager is built, so the pager is created
						// with the loaded movement already in place.
						segmentHolder.setMovement( segmentMovement );
						setupPager();
						dismissProgress();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse( VolleyError error )
					{
						dismissProgress();

						DialogHelper.confirm(
								IbtToActivity.this, null, ErrorMessageHelper.getErrorMessage( error ), false,
								getString( R.string.general_retry ), new DialogInterface.OnClickListener() {
									@Override
									public void onClick( DialogInterface dialog, int which )
									{
										loadSegmentById( segmentId );
									}
								}, getString( R.string.general_close ), new DialogInterface.OnClickListener() {
									@Override
									public void onClick( DialogInterface dialog, int which )
									{
										dialog.dismiss();
										finish();
									}
								}).show();
					}
				}, "tg.fh.sk.mt.it.to", true );
	}

	/**
	 * The null check covers calls made before showProgress has ever run, for example from
	 * onDestroy.
	 */
	final void dismissProgress()
	{
		if( progressDialog != null )
			progressDialog.dismiss();
	}

	/** Starts the activity.
	 * @param context context
	 * @param segmentUid segment uid to load */
	public static void open( Context context, String segmentUid, Long id, boolean edit )
	{
		// onCreate prefers the uid; the id is used only when the uid extra is null and the id
		// differs from -1. For example, open(ctx, null, 42L, false) loads id 42 from the server
		// with editing off.
		Intent i = new Intent( context, IbtToActivity.class );
		i.putExtra( "ea.uid", segmentUid );
		i.putExtra("ea.id", id);
		i.putExtra("ea.is.ee", edit);
		context.startActivity( i );
	}

	/**
	 * Each call creates a new adapter, and that adapter builds fresh fragments through getItem.
	 */
	private void setupPager()
	{
		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter( getSupportFragmentManager() );
		vViewPager.setAdapter( tabPagerAdapter );
		vContentTabLayout.setViewPager( vViewPager );
	}

	/**
	 * A null or blank message falls back to the generic loading text; for example, "  " trims to
	 * empty and shows general_loading. The dialog is not shown once the activity is finishing.
	 */
	private void showProgress(String message)
	{
		String msg = getString( R.string.general_loading );
		if( message != null && !TextUtils.isEmpty(message.trim()) )
			msg = message;

		//progress dialog lifecycle
		if( progressDialog != null )
			progressDialog.dismiss();

		progressDialog = DialogHelper.createProgressDialog(this, msg, false, false );

		if( !isFinishing() ) {
			if( progressDialog != null )
				progressDialog.show();
		}
	}

	/**
	 * @param segmentUID segment UID
	 * @param segment written segment
	 * */
	final void submitSegment( String segmentUID, StockMovement segment )
	{
		// Sends the movement as a SAVED document under segmentUID; the request is tagged with the
		// string that onDestroy cancels.
		showProgress(getString(R.string.stockMovement_ibtTo_submittingSegment) );

		MovementHeader movementHeader = new StockTransferMapper().toStockTransfer( segment );
		movementHeader.setDocumentStatus(MovementHeader.DocumentStatus.SAVED);

		// segmentUID is fresh for each submit confirmation, but both Retry buttons resend with the
		// same uid and segment object.
		segmentService.createMovement(segmentUID, movementHeader, new Response.Listener<MovementHeader>() {
			@Override
			public void onResponse( MovementHeader response )
			{
				// The local record is removed only after the server accepts the document, using
				// the segment's own uid rather than segmentUID.
				repository.deleteByUid(segment.getUid() );
				dismissProgress();
				finish();
				Toast.makeText(IbtToActivity.this, getString(R.string.stockMovement_ibtTo_submittedSuccessMsg), Toast.LENGTH_SHORT).show();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse( VolleyError error )
			{
				dismissProgress();

				// A TimeoutError or HTTP 409 gets the fixed 409 message with Retry only. Any other
				// error shows its own message with Retry and Dismiss, and Dismiss keeps the screen
				// open.
				if( error instanceof TimeoutError ||
						(error.networkResponse != null && error.networkResponse.statusCode == 409) ) {
					DialogHelper.alert(
							IbtToActivity.this, null, getString( R.string.volley_error_409_default ), false,
							getString( R.string.general_retry ), new DialogInterface.OnClickListener() {
								@Override
								public void onClick( DialogInterface dialog, int which )
								{
									// This branch has no Dismiss button, so the dialog can only be
									// left by retrying.
									submitSegment( segmentUID, segment );
								}
							}).show();
				} else {
					DialogHelper.confirm(
							IbtToActivity.this, null, ErrorMessageHelper.getErrorMessage( error ), false,
							getString( R.string.general_retry ), new DialogInterface.OnClickListener() {
								@Override
								public void onClick( DialogInterface dialog, int which )
								{
									submitSegment( segmentUID, segment );
								}
							}, getString( R.string.general_dismiss ), null ).show();
				}
			}
		}, "tg.st.sk.mt.it.to", true);
	}

	public LineItemMerger getSegmentHolder()
	{
		return segmentHolder;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Without a session the method returns before the layout and the fields are set up,
		// leaving repository and segmentHolder null.
		if( getSession() == null )
			return;
		setContentView( R.layout.activity_ibt_to );
		ButterKnife.bind( this );

		// Read before the menu is built, because onCreateOptionsMenu depends on it.
		isEdit = getIntent().getBooleanExtra("ea.is.ee",false);

		//Toolbar
		vToolbar.setTitle( R.string.stockMovement_ibtTo_ibtTo );

		setSupportActionBar( vToolbar );
		if( getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		}

		// Repository
		repository = new StockMovementDao( getSession() );

		//Load segment movements
		segmentHolder = new LineItemMerger();
		// The uid takes precedence over the id; when neither is given, the AssertionError ends the
		// launch.
		if( getIntent().getStringExtra( "ea.uid" ) != null )
			loadSegmentByUid( getIntent().getStringExtra( "ea.uid" ) );
		else if( getIntent().getLongExtra("ea.id", -1l) != -1l )
			loadSegmentById( getIntent().getLongExtra("ea.id", -1l) );
		else
			throw new AssertionError("A valid (non-null) extras is required to be passed from the caller activity.");

		//Camera usage
		cameraMode = getSession().getPreferences().getBoolean("ibtToSegment.cameraMode", false);
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Outside edit mode no items are inflated, so submit, delete and the camera toggle are not
		// offered.
		if(isEdit) {
			getMenuInflater().inflate(R.menu.menu_activity_stock_movement, menu);
			menu.findItem(R.id.action_useCamera).setChecked(cameraMode);

			//Set primary text color for menu item titles
			TypedValue titledValue = new TypedValue();
			// The theme's primary text color is resolved here so that each item title can be
			// tinted with it; -1 is the fallback when the attribute holds no color.
			getTheme().resolveAttribute(android.R.attr.textColorPrimary, titledValue, true);
			final TypedArray titledArray = obtainStyledAttributes(titledValue.data, new int[]{android.R.attr.textColorPrimary});
			int primaryTextColor = titledArray.getColor(0, -1);
			titledArray.recycle();

			MenuItem action = menu.findItem(R.id.action_useCamera);
			SpannableString s = new SpannableString(getString(R.string.stockMovement_useCamera));
			// The span covers the whole title, from 0 to its length.
			s.setSpan(new ForegroundColorSpan(primaryTextColor), 0, s.length(), 0);
			action.setTitle(s);

			action = menu.findItem(R.id.action_delete);
			s = new SpannableString(getString(R.string.stockMovement_deleteSegment));
			s.setSpan(new ForegroundColorSpan(primaryTextColor), 0, s.length(), 0);
			action.setTitle(s);
		}
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling both tags keeps load and submit callbacks from opening dialogs on a destroyed
		// activity.
		EventBus.getInstance().cancel( "tg.fh.sk.mt.it.to" );
		EventBus.getInstance().cancel( "tg.st.sk.mt.it.to" );
		dismissProgress();
		if( repository != null )
			repository.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() ) {
			case android.R.id.home:
				finish();
				return true;

			//Activity level
			case R.id.action_submit:
				// An empty item list blocks submitting and shows only a dismissible alert.
				if( segmentHolder.getMovement().getItems().size() == 0 ) {
					DialogHelper.alert(
							this, null, getString( R.string.stockMovement_emptyItemWarning ), true,
							getString( R.string.general_dismiss ), null ).show();
					return true;
				}

				new AlertDialog.Builder( this)
				.setTitle( getString( R.string.stockMovement_submitSegment ) )
				.setMessage( getString( R.string.stockMovement_ibtTo_submitCurrentSegment ) )
				.setPositiveButton(
						getString( R.string.general_submit ), new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								// A new UUID is generated each time the user confirms.
								submitSegment( UUID.randomUUID().toString(), segmentHolder.getMovement() );
							}
						} )
				.setNegativeButton( R.string.general_cancel,null)
				.setCancelable( true )
				.show();

				return true;

			case R.id.action_delete:
				new AlertDialog.Builder( this )
				.setMessage( getString( R.string.stockMovement_ibtTo_deleteSegment ) )
				.setPositiveButton(
						getString( R.string.general_delete ), new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								// Only the local record is deleted; no server request is made.
								repository.deleteByUid( segmentHolder.getMovement().getUid() );
								Toast.makeText( IbtToActivity.this, getString( R.string.stockMovement_segmentDeleted ), Toast.LENGTH_SHORT )
										.show();
								finish();
							}
						} )
				.setNegativeButton( R.string.general_cancel,null)
				.show();

				return true;
			case R.id.action_useCamera:
				return false /*use default item behavior*/;
		}

		return super.onOptionsItemSelected( item );
	}

	/** Tab pager adapter */
	class TabPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Tab order follows this array. getItem() switches on the title text, so a renamed title needs a
		 * matching case or getItem() returns null.
		 */
		private String tabTitles[] = new String[] { "Info", "Listing" };

		public TabPagerAdapter( FragmentManager fm )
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
			switch( tabTitles[position] ) {
				case "Info":
					// Both tabs get the edit flag; the listing tab also gets cameraMode as it was
					// read in onCreate.
					return IbtToInfoFragment.newInstance( isEdit );
				case "Listing":
					return IbtToItemListingFragment.newInstance( isEdit, cameraMode );
			}

			return null;
		}
	}
}
