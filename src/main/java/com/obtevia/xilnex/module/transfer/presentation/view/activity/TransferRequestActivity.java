/*
 * Drives the screen that builds a transfer request note: a tabbed pager of content fragments shows
 * the note held by a TransferPresenter, and this activity passes presenter results (added, updated
 * or removed items, errors, progress) on to every attached fragment. On start it loads a note id
 * passed in the intent, offers to resume an id saved in the session preferences, or starts a new
 * open request note. Item edits and barcode scans come back through onActivityResult, and scans
 * are rebroadcast locally. The options menu can start a new note or search one by id in a dialog
 * whose button SearchDialogShowListener wires.
 */
package com.obtevia.xilnex.module.transfer.presentation.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obtevia.xilnex.mobilityeraman.R;
import common.lib.util.DialogHelper;
import app.core.util.LogHelper;
import app.inventory.api.TransferNoteService;
import app.core.result.AddItemResult;
import app.inventory.cache.ItemRepository;
import model.ReceivingLine;
import app.core.inventory.stock.model.ItemType;
import app.framework.modules.feature.transfer.injection.data.TransferDataStore;
import app.framework.modules.feature.transfer.injection.TransferComponent;
import app.framework.modules.feature.transfer.error.TransferRequestException;
import app.framework.modules.feature.transfer.presenter.TransferPresenter;
import app.framework.modules.feature.transfer.view.model.TransferNoteItem;
import app.framework.modules.feature.transfer.view.model.TransferNote;
import app.framework.modules.feature.transfer.view.model.TransferNote.TransferNoteStatus;
import app.framework.modules.feature.transfer.view.model.TransferNote.TransferNoteType;
import app.framework.modules.feature.transfer.view.callback.TransferPresenterCallback;
import app.framework.modules.feature.transfer.view.callback.TransferRetryCallback;
import app.framework.modules.feature.transfer.view.ui.adapter.TransferPagerAdapter;
import app.framework.modules.feature.transfer.view.ui.fragment.TransferContentFragment;
import app.framework.modules.feature.transfer.view.ui.fragment.TransferContentListener;
import app.framework.modules.feature.transfer.view.ui.contract.TransferView;
import app.framework.modules.feature.transfer.widget.NonPageTransformer;
import app.framework.modules.feature.common.ui.contract.FragmentContract.FragmentHost;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obtevia.xilnex.module.transfer.widget.NonSwipeableNonPageTransformViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementing FragmentHost lets the content fragments register themselves through
 * onFragmentAttached, which fills the list that every fan-out method walks.
 */
public class TransferRequestActivity extends TransferBaseActivity implements View.OnClickListener, TransferView, FragmentHost {

    static {
        LogHelper.tag("TransferRequestActivity");
    }

    private NonSwipeableNonPageTransformViewPager viewPager;
    private TabLayout tabLayout;
    private View roofView;
    /**
     * Holds the contents of the most recent scanner result, set in onActivityResult before they
     * are rebroadcast.
     */
    private String scanResult;

    /**
     * Stays null until onCreate builds it, so every method that calls getPresenter depends on
     * onCreate having run first.
     */
    private TransferPresenter presenter;
    private TransferPresenterCallback presenterCallback;
    private TransferNoteService transferNoteRepository = new TransferNoteService();
    private ItemRepository preferenceStore;
    private TransferDataStore transferDataStore = new TransferDataStore();
    /**
     * Filled only by onFragmentAttached; showFragmentMessage, notifyFragmentsError and
     * refreshFragments do nothing while it is empty.
     */
    private List<TransferContentListener> contentFragments = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Built once and reused by showAlertDialog, so settings from an earlier dialog carry over
     * unless each call resets them.
     */
    private AlertDialog.Builder dialogBuilder = null;
    /**
     * The search-by-id dialog, left package-private because SearchDialogShowListener reads it;
     * refreshMenu dismisses it when it is set.
     */
    AlertDialog alertDialog = null;


    /**
     * Adds each line through the presenter and builds the toast text from the item name plus an
     * identifier chosen by type: matrix code for MATRIX, serial number for SERIAL, otherwise item
     * code, giving for example "Item Shirt (M-01) added." A failed add shows the result's own
     * message instead.
     */
    private void announceAddedItems(List<ReceivingLine> items) {
        for (ReceivingLine li : items) {
            AddItemResult result = getPresenter().addItem(li, null);
            String msg = null;
            if (result.isSuccess()) {
                if (ItemType.MATRIX == li.getItemType()) {
                    msg = "Item " + li.getItemName() + " (" + li.getMatrixCode() + ") " + "added.";
                } else if (ItemType.SERIAL == li.getItemType()) {
                    msg = "Item " + li.getItemName() + " (" + li.getSerialNumber() + ") " + "added.";
                } else {
                    msg = "Item " + li.getItemName() + " (" + li.getItemCode() + ") " + "added.";
                }
            } else {
                msg = result.getMessage();
            }
            showFragmentMessage(msg, result.isSuccess());
            // Fragments are refreshed after every line rather than once at the end, so each
            // message appears alongside the note state it describes.
            onNoteUpdated(this.getPresenter().getTransferNote());
        }
    }

    /**
     * Package-private so SearchButtonClickListener can call it. The retry callback calls this
     * method again with the same id, so each retry starts a fresh load with a new callback.
     */
    final void loadTransferNote(long id) {
        this.getPresenter().loadNote(id, new TransferRetryCallback() {
            @Override
            public void onRetry(String originTag) {
                loadTransferNote(id);
            }
        });
    }

    /**
     * On success it refreshes the menu and shows the given toast if there is one. On failure it
     * takes the result's message, or else the error's text, or else leaves it null. It then
     * refreshes the menu and fragments and shows an error dialog with a single button.
     */
    private void handleItemRemoved(String itemId, String toastMsg) {
        AddItemResult result = this.getPresenter().removeItem(itemId);
        String message = null;
        if (result.isSuccess()) {
            refreshMenu();
            if (!TextUtils.isEmpty(toastMsg)) {
                showFragmentMessage(toastMsg, true);
            }
        } else {
            if (result.getMessage() != null) {
                message = result.getMessage();
            } else if (result.getError() != null) {
                message = result.getError().toString();
            }
            refreshMenu();
            this.onNoteUpdated(this.getPresenter().getTransferNote());
            // Passing no retry callback makes onRequestError show only a Dismiss button.
            this.onRequestError(null, new TransferRequestException(message), null, false);
        }
    }

    /**
     * Applies an item edited in the item screen through the presenter. A failure follows the same
     * message fallback and single-button error dialog as handleItemRemoved.
     */
    private void handleNoteItem(TransferNoteItem noteItem) {
        AddItemResult result = this.getPresenter().updateItem(noteItem);
        String message = null;
        if (result.isSuccess()) {
            refreshMenu();
        } else {
            if (result.getMessage() != null) {
                message = result.getMessage();
            } else if (result.getError() != null) {
                message = result.getError().toString();
            }
            refreshMenu();
            this.onNoteUpdated(this.getPresenter().getTransferNote());
            this.onRequestError(null, new TransferRequestException(message), null, false);
        }

    }

    /**
     * Removes the saved id from both the preferences and the intent extra, so that a later
     * onCreate on this intent takes neither the load path nor the resume prompt.
     */
    private void clearPreviousTransferNote() {
        this.clearSavedTransferNoteId();
        // recreate() reuses the same intent, so without this the recreated activity would reload
        // the old id.
        this.getIntent().removeExtra("transferNoteVo.extra.id");
        this.getPresenter().setTransferNote(null);
    }

    /**
     * Only the stored id is removed; the other preferences are left alone.
     */
    private void clearSavedTransferNoteId() {
        this.getSession().getPreferences().edit().remove("cp.lt.wg.tr.rt.id").apply();
    }

    /**
     * Creates an unsaved note with id 0 and fills in only the values the constructor left unset:
     * the session user as creator, the current time as creation date, OPEN as status and REQUEST
     * as type.
     */
    private void startNewTransferNote() {
        TransferNote note = new TransferNote(0L);
        if (TextUtils.isEmpty(note.getCreatedBy())) {
            note.setCreatedBy(this.getSession().getUserName());
        }
        if (note.getCreatedDate() == null) {
            note.setCreatedDate(new Date());
        }
        if (note.getStatus() == null) {
            note.setStatus(TransferNoteStatus.OPEN);
        }
        if (TransferNoteType.REQUEST != note.getType()) {
            note.setType(TransferNoteType.REQUEST);
        }
        this.getPresenter().setTransferNote(note);
    }

    /**
     * onCreate loads only ids greater than 0; a zero or negative id falls through to the resume or
     * new-note path.
     */
    public static void launch(Activity activity, long id) {
        Intent intent = new Intent(activity, TransferRequestActivity.class);
        intent.putExtra("transferNoteVo.extra.id", id);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSubmitted() {

    }

    @Override
    public void onSaved() {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onItemsAdded(List<ReceivingLine> items, String originTag) {
        // The origin tag is not used; every added line is announced the same way.
        announceAddedItems(items);
    }

    @Override
    public void onNoteUpdated(TransferNote note) {
        refreshFragments(note);
    }

    /**
     * Callers pass the result's success flag as forceDismiss, so successful adds and removals ask
     * fragments to dismiss the message.
     */
    public void showFragmentMessage(String message, boolean forceDismiss) {
        for (TransferContentListener cb : contentFragments) {
            cb.showMessage(message, forceDismiss);
        }
    }

    public TransferPresenter getPresenter() {
        return presenter;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void notifyFragmentsError(String msg) {
        for (TransferContentListener cb : contentFragments) {
            cb.showError(msg);
        }
    }

    public void refreshFragments(TransferNote note) {

        for (TransferContentListener cb : contentFragments) {
            cb.updateNote(note);
        }
    }

    /**
     * Only TransferContentFragment instances are registered, and the request code is ignored.
     */
    @Override
    public void onFragmentAttached(String requestCode, Fragment fragment) {
        if (fragment instanceof TransferContentFragment) {
            TransferContentListener callback = (TransferContentListener) fragment;
            contentFragments.add(callback);
        }
    }

    @Override
    public void onProgressDismissed() {
        dismissProgress();
    }

    @Override
    public void onProgressShown(String message) {
        showProgress(message);
    }

    /**
     * Shows a new dialog from the shared builder. Because the builder keeps earlier settings, the
     * title, negative button and neutral button are cleared first and set again only when their
     * text is non-empty. The positive button is always set, even with a null label.
     */
    public void showAlertDialog(boolean cancelable, String title, String message, String positiveLabel,
                                DialogInterface.OnClickListener posListener, String negLabel,
                                DialogInterface.OnClickListener negListener, String neutralLabel, DialogInterface.OnClickListener neutralListener) {
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(this);
        }

        // Resetting here means a call with no title does not show the previous dialog's title.
        dialogBuilder.setTitle(null);

        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }

        dialogBuilder.setCancelable(cancelable);

        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveLabel, posListener);

        // Cleared so that a call with no negative label does not inherit the previous dialog's
        // Cancel button.
        dialogBuilder.setNegativeButton(null, null);

        if (!TextUtils.isEmpty(negLabel)) {
            dialogBuilder.setNegativeButton(negLabel, negListener);
        }

        dialogBuilder.setNeutralButton(null, null);

        if (!TextUtils.isEmpty(neutralLabel)) {
            dialogBuilder.setNeutralButton(neutralLabel, neutralListener);
        }

        dialogBuilder.show();

    }

    /**
     * Uses the general loading string unless the message has visible text; a message of "  "
     * therefore falls back to the default. Any earlier progress dialog is dismissed first so that
     * the field tracks a single dialog.
     */
    public void showProgress(String message) {
        String titleBlock = this.getString(R.string.general_loading);

        if (message != null && !TextUtils.isEmpty(message.trim())) {
            titleBlock = message;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = DialogHelper.createProgressDialog(this, titleBlock, false, false);
        // Showing is skipped while the activity is finishing.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void refreshMenu() {
        invalidateOptionsMenu();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onError(String msg) {
        notifyFragmentsError(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 31002 && data != null) {
                TransferNoteItem note = TransferNoteItem.fromJson(
                        data.getStringExtra("transferNoteItemVo.extra"));
                this.handleNoteItem(note);
                return;
            }

            if (requestCode == 31007){
                // Reloads by the id of the note the presenter already holds, so a note must be set
                // when this result arrives.
                this.loadTransferNote(getPresenter().getTransferNote().getId());
                return;
            }


            // Returns null for request codes that do not belong to the scan integration, and such
            // results are then ignored.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                scanResult = result.getContents();

                // A scan that returns no contents is reported on the root view instead of being
                // broadcast.
                if (TextUtils.isEmpty(scanResult)) {
                    Snackbar.make(roofView, "Failed to retrieve content from scanner.\n(Maybe format not supported)", Snackbar.LENGTH_LONG)
                            .show();
                } else {
                    // Listeners receive the scanned text under the action's result extra and do
                    // not need a reference to this activity.
                    Intent onScanIntent = new Intent("action.receive.result.scan.barcode");
                    onScanIntent.putExtra("action.receive.result.scan.barcode.result", scanResult);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(onScanIntent);
                }
                return;
            }
        }
        if (resultCode == RESULT_FIRST_USER) {// ON Remove Note Item
            if (requestCode == 31002 && data != null) {
                TransferNoteItem noteItem = TransferNoteItem.fromJson(
                        data.getStringExtra("transferNoteItemVo.extra"));
                String toastMsg = null;
                if (data.getExtras() != null) {
                    // The message comes from the edit screen when it provides one; otherwise the
                    // default "Item removed" is shown.
                    toastMsg = data.getExtras().getString(TransferNoteItemEditActivity.messageExtraKey);
                }
                if (TextUtils.isEmpty(toastMsg)) {
                    toastMsg = "Item removed";
                }
                this.handleItemRemoved(noteItem.getId(), toastMsg);
            }
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.com_obtevia_xilnex_module_transfer_confirmation));
        builder.setMessage(getString(R.string.com_obtevia_xilnex_module_transfer_warning_leavingPage));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.com_obtevia_xilnex_module_transfer_leave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.com_obtevia_xilnex_module_transfer_cancel), null);
        builder.show();
    }

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_obtevia_xilnex_module_transfer_activity_transfer_note);

        roofView = findViewById(R.id.vRoofView);
        viewPager = findViewById(R.id.vViewPager);
        tabLayout = findViewById(R.id.vTabLayout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The page layout comes from the shared TransferComponent configuration, so the number of
        // tabs is not fixed here; the tab 0 to 2 icon setup below skips any tab that does not
        // exist.
        TransferPagerAdapter adapter = new TransferPagerAdapter(this, getSupportFragmentManager(), TransferComponent.getInstance().getPageConfig());
        viewPager.setPageTransformer(false, new NonPageTransformer());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorTabSelected));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.colorTabNonSelected),
                ContextCompat.getColor(this, R.color.colorTabSelected));

        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).setIcon(R.drawable.ic_info_non_selected);
            DrawableCompat.setTint(tabLayout.getTabAt(0).getIcon(), ContextCompat.getColor(this, R.color.colorTabNonSelected));
        }
        if (tabLayout.getTabAt(1) != null) {
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_cart_item_list_non_selected);
            DrawableCompat.setTint(tabLayout.getTabAt(1).getIcon(), ContextCompat.getColor(this, R.color.colorTabNonSelected));
        }
        if (tabLayout.getTabAt(2) != null) {
            tabLayout.getTabAt(2).setIcon(R.drawable.ic_action_non_selected);
            DrawableCompat.setTint(tabLayout.getTabAt(2).getIcon(), ContextCompat.getColor(this, R.color.colorTabNonSelected));
        }

        // Switches an icon's tint between the selected and unselected colours as tabs change.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    DrawableCompat.setTint(tab.getIcon(), ContextCompat.getColor(TransferRequestActivity.this, R.color.colorTabNonSelected));
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    DrawableCompat.setTint(tab.getIcon(), ContextCompat.getColor(TransferRequestActivity.this, R.color.colorTabSelected));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The first page is shown without animation, and its icon is tinted as selected here
        // directly rather than left to the listener.
        viewPager.setCurrentItem(0, false);
        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).select();
            DrawableCompat.setTint(tabLayout.getTabAt(0).getIcon(), ContextCompat.getColor(this, R.color.colorTabSelected));
        }

        // The callback wraps this activity and shares the data store with the presenter, which is
        // how presenter results come back to the TransferView methods.
        presenterCallback = new TransferPresenterCallback(this, transferDataStore);
        preferenceStore = new ItemRepository(this.getSession());
        presenter = new TransferPresenter(
                this.getSession().getApi(), preferenceStore, transferNoteRepository, transferDataStore, presenterCallback);

        // The default of -1 means a missing extra is treated like any other id that is not
        // positive.
        long loadId = this.getIntent().getLongExtra("transferNoteVo.extra.id", -1);
        if (loadId > 0) {
            this.loadTransferNote(loadId);
            return;
        }

        // A stored value of 0 means there is no note to resume.
        final long noteId = this.getSession().getPreferences().getLong(
                "cp.lt.wg.tr.rt.id", 0L);
        if (noteId != 0) {
            String noteIdStr = String.valueOf(noteId);

            // The prompt cannot be cancelled, so the user must pick Continue or New. Until then
            // the presenter has no note, which onCreateOptionsMenu allows for by checking for
            // null.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.com_obtevia_xilnex_module_transfer_question_continuePreviousTransferNote));
            builder.setMessage(getString(R.string.com_obtevia_xilnex_module_transfer_transferNoteId_withId, noteIdStr));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.general_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadTransferNote(noteId);
                }
            });
            builder.setNegativeButton(getString(R.string.com_obtevia_xilnex_module_transfer_newTransferNote), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearPreviousTransferNote();
                    startNewTransferNote();

                }
            });
            builder.show();
            return;
        }
        startNewTransferNote();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.com_obtevia_xilnex_module_transfer_menu_activity_transfer_request, menu);
        menu.findItem(R.id.action_enableQtyEditor).setVisible(false);
        menu.findItem(R.id.action_newTransferRequest).setVisible(false);
        menu.findItem(R.id.action_previousTransferRequest).setVisible(false);

        if (this.getPresenter().getTransferNote() != null && this.getPresenter().getTransferNote().getStatus() != null &&
                TransferNoteStatus.OPEN != this.getPresenter().getTransferNote().getStatus()) {
            menu.findItem(R.id.action_newTransferRequest).setVisible(true);
            menu.findItem(R.id.action_previousTransferRequest).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released and any progress dialog closed before the activity itself is
        // torn down.
        if (presenter != null) {
            presenter.destroy();
        }
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        } else if (R.id.action_newTransferRequest == item.getItemId()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.com_obtevia_xilnex_module_transfer_newTransferNote));
            builder.setMessage(getString(R.string.com_obtevia_xilnex_module_transfer_warning_startANewTransferNote));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.com_obtevia_xilnex_module_transfer_createNew), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearPreviousTransferNote();
                    startNewTransferNote();
                    viewPager.setCurrentItem(0, false);
                    contentFragments = new ArrayList<>();
                    TransferRequestActivity.this.recreate();

                }
            });
            builder.setNegativeButton(getString(R.string.general_dismiss), null);
            builder.show();
            return true;
        } else if (R.id.action_previousTransferRequest == item.getItemId()) {
            // Builds a numeric id field with side margins of 16dp converted to pixels and rounded.
            // At density 2.0 that is 16 × 2.0 + 0.5 = 32.5, giving 32 pixels.
            EditText input = new EditText(this);
            int padding = (int) (16.0f * getResources().getDisplayMetrics().density + 0.5f);
            LinearLayout mainVwEtKeywordSearchPopup = new LinearLayout(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.leftMargin = padding;
            param.rightMargin = padding;
            input.setLayoutParams(param);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            mainVwEtKeywordSearchPopup.addView(input);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.com_obtevia_xilnex_module_transfer_searchTransferNote));
            builder.setMessage(getString(R.string.com_obtevia_xilnex_module_transfer_transferNoteId_withColon));
            builder.setView(mainVwEtKeywordSearchPopup);
            builder.setNegativeButton(R.string.general_cancel, null);
            // A null listener here is replaced once the dialog is shown by
            // SearchDialogShowListener, so a search does not close the dialog on its own.
            builder.setPositiveButton(R.string.general_search, null);
            builder.setCancelable(true);

            // Assigned before the listeners are attached and before show, because the show
            // listener and both key handlers read this field.
            alertDialog = builder.create();
            alertDialog.setOnShowListener(new SearchDialogShowListener(this, input));

            input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Enter on key-up with non-blank text clicks the Search button and so takes
                    // the same path as a tap. Blank text returns false and leaves the key to
                    // default handling.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_ENTER) {
                        if (input.getText().toString().trim().length() != 0) {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                            return true;
                        }
                    }
                    return false;
                }
            });

            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's Done action follows the same rule as Enter.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (input.getText().toString().trim().length() != 0) {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                            return true;
                        }
                    }
                    return false;
                }
            });

            alertDialog.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu on every resume, and also closes any open search dialog.
        refreshMenu();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onRequestError(final String originTag, Exception e, final TransferRetryCallback callback, boolean showCancel) {
        if (e instanceof TransferRequestException) {
            String errorMessage = e.getMessage();
            if (callback != null) {
                if (showCancel) {
                    this.showAlertDialog(false, null, errorMessage, this.getString(R.string.general_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onRetry(originTag);
                                }
                            }, this.getString(R.string.general_cancel), null, null, null);
                } else {
                    this.showAlertDialog(false, null, errorMessage, this.getString(R.string.general_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onRetry(originTag);
                                }
                            }, null, null, null, null);
                }
            } else {
                this.showAlertDialog(false, null, errorMessage, this.getString(R.string.general_dismiss),
                        null, null, null, null, null);
            }
        } else {
            // This branch expects the exception to carry a cause.
            String errorMessage = e.getCause().toString();
            if (callback != null) {
                if (showCancel) {
                    this.showAlertDialog(false, null, errorMessage, this.getString(R.string.general_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onRetry(originTag);
                                }
                            }, this.getString(R.string.general_cancel), null, null, null);
                } else {
                    this.showAlertDialog(false, null, errorMessage, this.getString(R.string.general_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onRetry(originTag);
                                }
                            }, null, null, null, null);
                }
            } else {
                this.showAlertDialog(false, null, errorMessage, this.getString(R.string.general_cancel),
                        null, null, null, null, null);
            }
        }
    }


}
