/*
 * Screen for editing one transfer note, shown as tabbed pages. A TransferPresenter built in
 * onCreate holds the current note and performs load, add, update and remove. It reports back
 * through the TransferView callbacks, which this activity passes to every registered fragment
 * listener (note, status, messages) or turns into progress and error dialogs. At start the note
 * comes from the launch extra, else from a stored preference id after asking whether to continue,
 * else a new OPEN TRANSFER note is built locally. Item editor and scanner results arrive through
 * onActivityResult, and options for a new or previous note appear only once the note is no longer
 * OPEN.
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
import app.core.inventory.stock.model.ItemType;
import model.ReceivingLine;
import app.inventory.cache.ItemRepository;
import app.framework.modules.feature.common.ui.contract.FragmentContract.FragmentHost;
import app.framework.modules.feature.transfer.injection.TransferComponent;
import app.framework.modules.feature.transfer.injection.data.TransferDataStore;
import app.framework.modules.feature.transfer.error.TransferRequestException;
import app.framework.modules.feature.transfer.presenter.TransferPresenter;
import app.framework.modules.feature.transfer.view.callback.TransferRetryCallback;
import app.framework.modules.feature.transfer.view.callback.TransferPresenterCallback;
import app.framework.modules.feature.transfer.view.model.TransferNote;
import app.framework.modules.feature.transfer.view.model.TransferNoteItem;
import app.framework.modules.feature.transfer.view.ui.adapter.TransferPagerAdapter;
import app.framework.modules.feature.transfer.view.ui.contract.TransferView;
import app.framework.modules.feature.transfer.view.ui.fragment.TransferContentListener;
import app.framework.modules.feature.transfer.view.ui.fragment.TransferContentFragment;
import app.framework.modules.feature.transfer.widget.NonPageTransformer;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obtevia.xilnex.module.transfer.widget.NonSwipeableNonPageTransformViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransferNoteActivity extends TransferBaseActivity implements View.OnClickListener,
        TransferView, FragmentHost {

    static {
        LogHelper.tag("TransferNoteActivity");
    }

    private TabLayout tabLayout;
    private View roofView;
    private NonSwipeableNonPageTransformViewPager viewPager;
    private ProgressDialog progressDialog;
    /**
     * Created lazily and reused by showDialog for every message dialog, so each call must reset
     * what the last call set.
     */
    private AlertDialog.Builder builder = null;
    /**
     * Package-visible so DialogShowListener can reach its positive button; rebuilt each time the
     * search menu item is chosen and dismissed by refreshMenu.
     */
    AlertDialog searchDialog = null;

    private ItemRepository sessionStore;
    private TransferPresenterCallback viewCallbacks;
    private TransferNoteService noteCache = new TransferNoteService();
    /**
     * This same instance is passed to both the presenter and viewCallbacks in onCreate, so both
     * work on shared note data.
     */
    private TransferDataStore noteRepository = new TransferDataStore();
    private TransferPresenter presenter;
    /**
     * Overwritten by every scan result in onActivityResult, including null or empty content.
     */
    private String lastScannedCode;

    /**
     * Fragments that receive note, status and message updates; filled by onFragmentAttached and
     * replaced with an empty list before recreate when a new note is started.
     */
    private List<TransferContentListener> fragmentListeners = new ArrayList<>();

    /**
     * Adds one line through the presenter and reports the outcome to all fragments. On success the
     * message names the item plus the code that identifies it for its type: matrix code for
     * MATRIX, serial number for SERIAL, item code otherwise. For example, item Shirt of MATRIX
     * type with matrix code M-01 gives "Item Shirt (M-01) added.". On failure the result's own
     * message is shown instead. In both cases the presenter's current note is then pushed to the
     * fragments.
     */
    private void addItem(ReceivingLine receivingLine) {
        String successMessage;
        AddItemResult result = getPresenter().addItem(receivingLine, null);
        if (result.isSuccess()) {
            if (ItemType.MATRIX == receivingLine.getItemType()) {
                successMessage = "Item " + receivingLine.getItemName() + " (" + receivingLine.getMatrixCode() + ") added.";
            } else if (ItemType.SERIAL == receivingLine.getItemType()) {
                successMessage = "Item " + receivingLine.getItemName() + " (" + receivingLine.getSerialNumber() + ") added.";
            } else {
                successMessage = "Item " + receivingLine.getItemName() + " (" + receivingLine.getItemCode() + ") added.";
            }
        } else {
            successMessage = result.getMessage();
        }
        showMessageOnFragments(successMessage, result.isSuccess());
        onNoteUpdated(getPresenter().getTransferNote());
    }

    /**
     * Lines are handled one at a time in list order, so each produces its own message and its own
     * note refresh, and a failed line does not stop the rest.
     */
    private void addItems(List<ReceivingLine> receivingLines) {
        for (ReceivingLine receivingLine : receivingLines) {
            addItem(receivingLine);
        }
    }

    /**
     * Package-visible so SearchConfirmListener can call it. The retry callback captures the same
     * id, so each onRetry from the presenter repeats the identical request.
     */
    final void loadNote(final long id) {
        presenter.loadNote(id, new TransferRetryCallback() {
            @Override
            public void onRetry(String tag) {
                loadNote(id);
            }
        });
    }

    /**
     * Removes the item by id through the presenter. On success the menu is refreshed and the
     * message shown only if it is non-empty. On failure the menu is refreshed, the presenter's
     * note is pushed back to the fragments, and the error appears as a dialog with no retry.
     */
    private void handleItemRemoved(final String itemId, String successMessage) {
        AddItemResult addResult = getPresenter().removeItem(itemId);
        if (addResult.isSuccess()) {
            refreshMenu();
            if (!TextUtils.isEmpty(successMessage)) {
                showMessageOnFragments(successMessage, true);
            }
        } else {
            // The result's message takes priority over its error's toString; if both are null the
            // dialog shows no message text.
            String errorMessage = addResult.getMessage() != null ? addResult.getMessage() :
                    addResult.getError() != null ? addResult.getError().toString() : null;
            refreshMenu();
            onNoteUpdated(getPresenter().getTransferNote());
            onRequestError(null, new TransferRequestException(errorMessage), null, false);
        }
    }

    /**
     * Same outcome handling as handleItemRemoved, except that success shows no message.
     */
    private void saveItem(TransferNoteItem noteItem) {
        AddItemResult addResult = getPresenter().updateItem(noteItem);
        if (addResult.isSuccess()) {
            refreshMenu();
        } else {
            String errorMessage = addResult.getMessage() != null ? addResult.getMessage() :
                    addResult.getError() != null ? addResult.getError().toString() : null;
            refreshMenu();
            // Pushes the presenter's note again so the fragments match it after the failed update.
            onNoteUpdated(getPresenter().getTransferNote());
            onRequestError(null, new TransferRequestException(errorMessage), null, false);
        }
    }

    /**
     * Forgets the previous note in each place it can come from: the stored preference id, the
     * launch extra and the presenter. The extra must go because recreate reuses this intent, so
     * onCreate would otherwise load the old id again.
     */
    private void clearPreviousNote() {
        clearStoredNoteId();
        getIntent().removeExtra("transferNoteVo.extra.id");
        getPresenter().setTransferNote(null);
    }

    private void clearStoredNoteId() {
        getSession().getPreferences().edit()
                .remove("cp.lt.wg.tr.ne.id")
                .apply();
    }

    /**
     * Builds an unsaved note with id 0 and fills each default the constructor left unset: source
     * location from the session's store code, the current date and time, OPEN status and TRANSFER
     * type. Each field is set only when it is missing, so constructor values are kept. The note is
     * only handed to the presenter; nothing here stores it or sends it to the fragments.
     */
    private void createNewNote() {
        TransferNote newNote = new TransferNote(0);
        if (TextUtils.isEmpty(newNote.getSourceLocation())) {
            newNote.setSourceLocation(getSession().getStoreCode());
        }
        if (newNote.getDate() == null) {
            newNote.setDate(new Date());
        }
        if (newNote.getStatus() == null) {
            newNote.setStatus(TransferNote.TransferNoteStatus.OPEN);
        }
        if (TransferNote.TransferNoteType.TRANSFER != newNote.getType()) {
            newNote.setType(TransferNote.TransferNoteType.TRANSFER);
        }

        getPresenter().setTransferNote(newNote);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemsAdded(List<ReceivingLine> receivingLines, String warehouse) {
        addItems(receivingLines);
    }

    /**
     * Starts this screen for a note id. onCreate loads it only when it is greater than 0, so 0 or
     * a negative id falls back to the stored-id prompt or a new note.
     */
    public static void launch(Activity activity, long noteId) {
        Intent intent = new Intent(activity, TransferNoteActivity.class);
        intent.putExtra("transferNoteVo.extra.id", noteId);
        activity.startActivity(intent);
    }

    @Override
    public void onNoteUpdated(TransferNote note) {
        updateFragmentsNote(note);
    }

    /**
     * Sends the message to each registered fragment in registration order; if none has attached
     * yet the message goes nowhere.
     */
    public void showMessageOnFragments(String message, boolean success) {
        for (TransferContentListener listener : fragmentListeners) {
            listener.showMessage(message, success);
        }
    }

    public TransferPresenter getPresenter() {
        return presenter;
    }

    /**
     * Does nothing if no progress dialog was ever created; the reference is kept after dismissal.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void updateFragmentsStatus(String status) {
        for (TransferContentListener listener : fragmentListeners) {
            listener.showStatus(status);
        }
    }

    public void updateFragmentsNote(TransferNote note) {
        for (TransferContentListener listener : fragmentListeners) {
            listener.updateNote(note);
        }
    }

    /**
     * Only TransferContentFragment instances are registered. The cast requires them to implement
     * TransferContentListener.
     */
    @Override
    public void onFragmentAttached(String tag, Fragment fragment) {
        if (fragment instanceof TransferContentFragment) {
            TransferContentListener listener = (TransferContentListener) fragment;
            // There is no duplicate check, so a fragment attached twice receives every update
            // twice.
            fragmentListeners.add(listener);
        }
    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFinished() {

    }

    @Override
    public void onProgressDismissed() {
        dismissProgress();
    }

    @Override
    public void onProgressShown(String message) {
        showProgress(message);
    }

    @Override
    public void onWarning(String message) {

    }

    @Override
    public void onCancelled() {

    }

    /**
     * Reuses one builder, so every setting from the previous call is reset. Title, negative and
     * neutral buttons are cleared first and set again only when their text is non-empty, while
     * message, cancelable and the positive button are overwritten on each call. Each call shows a
     * new dialog, and earlier dialogs are not dismissed here.
     */
    public void showDialog(boolean cancelable,
                           String title, String message,
                           String yesBtn, DialogInterface.OnClickListener onYesClicked,
                           String cancelBtn, DialogInterface.OnClickListener onCanceled,
                           String moreBtn, DialogInterface.OnClickListener onMoreClicked) {
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setCancelable(cancelable);
        builder.setMessage(message);
        builder.setPositiveButton(yesBtn, onYesClicked);
        builder.setNegativeButton(null, null);
        if (!TextUtils.isEmpty(cancelBtn)) {
            builder.setNegativeButton(cancelBtn, onCanceled);
        }
        builder.setNeutralButton(null, null);
        if (!TextUtils.isEmpty(moreBtn)) {
            builder.setNeutralButton(moreBtn, onMoreClicked);
        }
        builder.show();
    }

    /**
     * Uses the given text unless it is null or blank, in which case the generic loading string is
     * shown; for example "  " becomes the loading text. Any earlier progress dialog is dismissed
     * first, so only the newest is on screen and tracked. Showing is skipped while the activity is
     * finishing.
     */
    public void showProgress(String text) {
        String message = getString(R.string.general_loading);
        if (text != null && !TextUtils.isEmpty(text.trim())) {
            message = text;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = DialogHelper.createProgressDialog(this, message, false, false);

        if (!isFinishing() && progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void refreshMenu() {
        invalidateOptionsMenu();
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
    }

    @Override
    public void onStatusUpdate(String status) {
        updateFragmentsStatus(status);
    }

    /**
     * Checked in this order. With RESULT_OK: 31001 saves the edited item, 31007 reloads the
     * current note, and anything else is tried as a ZXing scan. Separately, result code 1 from
     * 31001 removes the item from the note.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            // With a null intent this branch is skipped and the later checks run instead.
            if (requestCode == 31001 && null != intent) {
                // The edited item returns as JSON under the item extra and is decoded before the
                // presenter updates it.
                TransferNoteItem noteItem = TransferNoteItem.fromJson(intent.getStringExtra("transferNoteItemVo.extra"));
                saveItem(noteItem);
                return;
            }
            if (requestCode == 31007) {
                // Reloads the note the presenter currently holds, using its id.
                loadNote(getPresenter().getTransferNote().getId());
                return;
            }

            // parseActivityResult recognises only results started by an IntentIntegrator scan and
            // returns null otherwise, so unrelated OK results fall through without effect.
            final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                lastScannedCode = scanResult.getContents();
                if (!TextUtils.isEmpty(lastScannedCode)) {
                    // The scanned text is not processed here; it is passed on as a local broadcast
                    // to whichever in-app receiver listens for this action.
                    Intent sendIntent = new Intent("action.receive.result.scan.barcode");
                    sendIntent.putExtra("action.receive.result.scan.barcode.result", lastScannedCode);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(sendIntent);
                } else {
                    // An OK scan with empty content gets a snackbar on roofView instead of a
                    // broadcast.
                    Snackbar.make(roofView, "Failed to retrieve content from scanner.\n(Maybe format not supported)", Snackbar.LENGTH_LONG).show();
                }
                // The removal branch below needs result code 1, which differs from RESULT_OK (-1),
                // so a scan result could not reach it anyway.
                return;
            }
        }

        if (resultCode == 1
                && requestCode == 31001
                && null != intent) {
            TransferNoteItem noteItem = TransferNoteItem.fromJson(intent.getStringExtra("transferNoteItemVo.extra"));
            String successMessage = null;
            // The editor may supply its own message; if it is missing or empty the text falls back
            // to "Item removed", so handleItemRemoved always gets non-empty text.
            if (intent.getExtras() != null) {
                successMessage = intent.getExtras().getString(TransferNoteItemEditActivity.messageExtraKey);
            }
            if (TextUtils.isEmpty(successMessage)) {
                successMessage = "Item removed";
            }
            handleItemRemoved(noteItem.getId(), successMessage);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: a non-cancelable confirmation appears, only its positive
        // button finishes the activity, and the negative button just closes the dialog. Up
        // navigation and the home menu item also come here.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.com_obtevia_xilnex_module_transfer_confirmation));
        b.setMessage(getString(R.string.com_obtevia_xilnex_module_transfer_warning_leavingPage));
        b.setCancelable(false);
        b.setPositiveButton(getString(R.string.com_obtevia_xilnex_module_transfer_leave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        b.setNegativeButton(getString(R.string.com_obtevia_xilnex_module_transfer_cancel), null);
        b.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_obtevia_xilnex_module_transfer_activity_transfer_note);

        roofView = findViewById(R.id.vRoofView);

        viewPager = (NonSwipeableNonPageTransformViewPager) findViewById(R.id.vViewPager);
        tabLayout = (TabLayout) findViewById(R.id.vTabLayout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The page list comes from the shared TransferComponent page configuration.
        TransferPagerAdapter adapter = new TransferPagerAdapter(this, getSupportFragmentManager(), TransferComponent.getInstance().getPageConfig());
        viewPager.setPageTransformer(false, new NonPageTransformer());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Tabs 0 to 2 each get a fixed icon tinted with the unselected colour; the null checks
        // skip any index the adapter did not create.
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorTabSelected));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.colorTabNonSelected), ContextCompat.getColor(this, R.color.colorTabSelected));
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

        // Selection is shown only by icon tint: a newly selected tab gets the selected colour, the
        // one left reverts, and reselecting changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    DrawableCompat.setTint(tab.getIcon(), ContextCompat.getColor(TransferNoteActivity.this, R.color.colorTabSelected));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    DrawableCompat.setTint(tab.getIcon(), ContextCompat.getColor(TransferNoteActivity.this, R.color.colorTabNonSelected));
                }
            }
        });

        viewPager.setCurrentItem(0, false);

        // Selecting a tab that is already selected fires onTabReselected, which does nothing, so
        // the selected tint is also applied directly here.
        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).select();
            DrawableCompat.setTint(tabLayout.getTabAt(0).getIcon(), ContextCompat.getColor(this, R.color.colorTabSelected));
        }

        // Dependencies are built in order: the item repository over the session, callbacks bound
        // to this view and the shared noteRepository, then the presenter. The presenter must exist
        // before loadNote or createNewNote below use it.
        sessionStore = new ItemRepository(getSession());
        viewCallbacks = new TransferPresenterCallback(this, noteRepository);
        presenter = new TransferPresenter(getSession().getApi(), sessionStore, noteCache, noteRepository, viewCallbacks);

        // A positive launch id is loaded at once. Otherwise a non-zero stored id prompts to
        // continue or start fresh, and with neither a new note is created. For example
        // launch(activity, 42) loads note 42, while a launch without the extra reads -1 and checks
        // the stored id.
        final long noteId = getIntent().getLongExtra("transferNoteVo.extra.id", -1);
        if (noteId > 0) {
            loadNote(noteId);
        } else {
            // 0 is the default when nothing is stored and counts as no id; any other stored value,
            // negative included, triggers the prompt.
            final long id = getSession().getPreferences().getLong("cp.lt.wg.tr.ne.id", 0);
            if (id != 0) {
                final String lastId = String.valueOf(id);

                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(getString(R.string.com_obtevia_xilnex_module_transfer_question_continuePreviousTransferNote));
                b.setMessage(getString(R.string.com_obtevia_xilnex_module_transfer_transferNoteId_withId, lastId));
                // Not cancelable, so the prompt closes only by choosing to continue or to start a
                // new note.
                b.setCancelable(false);
                b.setPositiveButton(R.string.general_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadNote(id);
                    }
                });
                b.setNegativeButton(getString(R.string.com_obtevia_xilnex_module_transfer_newTransferNote), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored id is removed before the new note is built, so this prompt
                        // does not offer the same id again.
                        clearPreviousNote();
                        createNewNote();
                    }
                });
                b.show();
            } else {
                createNewNote();
            }
        }
    }

    /**
     * All three optional items start hidden on each rebuild. New-note and previous-note appear
     * only when a note exists with a non-null status other than OPEN, and the quantity editor item
     * stays hidden in this method. With no note yet both remain hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.com_obtevia_xilnex_module_transfer_menu_activity_transfer_note, menu);
        menu.findItem(R.id.action_enableQtyEditor).setVisible(false);
        menu.findItem(R.id.action_newTransferNote).setVisible(false);
        menu.findItem(R.id.action_previousTransferNote).setVisible(false);
        TransferNote note = getPresenter().getTransferNote();
        if (note != null
                && note.getStatus() != null
                && TransferNote.TransferNoteStatus.OPEN != note.getStatus()) {
            menu.findItem(R.id.action_newTransferNote).setVisible(true);
            menu.findItem(R.id.action_previousTransferNote).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // presenter is assigned late in onCreate, so it can still be null here.
        if (presenter != null) {
            presenter.destroy();
        }
        // Dismissing the progress dialog keeps its window from staying attached to the destroyed
        // activity.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        } else if (R.id.action_newTransferNote == item.getItemId()) {
            // After confirmation the old note is cleared, a new one built, the listener list
            // emptied and the activity recreated. Because the launch extra and stored id are gone,
            // the recreated activity's onCreate finds neither and builds a new note itself.
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(getString(R.string.com_obtevia_xilnex_module_transfer_newTransferNote));
            b.setMessage(getString(R.string.com_obtevia_xilnex_module_transfer_warning_startANewTransferNote));
            b.setCancelable(false);
            b.setPositiveButton(getString(R.string.com_obtevia_xilnex_module_transfer_createNew), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearPreviousNote();
                    createNewNote();
                    viewPager.setCurrentItem(0, false);
                    fragmentListeners = new ArrayList<>();
                    recreate();
                }
            });
            b.setNegativeButton(getString(R.string.general_dismiss), null);
            b.show();
            return true;
        } else if (R.id.action_previousTransferNote == item.getItemId()) {
            // Builds the search dialog by hand: a numeric EditText with 16dp side margins inside a
            // LinearLayout.
            final EditText editText = new EditText(this);
            float dpi = getResources().getDisplayMetrics().density;
            // Converts 16dp to pixels, rounding to nearest: density 2.0 gives (int)(32 + 0.5) = 32
            // px, density 1.33 gives (int)(21.28 + 0.5) = 21 px.
            int p = (int) (16.0f * dpi + 0.5f);
            final LinearLayout rl = new LinearLayout(this);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = p;
            params.rightMargin = p;
            editText.setLayoutParams(params);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            rl.addView(editText);

            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(getString(R.string.com_obtevia_xilnex_module_transfer_searchTransferNote));
            b.setMessage(getString(R.string.com_obtevia_xilnex_module_transfer_transferNoteId_withColon));
            b.setView(rl);
            b.setNegativeButton(R.string.general_cancel, null);
            // The Search button gets no listener here; DialogShowListener attaches one after the
            // dialog shows, so pressing it does not close the dialog by default.
            b.setPositiveButton(R.string.general_search, null);
            b.setCancelable(true);
            // create rather than show, so the show listener is in place before the dialog appears.
            searchDialog = b.create();
            searchDialog.setOnShowListener(new DialogShowListener(this, editText));

            // Enter on key release and the IME Done action both press the same Search button, but
            // only when the text is non-blank; otherwise the event goes to default handling.
            editText.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View view, int i, KeyEvent evt) {
                    if ((evt.getAction() == KeyEvent.ACTION_UP) && (i == KeyEvent.KEYCODE_ENTER)) {
                        if (editText.getText().toString().trim().length() != 0) {
                            // performClick runs the handler set in onShow, so keyboard submission
                            // follows the same path as tapping Search.
                            searchDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                            return true;
                        }
                    }

                    return false;
                }
            });

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (editText.getText().toString().trim().length() != 0) {
                            searchDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                            return true;
                        }
                    }
                    return false;
                }
            });

            searchDialog.show();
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
        // Re-checks menu visibility each time the screen returns, for example after the item
        // editor or the scanner closes.
        refreshMenu();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onRequestError(final String tag, Exception error, final TransferRetryCallback retry, final boolean showCancel) {
        String message;
        if (error instanceof TransferRequestException) {
            message = error.getMessage();
            if (retry != null) {
                if (showCancel) {
                    showDialog(false,
                            null,
                            message,
                            getString(R.string.general_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    retry.onRetry(tag);
                                }
                            },
                            getString(R.string.general_cancel),
                            null,
                            null,
                            null
                    );
                } else {
                    showDialog(false,
                            null,
                            message,
                            getString(R.string.general_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    retry.onRetry(tag);
                                }
                            },
                            null,
                            null,
                            null,
                            null
                    );
                }

            } else {
                // No retry: one Dismiss button with no listener, which only closes the dialog.
                showDialog(false,
                        null,
                        message,
                        getString(R.string.general_dismiss),
                        null,
                        null,
                        null,
                        null,
                        null
                );
            }
        } else {
            // For any error other than TransferRequestException, a cause is required, because its
            // toString becomes the message.
            message = error.getCause().toString();
            if (retry != null) {
                if (showCancel) {
                    showDialog(false,
                            null,
                            message,
                            getString(R.string.general_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    retry.onRetry(tag);
                                }
                            },
                            getString(R.string.general_cancel),
                            null,
                            null,
                            null);
                } else {
                    showDialog(false,
                            null,
                            message,
                            getString(R.string.general_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    retry.onRetry(tag);
                                }
                            },
                            null,
                            null,
                            null,
                            null
                    );
                }
            } else {
                // Same single closing button as the matching branch above, labelled Cancel here.
                showDialog(false,
                        null,
                        message,
                        getString(R.string.general_cancel),
                        null,
                        null,
                        null,
                        null,
                        null
                );
            }
        }
    }

}
