/*
 * Shows one stock-return segment in two tabs, Info and Listing, and lets the user delete it
 * locally or submit it to the server. The segment comes either from the local StockMovementDao by
 * draft UID or from MovementApi by server ID. Either way it is stored in the LineItemMerger
 * exposed by getCurrentSegmentSession before setupPager builds the tabs. Submitting maps the
 * segment to a MovementHeader and posts it under a UID chosen on confirmation; on success it
 * deletes the local copy and finishes. Load and submit failures go to separate error listener
 * classes that call back into loadSegment, submitSegment and hideProgress, which is why those are
 * package-visible.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import app.inventory.api.MovementApi;
import app.inventory.model.MovementHeader;
import app.network.EventBus;
import common.lib.util.DialogHelper;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementDao;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementMapper;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockTransferMapper;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.StockReturnInfoFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.StockReturnListingFragment;

import java.util.UUID;

/**
 * Activity to view and edit a stock-return segment.
 */
public class StockReturnActivity extends AuthenticatedActivity {

    /**
     * Created in the constructor, so it already exists in onCreate; it sends both the load request
     * and the submit request.
     */
    private MovementApi apiClient;

    @BindView(R.id.vToolbar)
    Toolbar vToolbar;

    @BindView(R.id.vContentTabLayout)
    SmartTabLayout vContentTabLayout;

    @BindView(R.id.vViewPager)
    ViewPager vViewPager;

    /**
     * Holds the segment on screen. loadDraft or a successful server load sets its movement, and
     * the delete and submit actions later read the movement from here.
     */
    private LineItemMerger segmentSession;

    private StockMovementDao segmentRepository;

    /**
     * At most one progress dialog is kept, because showProgress dismisses the previous one before
     * creating another.
     */
    private ProgressDialog progressDialog;

    /**
     * Read from the session preferences at the end of onCreate. It gives the initial check state
     * of the use-camera item and is passed to the Listing tab.
     */
    private boolean cameraMode;

    /**
     * Taken from the launch extra. It decides whether the options menu is inflated and is passed
     * to both tab fragments.
     */
    private boolean isEditMode;

    public StockReturnActivity() {
        apiClient = new MovementApi();
    }

    /**
     * Launches the stock movement segment details activity.
     * @param context     Context
     * @param segmentUid  UID of the draft segment. If not null, then it will take priority
     *                    over {@code segmentId}.
     * @param segmentId   Server ID of the loaded stock movement segment.
     * @param isEditMode  {@code true} if the segment can be edited.
     */
    public static void start(Context context, String segmentUid, Long segmentId, boolean isEditMode) {
        // onCreate reads the three extras back under the same keys. A null segmentId is stored as
        // a null value, and getLongExtra then returns its default of -1.
        Intent intent = new Intent(context, StockReturnActivity.class);
        intent.putExtra("ea.uid", segmentUid);
        intent.putExtra("ea.id", segmentId);
        intent.putExtra("ea.is.ee", isEditMode);
        context.startActivity(intent);
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the layout is never set and the views are never bound, so everything
        // below is skipped.
        if (getSession() == null) {
            return;
        }

        setContentView(R.layout.activity_receiving);
        ButterKnife.bind(this);

        // Must be set here because onCreateOptionsMenu branches on it.
        isEditMode = getIntent().getBooleanExtra("ea.is.ee", false);

        // Set up and show the toolbar
        vToolbar.setTitle(getString(R.string.stockMovement_stockReturn_stockReturn));
        // The title is set before the toolbar becomes the action bar, and the Up button below acts
        // on this toolbar.
        setSupportActionBar(vToolbar);

        // Enable the "Up" button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Create the movement segment object
        segmentRepository = new StockMovementDao(getSession());
        // Both the repository and the session must exist before loading: loadDraft reads from the
        // repository, and both load paths write into the session.
        segmentSession = new LineItemMerger();

        // Load the stock-return segment
        if (getIntent().getStringExtra("ea.uid") != null) {
            // This is a draft segment
            loadDraft(getIntent().getStringExtra("ea.uid"));

        } else if (getIntent().getLongExtra("ea.id", -1) != -1) {
            // This is an online segment; load from server
            loadSegment(getIntent().getLongExtra("ea.id", -1));

        } else {
            // No initial information passed to this activity; that should not happen
            throw new AssertionError("A valid (non-null) extras is required to be passed " +
                    "from the caller activity.");
        }

        // Defaults to false when the preference was never stored.
        cameraMode = getSession().getPreferences().getBoolean("stockReturn.cameraMode", false);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Outside edit mode nothing is inflated, so the delete, submit and use-camera items are
        // never offered.
        if (isEditMode) {
            getMenuInflater().inflate(R.menu.menu_activity_stock_movement, menu);
            menu.findItem(R.id.action_useCamera).setChecked(cameraMode);

            TypedValue typedValue = new TypedValue();
            // Resolve the primary text color attribute of the theme
            this.getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);

            int styleId = typedValue.data;
            int[] attributes = new int[]
                    {
                            android.R.attr.textColorPrimary
                    };
            TypedArray typedArray = obtainStyledAttributes(styleId, attributes);

            // Falls back to white when the attribute is missing, and the TypedArray is recycled
            // right after this single read.
            int textAttrColor = typedArray.getColor(0, Color.WHITE);
            typedArray.recycle();

            MenuItem useCameraItem = menu.findItem(R.id.action_useCamera);
            SpannableString spanString = new SpannableString(getString(R.string.stockMovement_useCamera));
            // The span covers the whole title, from 0 to its length, so all the item text takes
            // the resolved color; the delete item below is styled the same way.
            spanString.setSpan(new ForegroundColorSpan(textAttrColor), 0, spanString.length(), 0);
            useCameraItem.setTitle(spanString);

            MenuItem deleteSegmentItem = menu.findItem(R.id.action_delete);
            SpannableString spanString2 = new SpannableString(getString(R.string.stockMovement_deleteSegment));
            spanString2.setSpan(new ForegroundColorSpan(textAttrColor), 0, spanString2.length(), 0);
            deleteSegmentItem.setTitle(spanString2);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // Clean up all the pending requests
        EventBus.getInstance().cancel("tg.st.sk.mt");
        // These two tags are the ones passed to createMovement and getMovement below, so this
        // cancels any pending submit or load request.
        EventBus.getInstance().cancel("tg.fh.sk.mt");
        // Dismissing here keeps the progress dialog from outliving the activity's window.
        hideProgress();
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // Nothing is deleted until the user confirms. The local record is then removed by the
            // current movement's UID, and the activity finishes.
            case R.id.action_delete:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.stockMovement_stockReturn_deleteSegment));
                builder.setPositiveButton(R.string.general_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Delete the current segment object
                        segmentRepository.deleteByUid(segmentSession.getMovement().getUid());

                        Toast toast = Toast.makeText(StockReturnActivity.this, getString(R.string.stockMovement_segmentDeleted), Toast.LENGTH_LONG);
                        toast.show();

                        // Finish the activity
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.general_cancel, null);
                builder.show();
                return true;

            case R.id.action_useCamera:
                // Not consumed here
                return false;

            // Two checks run in order before the confirmation dialog: non-empty remarks
            // (TextUtils.isEmpty treats null and "" alike), then at least one item. Each failure
            // shows an alert and stops there.
            case R.id.action_submit:
                if (TextUtils.isEmpty(segmentSession.getMovement().getRemarks())) {
                    DialogHelper.alert(this, null,
                            getString(R.string.stockMovement_docRefNo_requires),
                            true,
                            getString(R.string.general_dismiss),
                            null).show();
                    return true;
                }

                if (segmentSession.getMovement().getItems().size() == 0) {
                    DialogHelper.alert(this, null,
                            getString(R.string.stockMovement_emptyItemWarning),
                            true,
                            getString(R.string.general_dismiss),
                            null).show();
                    return true;
                }

                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(getString(R.string.stockMovement_submitSegment));
                builder2.setMessage(getString(R.string.stockMovement_stockReturn_submitCurrentSegment));
                builder2.setPositiveButton(getString(R.string.general_submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int x) {
                        // A new UUID is made for each confirmed submission, and the submit error
                        // listeners reuse it on retry instead of creating another.
                        String submitUid = UUID.randomUUID().toString();

                        // Submit the segment to the API
                        submitSegment(submitUid, segmentSession.getMovement());
                    }
                });
                builder2.setNegativeButton(R.string.general_cancel, null);
                builder2.setCancelable(true);
                builder2.show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the draft synchronously and builds the tabs at once, with no progress dialog.
     */
    private void loadDraft(String segmentUid) {
        StockMovement segment = segmentRepository.findByUid(segmentUid);

        segmentSession.setMovement(segment);
        setupPager();
    }

    /**
     * Package-visible so LoadRetryListener can call it again with the same ID. It shows the
     * progress dialog and requests the movement. On a response, a null mapping shows an alert
     * whose button finishes the activity; otherwise it fills the session, builds the tabs and
     * hides the progress. Network errors go to StockReturnLoadErrorListener, which offers retry or
     * close.
     */
    final void loadSegment(long segmentId) {
        // Show progress indicator
        showProgress(null);

        apiClient.getMovement(
                segmentId,
                new Response.Listener<MovementHeader>() {
                    @Override
                    public void onResponse(MovementHeader movementHeader) {
                        StockMovementMapper mapper = new StockMovementMapper();
                        // A new mapper is made for each response, and a null result from toRealm
                        // is treated as a load failure below.
                        StockMovement segment = mapper.toRealm(movementHeader);

                        if (segment == null) {
                            // Something wrong has happened; show an error in this case.
                            hideProgress();

                            DialogHelper.alert(StockReturnActivity.this,
                                    null, getString(R.string.stockMovement_stockReturn_ErrorLoading),
                                    false,
                                    getString(R.string.general_close),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Close the dialog and finish the activity
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                            return;
                        }

                        // Initializes the adapters for view pagers
                        segmentSession.setMovement(segment);

                        // Load the data to the views
                        setupPager();

                        // Hide that progress indicator
                        hideProgress();
                    }
                },
                new StockReturnLoadErrorListener(this, segmentId),
                "tg.fh.sk.mt",
                true);
    }

    /**
     * Builds a new adapter on each call, so it must run only after the session holds the movement
     * the tabs will show.
     */
    private void setupPager() {
        StockReturnPagerAdapter adapter = new StockReturnPagerAdapter(getSupportFragmentManager());

        vViewPager.setAdapter(adapter);
        vContentTabLayout.setViewPager(vViewPager);
    }

    /**
     * A null or blank message falls back to the loading text; for example, "  " trims to empty and
     * shows general_loading. The dialog is shown only while the activity is not finishing.
     */
    private void showProgress(String message) {
        final String defaultMsg = getString(R.string.general_loading);
        message = (message == null || TextUtils.isEmpty(message.trim())) ? defaultMsg : message;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogHelper.createProgressDialog(StockReturnActivity.this, message, false, false);
        if (!isFinishing() && progressDialog != null) progressDialog.show();
    }

    /**
     * Package-visible for the error listeners. It does nothing when no dialog was ever created.
     */
    final void hideProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Package-visible so the submit error listeners can resend the same UID and movement. The
     * movement is mapped with StockTransferMapper and marked SAVED before it is posted under the
     * given tag.
     */
    final void submitSegment(String submitUid, StockMovement segment) {
        showProgress(getString(R.string.stockMovement_stockReturn_submittingSegment));

        StockTransferMapper mapper = new StockTransferMapper();
        MovementHeader header = mapper.toStockTransfer(segment);
        header.setDocumentStatus(MovementHeader.DocumentStatus.SAVED);

        apiClient.createMovement(
                submitUid,
                header,
                new Response.Listener<MovementHeader>() {
                    // On success the local record is deleted by the movement's own UID, not by
                    // submitUid, which only identifies the request.
                    @Override
                    public void onResponse(MovementHeader movementHeader) {
                        // Remove the segment from local repository
                        segmentRepository.deleteByUid(segment.getUid());

                        // Hide the loading dialog
                        hideProgress();

                        // Finish the current activity
                        finish();

                        // finish() only schedules the close, so this toast, made with the activity
                        // context, still shows.
                        Toast toast = Toast.makeText(StockReturnActivity.this, getString(R.string.stockMovement_stockReturn_submittedSuccessMsg), Toast.LENGTH_LONG);
                        toast.show();
                    }
                },
                new StockReturnSubmitErrorListener(this, submitUid, segment),
                "tg.st.sk.mt",
                true);
    }

    /**
     * Returns the session that holds the segment shown on screen.
     */
    public LineItemMerger getCurrentSegmentSession() {
        return segmentSession;
    }


    /**
     * The tabs come from the titles array, and getItem switches on each title, so any new title
     * needs a matching case or getItem returns null.
     */
    class StockReturnPagerAdapter extends FragmentPagerAdapter {

        private String[] titles = {"Info", "Listing"};

        public StockReturnPagerAdapter(FragmentManager fm) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is resumed, and the
            // other tab stays started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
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
                    // FragmentPagerAdapter calls getItem only when it has no fragment for that
                    // position yet. Each new fragment gets the edit flag, and the Listing fragment
                    // also gets cameraMode.
                    return StockReturnInfoFragment.newInstance(isEditMode);

                case "Listing":
                    return StockReturnListingFragment.newInstance(isEditMode, cameraMode);

                default:
                    return null;
            }
        }
    }
}
