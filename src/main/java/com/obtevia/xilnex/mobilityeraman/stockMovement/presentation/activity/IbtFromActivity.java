/*
 * Shows one stock movement segment in two tabs and lets the user delete or submit it. The segment
 * is loaded either from the local store by uid or from the server by id. Both load paths put the
 * movement into a shared LineItemMerger and then build the pager, whose Info and Listing fragments
 * are created with the edit and camera flags. Submitting maps the movement to a MovementHeader
 * marked SAVED and posts it; success removes the local copy and closes the screen, while errors
 * offer a retry. Network calls carry tags so onDestroy can cancel them, and one progress dialog at
 * a time is tracked for both loading and submitting.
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
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import app.inventory.api.MovementApi;
import app.inventory.model.MovementHeader;
import core.common.net.ErrorMessageHelper;
import app.network.EventBus;
import common.lib.util.DialogHelper;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementDao;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementMapper;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockTransferMapper;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.IbtFromInfoFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.IbtFromItemListingFragment;

import java.util.UUID;

public class IbtFromActivity extends AuthenticatedActivity {

    /**
     * Filled by ButterKnife.bind in onCreate from the inflated layout; they stay null if onCreate
     * returns early for lack of a session.
     */
    @BindView(R.id.vToolbar)
    Toolbar vToolbar;
    @BindView(R.id.vContentTabLayout)
    SmartTabLayout vContentTabLayout;
    @BindView(R.id.vViewPager)
    ViewPager vViewPager;

    /**
     * Read from the launch extras; it decides whether the options menu is inflated and is passed
     * to both tab fragments.
     */
    private boolean isEditMode;
    /**
     * Local draft store, opened in onCreate with the session and closed in onDestroy behind a null
     * check, because onCreate can return before creating it.
     */
    private StockMovementDao segmentRepository;
    /**
     * Holds the movement currently shown; either load path sets it before the pager is built, and
     * delete and submit read it from here.
     */
    private LineItemMerger segmentHolder;
    /**
     * Only one dialog is tracked: showProgress dismisses any previous one before replacing it, and
     * hideProgress dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Taken from the session preferences, defaulting to false; it sets the camera menu item's
     * checked state and is handed to the Listing fragment.
     */
    private boolean cameraMode;

    private MovementApi apiClient = new MovementApi();

    /**
     * One source is used. A non-null uuid loads a local draft; otherwise the id must be present
     * and not -1, or onCreate throws.
     */
    public static void launch(Context context, String uuid, Long id, boolean isEditMode) {
        Intent intent = new Intent(context, IbtFromActivity.class);
        intent.putExtra("ea.uid", uuid);
        intent.putExtra("ea.id", id);
        intent.putExtra("ea.is.ee", isEditMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session nothing below runs, so the views, repository and holder stay unset.
        if (getSession() == null) {
            return;
        }
        setContentView(R.layout.activity_ibt_from);
        ButterKnife.bind(this);

        isEditMode = getIntent().getBooleanExtra("ea.is.ee", false);

        vToolbar.setTitle(getString(R.string.stockMovement_ibtFrom_ibtFrom));
        setSupportActionBar(vToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        segmentRepository = new StockMovementDao(getSession());

        segmentHolder = new LineItemMerger();

        // The uid extra takes priority over the id. -1 is the sentinel for an absent id, so an id
        // of -1 can't be loaded and ends in the AssertionError.
        if (getIntent().getStringExtra("ea.uid") != null) {
            loadDraftByUuid(getIntent().getStringExtra("ea.uid"));
        } else if (getIntent().getLongExtra("ea.id", -1) != -1) {
            loadSegmentById(getIntent().getLongExtra("ea.id", -1));
        } else {
            throw new AssertionError("A valid (non-null) extras is required to be passed from the caller activity.");
        }

        cameraMode = getSession().getPreferences().getBoolean("ibtFromSegment.cameraMode", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Outside edit mode no menu is inflated, so delete and submit aren't offered.
        if (isEditMode) {
            getMenuInflater().inflate(R.menu.menu_activity_stock_movement, menu);
            MenuItem useCameraItem = menu.findItem(R.id.action_useCamera).setChecked(cameraMode);

            // Resolves the theme's primary text colour, with -1 as the fallback. The camera and
            // delete titles are then tinted with it through spans covering their whole text.
            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
            TypedArray arr = obtainStyledAttributes(tv.data, new int[] {android.R.attr.textColorPrimary});
            int primaryColor = arr.getColor(0, -1);
            arr.recycle();

            SpannableString s = new SpannableString(getString(R.string.stockMovement_useCamera));
            s.setSpan(new ForegroundColorSpan(primaryColor), 0, s.length(), 0);
            useCameraItem.setTitle(s);

            MenuItem delete = menu.findItem(R.id.action_delete);
            s = new SpannableString(getString(R.string.stockMovement_deleteSegment));
            s.setSpan(new ForegroundColorSpan(primaryColor), 0, s.length(), 0);
            delete.setTitle(s);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending submit and load requests using the same tags that submitSegment and
        // loadSegmentById send them with.
        EventBus.getInstance().cancel("tg.st.sk.mt.it.to");
        EventBus.getInstance().cancel("tg.fh.sk.mt.it.fm");
        // Dismisses any open progress dialog before the activity is torn down.
        hideProgress();
        if (segmentRepository != null)
            segmentRepository.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_useCamera:
                // Returning false leaves the camera toggle to other menu handlers, such as those
                // of the fragments.
                return false;
            case R.id.action_delete:
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                deleteDialog.setMessage(getString(R.string.stockMovement_ibtFrom_deleteSegment));
                deleteDialog.setPositiveButton(getString(R.string.general_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the draft from the local store by the current movement's uid,
                        // then closes the screen.
                        segmentRepository.deleteByUid(segmentHolder.getMovement().getUid());
                        Toast.makeText(IbtFromActivity.this, getString(R.string.stockMovement_segmentDeleted), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                deleteDialog.setNegativeButton(R.string.general_cancel, null);
                deleteDialog.show();
                return true;
            case R.id.action_submit:
                // An empty item list blocks submission with a warning instead of the confirm
                // dialog.
                if (segmentHolder.getMovement().getItems().size() == 0) {
                    DialogHelper.alert(this, null, getString(R.string.stockMovement_emptyItemWarning), true, getString(R.string.general_dismiss), null).show();
                    return true;
                }
                AlertDialog.Builder submitDialog = new AlertDialog.Builder(this);
                submitDialog.setTitle(getString(R.string.stockMovement_submitSegment));
                submitDialog.setMessage(getString(R.string.stockMovement_ibtFrom_submitCurrentSegment));
                submitDialog.setPositiveButton(getString(R.string.general_submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each confirmed submit gets a fresh request UUID; retries from
                        // SubmitErrorListener reuse the one passed here.
                        submitSegment(UUID.randomUUID().toString(), segmentHolder.getMovement());
                    }
                });
                submitDialog.setNegativeButton(R.string.general_cancel, null);
                submitDialog.setCancelable(true);
                submitDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Synchronous path: reads the draft from the local store and builds the pager at once, with no
     * progress dialog.
     */
    private void loadDraftByUuid(String uuid) {
        StockMovement segment = segmentRepository.findByUid(uuid);
        segmentHolder.setMovement(segment);

        setupViewPager();
    }

    /**
     * Asynchronous path: shows progress, fetches the header by id and maps it to a StockMovement.
     * A null mapping result shows an error whose Close button finishes the activity; otherwise the
     * movement is stored and the pager built. Network failures go to IbtFromLoadErrorListener,
     * which may call back here to retry the same id.
     */
    final void loadSegmentById(long id) {
        showProgress(getString(R.string.stockMovement_loadingSegment));
        apiClient.getMovement(id, new Response.Listener<MovementHeader>() {
            @Override
            public void onResponse(MovementHeader response) {
                StockMovement segment = new StockMovementMapper().toRealm(response);
                if (segment == null) {
                    hideProgress();
                    DialogHelper.alert(IbtFromActivity.this, null, getString(R.string.stockMovement_ibtFrom_ErrorLoading),
                            false, getString(R.string.general_close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                    return;
                }

                segmentHolder.setMovement(segment);

                setupViewPager();
                hideProgress();
            }
        }, new IbtFromLoadErrorListener(this, id), "tg.fh.sk.mt.it.fm", true);
    }

    /**
     * A null or blank message falls back to the generic loading text, so "  " becomes
     * general_loading. The new dialog isn't shown once the activity is finishing.
     */
    private void showProgress(String message) {
        String defaultMessage = getString(R.string.general_loading);
        message = message == null || TextUtils.isEmpty(message.trim())
                ? defaultMessage
                : message;

        if (progressDialog != null)
            progressDialog.dismiss();

        progressDialog = DialogHelper.createProgressDialog(this, message, false, false);

        if (!isFinishing() && progressDialog != null)
            progressDialog.show();
    }

    /**
     * Dismisses the tracked dialog if there is one; the reference is kept.
     */
    final void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Builds a new adapter and links the tab strip to the pager. It is called after segmentHolder
     * has its movement, once per successful load.
     */
    private void setupViewPager() {
        IbtFromPagerAdapter adapter = new IbtFromPagerAdapter(getSupportFragmentManager());
        vViewPager.setAdapter(adapter);

        vContentTabLayout.setViewPager(vViewPager);
    }

    /**
     * Maps the movement to a MovementHeader, marks it SAVED and posts it under the given uuid. On
     * success the local draft with the segment's uid is deleted, progress is hidden, and the
     * activity finishes before the toast shows. Failures go to SubmitErrorListener with the same
     * uuid and segment, so a retry resends an identical request.
     */
    final void submitSegment(String uuid, StockMovement segment) {
        showProgress(getString(R.string.stockMovement_ibtFrom_submittingSegment));
        MovementHeader stockTransfer = new StockTransferMapper().toStockTransfer(segment);
        stockTransfer.setDocumentStatus(MovementHeader.DocumentStatus.SAVED);
        apiClient.createMovement(uuid, stockTransfer, new Response.Listener<MovementHeader>() {
            @Override
            public void onResponse(MovementHeader response) {
                segmentRepository.deleteByUid(segment.getUid());
                hideProgress();
                finish();
                Toast.makeText(IbtFromActivity.this, getString(R.string.stockMovement_ibtFrom_submittedSuccessMsg), Toast.LENGTH_LONG).show();
            }
        }, new SubmitErrorListener(this, uuid, segment), "tg.st.sk.mt.it.to", true);
    }

    /**
     * Exposes the shared holder of the current movement.
     */
    public LineItemMerger getSegmentHolder() {
        return segmentHolder;
    }

    /**
     * Two fixed tabs. getItem dispatches on the title text, so a changed title must be matched in
     * the case labels or getItem returns null.
     */
    class IbtFromPagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles = new String[] {"Info", "Listing"};

        public IbtFromPagerAdapter(FragmentManager fm) {
            super(fm, 1);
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
                case "Info":
                    // Info gets only the edit flag, while Listing also gets the camera flag.
                    return IbtFromInfoFragment.newInstance(isEditMode);
                case "Listing":
                    return IbtFromItemListingFragment.newInstance(isEditMode, cameraMode);
            }

            return null;
        }
    }

    /**
     * Handles submit failures and offers resubmission with the original uuid and movement.
     */
    private class SubmitErrorListener implements Response.ErrorListener {
        final IbtFromActivity activity;
        final String uuid;
        final StockMovement stockMovement;

        SubmitErrorListener(IbtFromActivity activity, String uuid, StockMovement stockMovement) {
            this.activity = activity;
            this.uuid = uuid;
            this.stockMovement = stockMovement;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.hideProgress();

            // Timeouts and HTTP 409 both get the conflict message
            if (error instanceof TimeoutError || (error.networkResponse != null && error.networkResponse.statusCode == 409)) {
                // TimeoutError is checked first, so a timeout lands here even with no network
                // response. This dialog offers Retry as its only button.
                DialogHelper.alert(activity, null, activity.getString(R.string.volley_error_409_default), false, activity.getString(R.string.general_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.submitSegment(uuid, stockMovement);
                    }
                }).show();
                return;
            }

            // Any other error shows the helper's message with Retry and Dismiss. Dismiss has no
            // listener, so the activity stays open with the draft unsent.
            DialogHelper.confirm(activity, null, ErrorMessageHelper.getErrorMessage(error), false, activity.getString(R.string.general_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.submitSegment(uuid, stockMovement);
                }
            }, activity.getString(R.string.general_dismiss), null).show();
        }
    }

    /**
     * Handles load failures: Retry fetches the same id again through loadSegmentById, and Close
     * dismisses and finishes because there is no movement to show.
     */
    private class IbtFromLoadErrorListener implements Response.ErrorListener {
        final IbtFromActivity activity;
        final long segmentId;

        IbtFromLoadErrorListener(IbtFromActivity activity, long segmentId) {
            this.activity = activity;
            this.segmentId = segmentId;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.hideProgress();
            DialogHelper.confirm(activity, null, ErrorMessageHelper.getErrorMessage(error), false, activity.getString(R.string.general_retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.loadSegmentById(segmentId);
                        }
                    }, activity.getString(R.string.general_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    }).show();
        }
    }
}
