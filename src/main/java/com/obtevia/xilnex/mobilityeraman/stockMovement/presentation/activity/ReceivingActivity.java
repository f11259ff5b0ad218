/*
 * Shows one receiving stock movement in two tabs and lets the user submit it to the server or
 * delete its local copy. onCreate picks the source from the intent: a local uid is read at once
 * from StockMovementDao; otherwise a server id is fetched through MovementApi. Either path stores
 * the movement in the LineItemMerger before setupPager builds the Info and Listing fragments. A
 * submit maps the movement to a MovementHeader and posts it; success deletes the local copy and
 * finishes. On failure, the two error listeners call back into loadSegmentById, submitSegment and
 * hideProgress.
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

import com.android.volley.Response;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementDao;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementMapper;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockTransferMapper;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.ReceivingInfoFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.ReceivingItemListingFragment;

import app.inventory.api.MovementApi;
import app.inventory.model.MovementHeader;

import app.network.EventBus;

import common.lib.util.DialogHelper;

import java.util.UUID;

/**
 * Activity for viewing and editing a Receiving Segment
 * It also handles loading and submitting of a Receiving Segment
 */

public class ReceivingActivity extends AuthenticatedActivity {
    // UI references.
    @BindView(R.id.vToolbar)
    Toolbar vToolbar;
    @BindView(R.id.vContentTabLayout)
    SmartTabLayout vContentTabLayout;
    @BindView(R.id.vViewPager)
    ViewPager vViewPager;

    /**
     * The one progress dialog in use; showProgress dismisses any earlier one before replacing it,
     * and hideProgress dismisses it without clearing the reference.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the movement being shown; it is set by loadSegmentByUid or loadSegmentById and read by
     * submit, by delete and by callers of getSegmentState.
     */
    private LineItemMerger segmentState;
    /**
     * Local movement store built in onCreate from the session; it reads a draft by uid and deletes
     * it after a delete or a successful submit.
     */
    private StockMovementDao segmentStore;

    private MovementApi receivingService = new MovementApi();

    /**
     * Read from the intent in onCreate; it decides whether the options menu is inflated and is
     * passed to both tab fragments.
     */
    private boolean isEditMode;

    /**
     * Read from the session preferences in onCreate, defaulting to DEFAULT_CAMERA_MODE; it sets
     * the check state of the camera menu item and is passed to the Listing fragment.
     */
    private boolean cameraMode;

    /**
     * A constant value for default cameraMode
     */
    public static final Boolean DEFAULT_CAMERA_MODE = false;

    /**
     * Starts this activity for a segment given by its local uid or, if the uid is null, by its server id
     *
     * @param context    Calling activity
     * @param uid        Local segment uid to load
     * @param id         Segment id to load from the server
     * @param isEditMode Whether the segment can be edited
     */
    static public void start(Context context, String uid, Long id, boolean isEditMode) {
        // The uid and the id go under separate extra keys; onCreate prefers the uid and uses the
        // id only when the uid extra is null.
        Intent starter = new Intent(context, ReceivingActivity.class);
        starter.putExtra("ea.uid", uid);
        starter.putExtra("ea.id", id);
        starter.putExtra("ea.is.ee", isEditMode);

        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session nothing below runs, so the views, store and state stay unset.
        if (getSession() == null) {
            return;
        }
        setContentView(R.layout.activity_receiving);
        ButterKnife.bind(this);

        // A missing extra makes the segment read-only.
        isEditMode = getIntent().getBooleanExtra("ea.is.ee", false);
        vToolbar.setTitle(getString(R.string.stockMovement_receiving_newReceiving));
        setSupportActionBar(vToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        segmentStore = new StockMovementDao(getSession());

        segmentState = new LineItemMerger();

        // A uid loads at once from the local store. Otherwise the id extra must differ from -1,
        // the default returned when it is absent, or an AssertionError is thrown, so start must
        // pass a non-null uid or a real id.
        if (getIntent().getStringExtra("ea.uid") != null)
            loadSegmentByUid(getIntent().getStringExtra("ea.uid") );
        else {
            if(getIntent().getLongExtra("ea.id", -1) != -1L)
                loadSegmentById(getIntent().getLongExtra("ea.id", -1));
            else
                throw  new AssertionError("A valid (non-null) extras is required to be passed from the caller activity.");
        }

        cameraMode = getSession().getPreferences().getBoolean("receivingSegment.cameraMode", DEFAULT_CAMERA_MODE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Outside edit mode no menu is inflated, so the submit, delete and camera items never
        // appear for a read-only segment.
        if (isEditMode) {
            getMenuInflater().inflate(R.menu.menu_activity_stock_movement, menu);
            menu.findItem(R.id.action_useCamera).setChecked(cameraMode);
            // Set foreground text color for actionBar menu items
            TypedValue typedValue = new TypedValue();
            // We need this theme's attrs resolved and put into typedValue
            getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
            // Obtain the styled attributes.
            TypedArray arr = obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorPrimary});
            // typedArray holds the values defined by
            // android.R.attr.textColorPrimary which resolves to a
            // color int that we want
            int color = arr.getColor(0, 0xFFFFFFFF);
            // The TypedArray is recycled once the color is read; if the attribute gave no color,
            // getColor already fell back to opaque white.
            arr.recycle();
            // The camera and delete titles are rebuilt as spans over every character so they draw
            // in the resolved primary text color.
            MenuItem menuItem = menu.findItem(R.id.action_useCamera);
            SpannableString spannableString = new SpannableString(getString(R.string.stockMovement_useCamera));
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
            menuItem.setTitle(spannableString);
            MenuItem menuItemDelete = menu.findItem(R.id.action_delete);
            SpannableString spannableString1 = new SpannableString(getString(R.string.stockMovement_deleteSegment));
            spannableString1.setSpan(new ForegroundColorSpan(color), 0, spannableString1.length(), 0);
            menuItemDelete.setTitle(spannableString1);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests issued under the submit and load tags, then dismisses any open progress
        // dialog before the activity is torn down.
        EventBus.getInstance().cancel(SubmitErrorListener.SUBMIT_REQUEST_TAG);
        EventBus.getInstance().cancel(LoadErrorListener.LOAD_REQUEST_TAG);
        hideProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_submit:
                // A submit needs both remarks and to-location to be non-empty and then a non-empty
                // item list; only then is the confirmation shown.
                if (!TextUtils.isEmpty(segmentState.getMovement().getRemarks())
                        && !TextUtils.isEmpty(segmentState.getMovement().getToLocation())) {
                    if (segmentState.getMovement().getItems().size() != 0 || segmentState.getMovement().getItems().size() != 0) {
                        AlertDialog.Builder confirmSubmit = new AlertDialog.Builder(this);
                        confirmSubmit.setTitle(getString(R.string.stockMovement_submitSegment));
                        confirmSubmit.setMessage(getString(R.string.stockMovement_receiving_submitReceivingSegment));
                        // Each confirmed submit draws a new random uid; only the timeout or 409
                        // retry in SubmitErrorListener reuses an earlier one.
                        confirmSubmit.setPositiveButton(getString(R.string.general_submit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Submit this segment to the server
                                submitSegment(UUID.randomUUID().toString(), segmentState.getMovement());
                            }
                        });
                        confirmSubmit.setNegativeButton(R.string.general_cancel, null);
                        confirmSubmit.setCancelable(true);
                        confirmSubmit.show();
                    } else {
                        // The segment has no items
                        DialogHelper.alert(ReceivingActivity.this, null,
                                getString(R.string.stockMovement_emptyItemWarning),
                                true, getString(R.string.general_dismiss), null).show();
                    }
                } else {
                    // The message names what is missing. Both empty gives
                    // stockMovement_receiving_docRefNo_borang8_required; only remarks empty gives
                    // stockMovement_docRefNo_requires; only to-location empty gives
                    // stockMovement_receiving_borang8_required. For example, remarks "" with
                    // to-location "A1" picks stockMovement_docRefNo_requires.
                    DialogHelper.alert(ReceivingActivity.this, null,
                            TextUtils.isEmpty(segmentState.getMovement().getRemarks()) && TextUtils.isEmpty(segmentState.getMovement().getToLocation()) ?
                                    getString(R.string.stockMovement_receiving_docRefNo_borang8_required) :
                                    TextUtils.isEmpty(segmentState.getMovement().getRemarks()) ?
                                            getString(R.string.stockMovement_docRefNo_requires) : getString(R.string.stockMovement_receiving_borang8_required),
                            true, getString(R.string.general_dismiss), null).show();
                }
                return true;
            case R.id.action_delete:
                AlertDialog.Builder deleteSegment = new AlertDialog.Builder(this);
                deleteSegment.setMessage(getString(R.string.stockMovement_receiving_deleteReceivingSegment));
                deleteSegment.setPositiveButton(R.string.general_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Removes only the local copy, found by the current movement's uid, then
                        // closes the activity; nothing is sent to the server.
                        segmentStore.deleteByUid(segmentState.getMovement().getUid());
                        Toast.makeText(ReceivingActivity.this,
                                getString(R.string.stockMovement_segmentDeleted),
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                deleteSegment.setNegativeButton(R.string.general_cancel, null);
                deleteSegment.show();
                return true;
            case R.id.action_useCamera:
                // Returning false leaves the camera item unhandled here, so the framework passes
                // it on to the fragments' menu handlers.
                return false;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Submit a segment to server
     *
     * @param segment : The submitting segment
     * @param uid     : unique id of this submission
     */
    final void submitSegment(final String uid, final StockMovement segment) {
        showProgress(getString(R.string.stockMovement_receiving_submittingReceivingSegment));
        // The movement is mapped to a MovementHeader and marked SAVED before posting;
        // SubmitErrorListener keeps both the uid and the original segment so a retry can rebuild
        // the same request.
        MovementHeader st = new StockTransferMapper().toStockTransfer(segment);

        st.setDocumentStatus(MovementHeader.DocumentStatus.SAVED);
        receivingService.createMovement(uid, st, new Response.Listener<MovementHeader>() {
            @Override
            public void onResponse(MovementHeader response) {
                // Delete the local copy of the submitted segment
                segmentStore.deleteByUid(segment.getUid());

                // The local copy is deleted before the activity finishes, so a submitted movement
                // is not left in the local store.
                hideProgress();
                finish();
                Toast.makeText(ReceivingActivity.this,
                        getString(R.string.stockMovement_receiving_submittedSuccessMsg),
                        Toast.LENGTH_LONG).show();
            }
        }, new SubmitErrorListener(this, uid, segment), SubmitErrorListener.SUBMIT_REQUEST_TAG, true);
    }

    /**
     * Load a segment from the local store
     *
     * @param uid : Segment unique id
     */
    private void loadSegmentByUid(String uid) {
        // findByUid's result is set without a null check and the pager is built at once, with no
        // progress dialog.
        StockMovement segment = segmentStore.findByUid(uid);

        segmentState.setMovement(segment);

        setupPager();
    }

    /**
     * Load a segment from Server with the segment id
     *
     * @param id : Segment id on the server
     */
    final void loadSegmentById(final long id) {
        // LoadErrorListener also retries through this method, so it can run more than once for the
        // same id; each run shows a fresh progress dialog.
        showProgress(null);
        receivingService.getMovement(id, new Response.Listener<MovementHeader>() {
            @Override
            public void onResponse(MovementHeader response) {
                StockMovement loadedSegment = new StockMovementMapper().toRealm(response);

                // A null mapping result counts as a load failure, and the only button closes the
                // activity.
                if (null == loadedSegment) {
                    hideProgress();
                    DialogHelper.alert(ReceivingActivity.this,
                            null, getString(R.string.stockMovement_receiving_ErrorLoading), false,
                            getString(R.string.general_close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int whichButton) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            }).show();

                    return;
                }

                // The progress dialog is hidden only after the movement is stored and the tabs are
                // attached.
                segmentState.setMovement(loadedSegment);
                setupPager();
                hideProgress();
            }
        }, new LoadErrorListener(this, id), LoadErrorListener.LOAD_REQUEST_TAG, true);
    }

    /**
     * Set up pagers for the TabLayout
     */
    private void setupPager() {
        // Each call creates a new adapter that replaces any existing one on the ViewPager, and the
        // tab strip is then bound again to the pager.
        FragmentPagerAdapter pagerAdapter = new ReceivingPagerAdapter(getSupportFragmentManager());
        vViewPager.setAdapter(pagerAdapter);
        vContentTabLayout.setViewPager(vViewPager);
    }

    private void showProgress(String message) {
        // A null or whitespace-only message falls back to general_loading; for example,
        // showProgress(null) from loadSegmentById and showProgress("  ") both show the loading
        // text.
        String defMessage = getString(R.string.general_loading);

        if (message != null && !TextUtils.isEmpty(message.trim()))
            defMessage = message;

        // Dismissing the previous dialog first keeps two progress dialogs from stacking when a
        // retry starts a new request.
        if (progressDialog != null)
            progressDialog.dismiss();

        progressDialog = DialogHelper.createProgressDialog(ReceivingActivity.this, defMessage, false, false);

        // Once the activity is finishing, the dialog is created but not shown.
        if (!isFinishing() && progressDialog != null)
            progressDialog.show();
    }

    final void hideProgress() {
        // Does nothing if no dialog was ever created; the reference is kept, so later calls
        // dismiss the same dialog again.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public LineItemMerger getSegmentState() {
        return segmentState;
    }

    /**
     * The titles drive both the page count and getItem, and a title the switch does not match
     * makes getItem return null. Only the current tab's fragment is resumed. Each fragment
     * receives isEditMode, and Listing also receives cameraMode, at creation time.
     */
    class ReceivingPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = {"Info", "Listing"};

        public ReceivingPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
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
                case "Info":
                    return ReceivingInfoFragment.newInstance(isEditMode);
                case "Listing":
                    return ReceivingItemListingFragment.newInstance(isEditMode, cameraMode);
            }
            return null;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }
}
