/*
 * Runs a stock take counting session on the device. Scanned barcodes, typed searches, quick-pick
 * lists and imported segments are resolved into item results, routed by kind through an
 * ItemVisitor, and written as StorageItem rows on the session's Realm-managed StockTakeEntity
 * inside explicit transactions on the activity's realm. Shared mutable state ties the input paths
 * together: the realm field, the shelf input, the one-shot empty-shelf flags and the shared picker
 * options. Save, complete and adjustment calls send a ProductModel built by copyStockTake, then
 * replace or refresh the local entity from the server response. onCreate must open the realm and
 * start loading an entity before the add, save and bind paths run.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.obtevia.xilnex.mobilityeraman.R;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.result.AddItemResult;
import com.core.retail.module.quickitem.view.dialog.picker.ItemQuickPickerDialog;
import model.Recipe;
import com.core.retail.module.item.RecipeUtil;
import common.core.feature.item.model.Item;
import app.core.inventory.stock.model.ItemType;
import app.core.inventory.stock.model.Variant;
import model.ReceivingLine;
import model.Batch;
import model.Storage;
import app.inventory.cache.BarcodeItem;
import app.inventory.cache.BarcodeRepository;
import app.inventory.cache.BatchLookup;
import app.inventory.cache.BatchRecord;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.PackageItem;
import app.inventory.cache.PackageItemDao;
import app.inventory.cache.SerialLookup;
import app.inventory.cache.AltSerialRecord;
import app.core.inventory.stock.model.cache.ItemSerial;
import app.inventory.cache.SerialRecordLookup;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import app.stock.item.BundleItem;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import app.stock.item.ItemResultUtil;
import app.stock.item.ItemSource;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import app.stock.item.NormalItem;
import app.stock.item.PostpackItem;
import app.stock.item.PrepackItem;
import app.stock.item.RecipeItem;
import app.stock.item.SerialItem;
import app.stock.item.WeightedItem;
import app.module.inventory.stocktake.callback.RetryCallback;
import app.storage.model.SegmentItem;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeEntity;
import app.storage.model.StockTakeInvalidItem;
import app.storage.model.StockTakeSegment;
import app.storage.model.StorageInfo;
import app.storage.model.StorageItem;
import app.module.inventory.stocktake.loader.ui.dialog.SegmentSelectDialog;
import app.module.inventory.stocktake.mapping.remote.AdjustmentLineMapper;
import app.module.inventory.stocktake.mapping.remote.StockTakeItemsMapper;
import app.module.inventory.stocktake.mapping.remote.StockTakeModelMapper;
import app.stocktake.mapper.StockTakeConverter;
import app.stocktake.mapper.StockTakeLineMapper;
import app.module.inventory.stocktake.segment.session.view.adapter.StockTakeAdapter;
import app.module.inventory.stocktake.segment.session.view.dialog.AdjustmentSettingsDialog;
import com.core.retail.module.stocktake.ui.segment.view.dialog.ItemPickerFragment;
import app.module.inventory.stocktake.segment.session.view.dialog.SessionDetailsDialog;
import app.module.inventory.stocktake.segment.session.view.manager.StockTakeSession;
import app.module.inventory.stocktake.segment.session.view.manager.StockTakeSessionImpl;
import app.module.remote.data.api.AdjustmentApi;
import app.module.remote.data.api.AdjustmentFieldApi;
import app.core.inventory.data.remote.api.MaintenanceSettingApi;
import app.inventory.api.StockTakeApi;
import app.module.remote.data.api.model.AdjustmentField;
import app.module.remote.data.api.model.AdjustmentLine;
import app.inventory.model.MaintenanceSetting;
import app.inventory.model.StockTakeItem;
import app.inventory.model.ProductModel;
import core.common.net.ErrorMessageHelper;
import app.network.EventBus;
import common.lib.util.DialogHelper;
import app.core.util.LogHelper;
import util.NumberFormatter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.zxing.ResultPoint;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.widget.EventLogView;
import com.obtevia.widget.log.EventLogEntry;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.item.widget.StockRestrictView;
import com.obtevia.xilnex.module.item.widget.ShelfInputView;
import com.obtevia.xilnex.module.stockadjustment.presentation.view.activity.StockAdjustmentMainActivity;
import com.obtevia.xilnex.module.stocktake.internal.StockTakeRealms;
import com.obtevia.xilnex.module.stocktake.presentation.view.activity.BaseListingActivity;
import app.common.feedback.InputFeedback;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The activity is its own click listener for the tool and action buttons wired in onCreate, its
 * own SegmentSelectDialog.Listener for segment import, and its own StockTakeAdapter listener for
 * row edits and quantity changes. Configuration, permissions and preferences all come from the
 * inherited getAppConfig().
 */
public class StockTakeActivity extends BaseListingActivity
        implements View.OnClickListener, SegmentSelectDialog.Listener, StockTakeAdapter.ItemListener, StockTakeAdapter.QtyListener {

    public static final String TAG = LogHelper.tag("StockTakeActivity");

    private MaterialButton sortButton;
    private ItemSearchView itemSearchView;
    private RelativeLayout scannerContainer;
    private DecoratedBarcodeView barcodeView;
    private MaterialButton closeScannerButton;
    private EventLogView eventLogView;
    private TextView totalQtyView, totalPhysicalView;
    private LinearLayout totalOnHandContainer;
    private TextView totalOnHandView;
    private MaterialButton actionsButton;
    /**
     * Actions panel opened by the actions button; it is hidden by its close button and after a
     * successful adjustment submit.
     */
    private RelativeLayout actionsView;
    /**
     * Both views are shown or hidden together in bindStockTake from the same configuration flag.
     */
    private View completeStockTakeView, completeAdjustmentView;

    /**
     * The mode is never stored; currentInputMode derives it from which of the scanner container
     * and the search view is visible.
     */
    protected enum InputMode {
        SCANNER, TEXT_INPUT, DEFAULT
    }

    /**
     * Storage input kind chosen in onCreate from preferences: 1 for the shelf view, 0 for the
     * local cell view, 2 for the remote cell view. It is handed to the picker as its storage mode
     * in onItemSelected and is separate from the InputMode enum.
     */
    private int inputMode;

    /**
     * Holds at most one dialog; showProgress dismisses the previous one before creating the next,
     * so nested loads replace each other rather than stacking.
     */
    private ProgressDialog progressDialog;
    /**
     * Not final, because the save and complete responses close it and swap in the temporary realm
     * that holds the refreshed entity. Every transaction in this class runs on this field, so it
     * must always be the realm that owns getSession().getStockTake().
     */
    Realm realm;
    /**
     * Passed to the adapter and closed in onDestroy.
     */
    private ItemRepository itemRepository;
    /**
     * Maps a postpack or recipe parent id to its content items and their per-unit quantities.
     */
    private PackageItemDao packageItemDao;
    /**
     * Used to find the locally stored entity by uid on launch and to delete it from the options
     * menu.
     */
    private SegmentStore stockTakeRepository;
    /**
     * Supplies on-hand and restricted on-hand levels for new rows and for refreshItemsFromStock.
     */
    private StockDao stockLevelRepository;
    /**
     * Batch lookups for batchCheck and refreshItemsFromStock; the same instance is also given to
     * the session manager.
     */
    private BatchLookup batchRepository;
    /**
     * Matrix barcode stock lookups for refreshItemsFromStock; the same instance is also given to
     * the session manager.
     */
    private BarcodeRepository matrixStockRepository;

    private StockTakeApi stockTakeApi;
    private AdjustmentApi adjustmentApi;
    private AdjustmentFieldApi adjustmentFieldApi;
    /**
     * Reads maintenance setting lists by module and field name, such as stock take types and
     * adjustment types and categories.
     */
    private MaintenanceSettingApi lookupApi;

    /**
     * Resolves scanned text asynchronously into a call on searchResultCallback, and resolves item
     * ids synchronously through findItem for postpack and recipe expansion.
     */
    private DataManager itemLookup;
    /**
     * One builder shared by every picker. build() is called per picker, so setters applied here,
     * such as cost visibility, storage enabled and storage mode, carry over to all later pickers.
     */
    private ItemPickerFragment.InputOptions.InputConfig pickerOptions;
    /**
     * Holds the current StockTakeEntity and performs the matching (findItem) and insertion
     * (addLine) of lines into it.
     */
    private StockTakeSession sessionManager;

    private StockTakeAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Success or error feedback; it is fired from logEvent and directly from the add paths.
     */
    private InputFeedback feedback;

    private Chip statusChip;
    private HorizontalScrollView toolsContainer;
    private MaterialButton quickItemButton;
    private MaterialButton scanBarcodeButton;
    private MaterialButton searchButton;
    /**
     * Set in onCreate to one of three input views; its current storage becomes the shelf for
     * scans, quick items, notes, and the last storage saved in onStop.
     */
    private ShelfInputView storageInput;
    /**
     * Its checked state decides whether new lines count as restricted stock; it is hidden and
     * unchecked from the options menu.
     */
    private StockRestrictView restrictView;

    /**
     * quantityDecimals is read as a double and cast to int wherever it formats. restrictedValue is
     * the maximum quantity per line; the stock-take-specific setting overrides the global one when
     * it is above zero, and 0 disables the cap.
     */
    private double quantityDecimals, restrictedValue;
    /**
     * emptyShelfAccepted is a one-shot pass set by the warning's proceed button and cleared at the
     * start of addItem, addItems and addRecipeItem. warnEmptyShelf turns false after "do not warn"
     * for the activity's lifetime. qtyEditorEnabled is loaded in onCreateOptionsMenu and keeps its
     * default of false until the menu is first built. qtyErrorShown is set by onQtyExceeded and
     * cleared by onQtyUpdated, and it blocks the buttons and save in between.
     */
    private boolean emptyShelfAccepted = false, warnEmptyShelf = true, qtyEditorEnabled,
            shelfControlEnabled = true, qtyErrorShown = false;

    /**
     * Filled from the StockTake/Type maintenance settings in loadStockTakeTypes and exposed
     * through getTypeNames.
     */
    private ArrayList<String> typeNames = new ArrayList<>();

    /**
     * Picker gate for the shelf, called by the picker and again from validateItem. Returning false
     * aborts the picker's submission; the warning dialog can then call submitSelection, and the
     * re-run passes because the dialog changed the flags.
     */
    private final ItemPickerFragment.StorageListener storageCheck = new ItemPickerFragment.StorageListener() {
        @Override
        public boolean validateStorage(ItemPickerFragment fragment, Item item, Storage storage) {
            // If an empty shelf is not accepted, and a warning should be given
            if (!emptyShelfAccepted && storage == null && warnEmptyShelf && shelfControlEnabled) {
                // Enforce empty shelf warning, and abort current callback
                showEmptyShelfWarning(null, fragment);

                return false;
            }

            // Keeps the picker's chosen storage on the activity's shelf input, so later scans and
            // onStop's setLastStorage use the same shelf.
            if (storage != null) {
                storageInput.setStorage(storage);
            }

            return true;
        }
    };

    /**
     * Accepts a serial in two ways. First, a serial number with an empty batch number that
     * SerialRecordLookup finds for this item. Second, a batch and serial pair whose
     * AltSerialRecord resolves to a serial record for this item with the same trimmed serial
     * number. Every return closes the lookups it opened; a rejection shows either "item not found"
     * or "serial number required".
     */
    private final ItemPickerFragment.SerialListener serialCheck = new ItemPickerFragment.SerialListener() {
        @Override
        public boolean validateSerial(ItemPickerFragment itemPickerFragment, Item item, Batch serial) {
            // A new lookup is opened per validation and closed before every return below.
            SerialRecordLookup serialRecordRepository = new SerialRecordLookup(getAppConfig());

            if (serial != null) {
                // First way: a plain serial number with no batch number, found directly against
                // this item.
                if (serial.getSerialNumber() != null && TextUtils.isEmpty(serial.getBatchNumber())
                        && serialRecordRepository.find(serial.getSerialNumber(), item.getItemId()) != null) {
                    serialRecordRepository.close();
                    return true;
                }

                // Second way: reached when the first way did not accept and both numbers are
                // non-null, including an empty but non-null batch number.
                if (serial.getBatchNumber() != null && serial.getSerialNumber() != null) {

                    SerialLookup serialLookup = new SerialLookup(getAppConfig());
                    AltSerialRecord serialRecord = serialLookup.find(serial.getBatchNumber(),
                            serial.getSerialNumber());

                    if (serialRecord != null) {

                        ItemSerial serialRecordItem = serialRecordRepository.find(
                                serialRecord.getSerialNumber(), item.getItemId());

                        // Both sides are trimmed, so stray whitespace in either record does not
                        // cause a mismatch.
                        if (serialRecordItem != null
                                && serialRecordItem.getSerialNumber().trim().equals(serial.getSerialNumber().trim())) {
                            serialLookup.close();
                            serialRecordRepository.close();
                            return true;
                        }
                    }

                    // The pair did not resolve to this item's serial, so the picker submission is
                    // refused.
                    showMessage(getString(R.string.com_obtevia_xilnex_module_stockTake_itemNotFound));

                    serialLookup.close();
                    serialRecordRepository.close();
                    return false;
                }
            }

            // Reached when serial is null, or when either number is null without a first-way
            // match; all of these are reported as a missing serial number.
            serialRecordRepository.close();
            showMessage(getString(R.string.com_obtevia_xilnex_module_stockTake_serialNumberRequired));

            return false;
        }
    };

    /**
     * Requires complete batch info, then requires a batch record for this item, code and expiry at
     * the current outlet. Objects.requireNonNull throws if hasBatchInfo passed yet the code or
     * expiry is null.
     */
    private final ItemPickerFragment.BatchListener batchCheck = new ItemPickerFragment.BatchListener() {

        @Override
        public boolean validateBatch(ItemPickerFragment fragment, Item item, Recipe batch) {
            if (!RecipeUtil.hasBatchInfo(batch)) {
                showMessage(getString(R.string.com_obtevia_xilnex_module_stockTake_batchInfoRequired));
                return false;
            }

            BatchRecord stock = batchRepository.findBatch(item.getItemId(),
                    Objects.requireNonNull(batch.getBatchCode()),
                    Objects.requireNonNull(batch.getExpiry()),
                    getAppConfig().getOutlet().getId());

            if (stock == null) {
                // Show item not found message
                showMessage(getString(R.string.com_obtevia_xilnex_module_stockTake_itemNotFound));

                // Abort callback
                return false;
            }

            return true;
        }
    };

    // region SCANNING LOGIC
    private long lastScanTime = 0;
    /**
     * Continuous decode callback. A result within 1300 ms of the last accepted one is dropped:
     * with scans at 0 ms, 900 ms and 1400 ms, only the first and third reach the lookup. Accepted
     * text goes to itemLookup, which answers through searchResultCallback.
     */
    private final BarcodeCallback scanCallback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {
            if (System.currentTimeMillis() - lastScanTime < 1300) {
                // 1300ms is the minimum time to wait between two consecutive scans.
                return;
            }

            // The timestamp is taken before the null check, so even a result without text restarts
            // the wait window.
            lastScanTime = System.currentTimeMillis();

            String barcodeContent = result.getText();

            if (barcodeContent == null) return;
            itemLookup.fetchItems(StockTakeActivity.this, barcodeContent, searchResultCallback);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Routes each resolved search or scan by item kind. Bundles and other unsupported kinds are
     * logged as errors, and unknown keywords or codes are also stored as invalid note items.
     * Matrix parents, serial items and batch-tracked normal items open an ItemPickerFragment, and
     * the remaining kinds go to onItemSelected. The same visitor serves the search view and the
     * empty-shelf warning's re-dispatch.
     */
    private ItemSource.ItemVisitor searchResultCallback = new ItemSource.ItemVisitor() {
        @Override
        public void visitBundle(BundleItem item) {
            logEvent(getString(R.string.com_obtevia_xilnex_module_stockTake_session_bundleTypeNotSupported), false);
        }

        @Override
        public void visitMessage(String keyword) {
            // The failure is logged even for a blank keyword; only a non-blank one is kept as a
            // note.
            logEvent(String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_itemNotFound_withKeyword), keyword), false);

            if (keyword != null && !TextUtils.isEmpty(keyword.trim())) {
                StockTakeActivity.this.addNoteItem(keyword);
            }
        }

        @Override
        public void visitMatrix(MatrixItem item) {

            // A matrix parent opens the picker on its item id so a variant can be chosen, with the
            // current shelf preselected.
            ItemPickerFragment itemPickerFragment = ItemPickerFragment.newInstanceForItem(pickerOptions.build(), item.getItemId(), storageInput.getStorage());
            itemPickerFragment.show(getSupportFragmentManager(), null);
        }

        @Override
        public void visitMatrixVariant(MatrixVariantItem variant) {
            onItemSelected(variant);
        }

        @Override
        public void visitNormal(NormalItem item) {
            // A batch-tracked item needs a batch choice, so it goes to the picker in line mode
            // with quantity 1. The batch slot is filled only when the item itself is a Recipe.
            if (item.isBatchTracked()) {
                ItemPickerFragment.InputOptions options = pickerOptions.build();

                ReceivingLine l = new ReceivingLine(item,
                        null,
                        null,
                        (item instanceof Recipe) ? (Recipe) item : null,
                        storageInput.getStorage(),
                        1);

                ItemPickerFragment f = ItemPickerFragment.newInstanceForLine(options,
                        null,
                        l,
                        null);

                f.show(getSupportFragmentManager(), null);
            } else {
                onItemSelected(item);
            }
        }

        @Override
        public void visitPostpack(PostpackItem item) {
            onItemSelected(item);
        }

        @Override
        public void visitPrepack(PrepackItem item) {
            onItemSelected(item);
        }

        @Override
        public void visitRecipe(RecipeItem item) {
            onItemSelected(item);
        }

        @Override
        public void visitSerial(SerialItem item) {
            // Open the item picker in line mode.
            ItemPickerFragment itemPickerFragment = ItemPickerFragment.newInstanceForLine(pickerOptions.build(),
                    null,
                    new ReceivingLine(item,
                            item,
                            null,
                            null,
                            storageInput.getStorage(),
                            1),
                    null);

            itemPickerFragment.show(getSupportFragmentManager(), null);
        }

        @Override
        public void visitOther(ItemResult result) {
            // Unsupported stock types are logged, and their non-blank code is kept as a note, the
            // same as a keyword that was not found.
            logEvent(getString(R.string.com_obtevia_xilnex_module_stockTake_stockTypeNotSupported), false);

            if (result.getCode() != null && !TextUtils.isEmpty(result.getCode().trim())) {
                StockTakeActivity.this.addNoteItem(result.getCode());
            }
        }

        @Override
        public void visitWeighted(WeightedItem item) {
            onItemSelected(item);
        }
    };

    /**
     * Appends an invalid-item note with quantity 1 and the current shelf name (null when no shelf
     * is set) in its own transaction. It does not rebind the list; copyStockTake later copies
     * these notes into the server payload.
     */
    private void addNoteItem(String rawResult) {
        realm.beginTransaction();
        getSession().getStockTake().getInvalidItems().add(new StockTakeInvalidItem(
                rawResult,
                1.0d,
                storageInput.getStorage() != null ? storageInput.getStorage().getName() : null
        ));
        realm.commitTransaction();
    }

    /**
     * Requests the camera only when it is not yet granted, under request code 65484.
     * onRequestPermissionsResult checks that code, resumes the scanner on a grant and falls back
     * to text input otherwise.
     */
    private void requestCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65484);
        }
    }

    /**
     * Reapplies the visible input mode after a dialog or an add: resumes the camera and keeps the
     * screen on in scanner mode, or refocuses the search field in text mode. It does nothing in
     * DEFAULT, and stopScanner is its counterpart.
     */
    private void updateScannerState() {
        if (currentInputMode() == InputMode.SCANNER) {
            // Enable keeping the screen on while the scanner is active.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            barcodeView.resume();
        } else if (currentInputMode() == InputMode.TEXT_INPUT) {
            // Request focus on search view
            itemSearchView.requestFocus();
        }
    }

    /**
     * A null or blank message resets the log to the "add an item" prompt; onCreate uses this with
     * null. Success entries use the default colour and error entries red, and each also fires the
     * matching feedback.
     */
    private void logEvent(String message, boolean success) {
        if (message == null || TextUtils.isEmpty(message.trim())) {
            eventLogView.setText(getString(R.string.com_obtevia_xilnex_module_stockTake_addItemToContinue));
        } else if (success) {
            feedback.showSuccess();
            eventLogView.addEntry(new EventLogEntry(new Date(), message), true);
        } else {
            feedback.showError();
            eventLogView.addEntry(new EventLogEntry(new Date(), android.graphics.Color.RED, message), true);
        }
    }

    /**
     * Non-cancelable alert with a single dismiss button, used for validation failures and server
     * result messages.
     */
    private void showMessage(String message) {
        DialogHelper.alert(this, null, message, false, getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss), null)
                .show();
    }

    /**
     * Pauses the camera without changing any visibility, so currentInputMode still reads SCANNER
     * and the next updateScannerState resumes it.
     */
    private void stopScanner() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        barcodeView.pause();
    }

    /**
     * Nothing changes when the visible mode already matches. Each branch sets both the scanner
     * container and the search view, so currentInputMode can read the new mode back afterwards.
     */
    private void setInputMode(InputMode inputMode) {
        if (currentInputMode() == inputMode) {
            return;
        }

        if (inputMode == InputMode.SCANNER) {

            scannerContainer.setVisibility(View.VISIBLE);
            closeScannerButton.setVisibility(View.VISIBLE);
            itemSearchView.setVisibility(View.GONE);
            // This must come after the visibility changes above; otherwise currentInputMode would
            // not yet read SCANNER and the camera would stay paused.
            updateScannerState();

        } else if (inputMode == InputMode.TEXT_INPUT) {

            scannerContainer.setVisibility(View.GONE);
            closeScannerButton.setVisibility(View.GONE);

            itemSearchView.setVisibility(View.VISIBLE);
            itemSearchView.setIconified(false);
            itemSearchView.requestFocus();

            stopScanner();

        } else {

            scannerContainer.setVisibility(View.GONE);
            closeScannerButton.setVisibility(View.GONE);
            itemSearchView.setVisibility(View.GONE);
            stopScanner();
        }
    }

    /**
     * Maps visibility to a mode: search visible with scanner gone is TEXT_INPUT, the reverse is
     * SCANNER, and both visible or both gone is DEFAULT. For example, turning the scan toggle off
     * hides only the scanner container while the search view is already gone, which reads as
     * DEFAULT.
     */
    private InputMode currentInputMode() {
        if (scannerContainer.getVisibility() == View.GONE && itemSearchView.getVisibility() == View.VISIBLE) {

            return InputMode.TEXT_INPUT;

        } else if (scannerContainer.getVisibility() == View.VISIBLE && itemSearchView.getVisibility() == View.GONE) {

            return InputMode.SCANNER;

        } else {
            return InputMode.DEFAULT;
        }
    }
    // endregion

    private void onItemSelected(Item item) {
        // Builds a line of quantity 1 on the current shelf. The serial, variant and batch slots
        // are filled only when the item implements Batch, Variant or Recipe respectively.
        ReceivingLine l = new ReceivingLine(item,
                (item instanceof Batch) ? (Batch) item : null,
                (item instanceof Variant) ? (Variant) item : null,
                (item instanceof Recipe) ? (Recipe) item : null,
                storageInput.getStorage(),
                1);

        // The camera is paused because a picker, a warning or an add follows; each of those paths
        // calls updateScannerState to resume it.
        stopScanner();

        // With the quantity editor on, the picker collects the quantity and runs the validators
        // attached in onAttachFragment. With it off, the line is added straight away with quantity
        // 1.
        if (qtyEditorEnabled) {
            // options is the same object as pickerOptions, so the storage mode set here stays on
            // the shared builder for later pickers.
            ItemPickerFragment.InputOptions.InputConfig options = pickerOptions;
            options.setStorageMode(inputMode);

            ItemPickerFragment itemPickerFragment = ItemPickerFragment.newInstanceForLine(options.build(), null, l, null);
            itemPickerFragment.show(getSupportFragmentManager(), null);
        } else {
            // If an empty shelf is not accepted, and a warning should be given
            if (!emptyShelfAccepted && storageInput.getStorage() == null && warnEmptyShelf && shelfControlEnabled) {
                // Enforce empty shelf warning, and abort current callback
                showEmptyShelfWarning((ItemResult) item, null);
                return;
            } else {
                // Postpacks and recipes are expanded into their content items before counting;
                // every other stock type is added as-is.
                if (item.getStockType() == ItemType.POSTPACK) {
                    addPostpackItem(l, restrictView.isChecked());
                } else if (item.getStockType() == ItemType.RECIPE) {
                    addRecipeItem(l, restrictView.isChecked());
                } else {
                    addItem(l, restrictView.isChecked());
                }
            }
        }
    }

    /**
     * Three-way empty-shelf prompt. "Proceed" grants a one-shot pass, "cancel" withdraws it, and
     * "do not warn" turns warnings off for the activity's lifetime. Proceed and do-not-warn then
     * resume the pending action: a picker is re-submitted, or an item is re-dispatched through the
     * visitor to onItemSelected, where the check now passes.
     */
    private void showEmptyShelfWarning(ItemResult item, ItemPickerFragment fragment) {
        // Disable any scanner/cameras when showing the dialog.
        stopScanner();

        DialogHelper.choose(this,
                getString(R.string.com_obtevia_xilnex_module_stockTake_emptyShelfWarning_title),
                getString(R.string.com_obtevia_xilnex_module_stockTake_emptyShelfWarning_message),
                false,
                getString(R.string.com_obtevia_xilnex_module_stockTake_emptyShelfWarning_proceed),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateScannerState();
                        // The pass must be set before the re-submission below, or storageCheck and
                        // onItemSelected would show this warning again.
                        emptyShelfAccepted = true;

                        if (fragment != null) {
                            fragment.submitSelection();
                        } else if (item != null) {
                            ItemResultUtil.dispatchItem(item, searchResultCallback);
                        }
                    }
                },
                getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emptyShelfAccepted = false;
                        updateScannerState();
                    }
                },
                getString(R.string.com_obtevia_xilnex_module_stockTake_segment_emptyShelfWarning_doNotWarn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateScannerState();
                        // The pass is cleared, but warnings are now off, so the re-submission
                        // below still passes the shelf check.
                        warnEmptyShelf = false;
                        emptyShelfAccepted = false;
                        if (fragment != null) {
                            fragment.submitSelection();
                        } else if (item != null) {
                            ItemResultUtil.dispatchItem(item, searchResultCallback);
                        }
                    }
                })
                .show();
    }

    /**
     * Merges one segment line into the entity without opening a transaction, since importSegments
     * holds one. A matching non-restricted row on a named shelf updates that shelf's segment entry
     * and the row total. A matching restricted row accumulates its restricted quantity. With no
     * match, a new row is created with on-hand levels from stock.
     */
    private AddItemResult addStockItem(ReceivingLine listLine, boolean restrictStock) {

        // Both settings default to true; the first chooses between replacing and adding to a
        // shelf's quantity when the same item comes in again on the same shelf.
        boolean overwriteQuantityWhenAddingSameItemWithSameShelf = getAppConfig()
                .getConfig("overwriteQuantityWhenAddingSameItemWithSameShelfFromStockTakeBySegment", Boolean.TRUE);
        boolean useDefaultShelfNoDelimiter = getAppConfig()
                .getConfig("useDefaultStockTakeShelfNoDelimiter", Boolean.TRUE);

        // Matching is delegated to the session and is kept separate for restricted and
        // non-restricted rows through the restrictStock argument.
        StorageItem existing = getSession().findItem(listLine, restrictStock);

        if (existing != null) {
            // We found an existing item. If it's not a restricted item, then increase the quantity for
            // that particular storage. If it's a restricted item, we can update its quantity directly.
            if (!restrictStock) {

                if (listLine.getStorageName() != null && !TextUtils.isEmpty(listLine.getStorageName().trim())) {
                    // Only shelf entries flagged as coming from a segment are matched, so other
                    // StorageInfo entries on the same row are left alone.
                    RealmQuery<StorageInfo> q = existing.getStorageInfos().where();
                    q.equalTo("storageName", listLine.getStorageName());
                    q.equalTo("isFromSegment", Boolean.TRUE);
                    StorageInfo existingSi = q.findFirst();

                    if (existingSi != null) {

                        if (overwriteQuantityWhenAddingSameItemWithSameShelf) {
                            // Overwrite example: the row total is 10, shelf A has 4 and the new
                            // line brings 6 for shelf A. The difference is 4 - 6 = -2, shelf A
                            // becomes 6, and the total becomes 10 - (-2) = 12.
                            BigDecimal quantityndifferance =
                                    BigDecimal.valueOf(existingSi.getQuantity()).subtract(BigDecimal.valueOf(listLine.getQuantity()));
                            existingSi.setQuantity(listLine.getQuantity());
                            existing.setQuantity(BigDecimal.valueOf(existing.getQuantity()).subtract(quantityndifferance).
                                    doubleValue());
                        } else {
                            // Accumulate example with the same numbers: shelf A becomes 4 + 6 = 10
                            // and the total becomes 10 + 6 = 16; a null total takes the line
                            // quantity instead.
                            existingSi.setQuantity(existingSi.getQuantity() + listLine.getQuantity());
                            existing.setQuantity(existing.getQuantity() == null ? listLine.getQuantity() : BigDecimal.valueOf(existing.getQuantity()).add(BigDecimal.valueOf(listLine.getQuantity())).
                                    doubleValue());
                        }


                        // The row's tag name is rebuilt from its shelf entries, so a changed shelf
                        // quantity is reflected in the label.
                        existing.rebuildTagName(useDefaultShelfNoDelimiter);
                    } else {

                        // A shelf not yet present on the row gets its own entry, and the row total
                        // grows by the line quantity.
                        existing.addIngredient(
                                listLine,
                                listLine.getQuantity(),
                                overwriteQuantityWhenAddingSameItemWithSameShelf,
                                true, useDefaultShelfNoDelimiter);
                        existing.setQuantity(existing.getQuantity() +
                                listLine.getQuantity());
                    }
                }

            } else {

                // Restricted quantities always accumulate; a null starting value takes the line
                // quantity.
                if (existing.getRestrictQuantity() != null) {
                    existing.setRestrictQuantity(existing.getRestrictQuantity() + listLine.getQuantity());
                } else {
                    existing.setRestrictQuantity(listLine.getQuantity());
                }

            }

            existing.setUpdatedDateValue(new Date());
        } else {

            // The row is created in the realm that owns the entity, so it can be added to the
            // entity's item list.
            StorageItem i = StorageItem.create(RealmObject.getRealm(getSession().getStockTake()), getSession().getStockTake().getUid(), listLine);

            // The stock level fills on-hand or restricted on-hand according to the restrict flag;
            // with no stock record both stay unset.
            Stock stock = stockLevelRepository.findForItemAndOutlet(listLine.getItemId(), getAppConfig().getOutlet().getId(), false);

            if (!restrictStock) {
                i.setQuantity(listLine.getQuantity());
            } else {
                i.setRestrictQuantity(listLine.getQuantity());
            }

            if (stock != null) {
                if (!restrictStock) {
                    i.setOnHand(stock.getTotalOnHand());
                } else {
                    i.setRestrictOnHand(stock.getTotalRestricted());
                }
            }

            // A shelf entry is recorded only for non-restricted lines with a non-blank shelf name.
            if (!restrictStock && listLine.getStorageName() != null && !TextUtils.isEmpty(listLine.getStorageName().trim())) {
                i.addIngredient(
                        listLine,
                        listLine.getQuantity(),
                        overwriteQuantityWhenAddingSameItemWithSameShelf,
                        true, useDefaultShelfNoDelimiter);
            }

            i.setUpdatedDateValue(new Date());

            i.setRestrictStock(restrictStock);
            getSession().getStockTake().getItems().add(i);
        }
        return AddItemResult.success();
    }

    /**
     * Adds one line through the session in its own transaction, commits on success and logs the
     * item with its code, its matrix barcode for matrix items, or its serial number for serial
     * items. On failure it cancels, so anything addLine wrote is rolled back. It rebinds either
     * way. Realm throws if a transaction is already open on this realm, so callers must not hold
     * one.
     */
    private void addItem(ReceivingLine listLine, boolean restrictStock) {
        // The one-shot empty-shelf pass is used up by this add, so the next shelfless add warns
        // again.
        emptyShelfAccepted = false;

        // Start a transaction
        realm.beginTransaction();

        // Attempt to add the item
        AddItemResult res = getSession().addLine(listLine, restrictStock);

        // check the result
        if (res.isSuccess()) {
            // Commit the transaction
            realm.commitTransaction();

            String name = listLine.getCode();
            if (ItemType.MATRIX == listLine.getItemType()) {
                name = listLine.getMatrixBarcode();
            } else if (ItemType.SERIAL == listLine.getItemType()) {
                name = listLine.getSerialNumber();
            }

            // Build a success message
            String message = String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_itemAddedMsg),
                    listLine.getItemName(),
                    name);

            // Show feedback that an item was succesfully added
            feedback.showSuccess();

            // Log the event
            logEvent(message, true);

            // Rebinding refreshes the list, totals, status chip and menu for the new row.
            bindStockTake(getSession().getStockTake());

            // set scanner state
            updateScannerState();
            return;
        }

        // A null message reaches logEvent, which then shows the prompt text instead of an error
        // entry.
        String message = (res.getMessage() != null) ? res.getMessage() : (res.getMessage() != null) ?
                res.getMessage().toString() : null;

        // Cancel any changes done to Realm
        realm.cancelTransaction();

        // Show feedback that we failed to add an item
        feedback.showError();

        // Log the error message
        logEvent(message, false);

        // Re-bind the list
        bindStockTake(getSession().getStockTake());

        // set scanner state
        updateScannerState();
    }

    /**
     * Adds picker or quick-pick lines one transaction at a time, so a failure rolls back only that
     * line. Each line is rebuilt on the current shelf input, replacing any storage it carried.
     * Messages are logged after the loop with one overall feedback. For example, with three lines
     * where the second fails, lines one and three are kept, two success entries and one error
     * entry are logged, and error feedback is shown.
     */
    private void addItems(List<ReceivingLine> items, boolean restrictStock) {
        emptyShelfAccepted = false;

        List<String> successMessages = new ArrayList<>();
        List<String> errorMessages = new ArrayList<>();

        for (ReceivingLine line : items) {
            // Start a transaction
            realm.beginTransaction();

            // Attempt to add the item
            AddItemResult res = getSession().addLine(
                    new ReceivingLine(line, storageInput.getStorage(), line.getQuantity()),
                    restrictStock);

            // check the result
            if (res.isSuccess()) {

                String name = line.getCode();
                if (ItemType.MATRIX == line.getItemType()) {
                    name = line.getMatrixBarcode();
                } else if (ItemType.SERIAL == line.getItemType()) {
                    name = line.getSerialNumber();
                }

                // Build a success message
                String successMsg = String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_itemAddedMsg),
                        line.getItemName(),
                        name);
                // The message is built before committing; the committed line stays in the entity
                // even if a later line fails.
                successMessages.add(successMsg);

                // Commit the transaction
                realm.commitTransaction();
            } else {
                String errorMsg = res.getMessage();

                // Cancel any changes done to Realm
                realm.cancelTransaction();

                // A null result message is logged as the prompt text by logEvent.
                errorMessages.add(errorMsg);
            }
        }

        // if there are success messages.
        if (successMessages.size() > 0) {
            for (String msg : successMessages) {
                // Log the event
                logEvent(msg, true);
            }
        }

        // if there are error messages.
        if (errorMessages.size() > 0) {
            for (String msg : errorMessages) {
                // Log the event
                logEvent(msg, false);
            }

            // Show feedback that we failed to add an item
            feedback.showError();
        } else {
            // Show feedback that an item was succesfully added
            feedback.showSuccess();
        }

        bindStockTake(getSession().getStockTake());

        // set scanner state
        updateScannerState();
    }

    /**
     * Counts a postpack as its content item. Example: 2 postpacks with a package quantity of 12
     * record 24 units.
     */
    private void addPostpackItem(ReceivingLine listLine, boolean restrictStock) {
        // Perform a lookup for a PackageItem using this item's ID as the Parent ID
        PackageItem packageItem = packageItemDao.findFirstByPackageId(listLine.getItemId());
        // Without a package mapping there is nothing to count, so the failure is logged and no
        // transaction is opened.
        if (packageItem == null) {
            String message = String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_subItemNotFound_postpack),
                    listLine.getItemName());

            logEvent(message, false);

            // set scanner state
            updateScannerState();

            return;
        }

        // Get the referred item result
        ItemResult result = itemLookup.findItem(packageItem.getContentItemId());

        // Adjust the selected quantity by the Postpack quantity
        BigDecimal adjustedQuantity =
                BigDecimal.valueOf(listLine.getQuantity()).multiply(BigDecimal.valueOf(packageItem.getQuantity()));

        // Build a new ReceivingLine for this item
        ReceivingLine l = new ReceivingLine(result,
                (result instanceof Batch) ? (Batch) result : null,
                (result instanceof Variant) ? (Variant) result : null,
                (result instanceof Recipe) ? (Recipe) result : null,
                listLine.getStorage(),
                adjustedQuantity.doubleValue());

        // Goes through addItem, so the content line gets its own transaction, logging and rebind,
        // and keeps the postpack line's storage.
        addItem(l, restrictStock);
    }

    /**
     * Counts a recipe as its sub-items, each at recipe quantity times sub-item quantity; for
     * example, 2 recipes with sub-items A at 3 and B at 0.5 record A 6 and B 1. All sub-items
     * share one transaction, so a single failure rolls back those already added, and success
     * messages are logged only after the commit.
     */
    private void addRecipeItem(ReceivingLine listLine, boolean restrictStock) {
        emptyShelfAccepted = false;

        // Perform a lookup for the recipe's sub items using this item's ID as the Parent ID
        List<PackageItem> recipeSubItems = packageItemDao.listByPackageId(listLine.getItemId());

        // A recipe without sub-items is logged as a failure before any transaction is opened.
        if (recipeSubItems == null || recipeSubItems.size() < 1) {
            String message = String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_subItemNotFound_recipe),
                    listLine.getItemName());

            logEvent(message, false);

            // set scanner state
            updateScannerState();

            return;
        }

        final List<String> successMessages = new ArrayList<>();

        // A single transaction makes the recipe all-or-nothing across its sub-items.
        realm.beginTransaction();
        // Iterate through each sub item for this recipe
        for (PackageItem subItem : recipeSubItems) {

            // Get the referred item result
            final ItemResult result = itemLookup.findItem(subItem.getContentItemId());

            // Adjust the selected quantity by the recipe quantity
            BigDecimal adjustedQuantity =
                    BigDecimal.valueOf(listLine.getQuantity()).multiply(BigDecimal.valueOf(subItem.getQuantity()));

            // Build a new ReceivingLine for this sub item
            ReceivingLine l = new ReceivingLine(result,
                    (result instanceof Batch) ? (Batch) result : null,
                    (result instanceof Variant) ? (Variant) result : null,
                    (result instanceof Recipe) ? (Recipe) result : null,
                    listLine.getStorage(),
                    adjustedQuantity.doubleValue());

            // Add the sub item to the stock take session
            AddItemResult res = getSession().addLine(l, restrictStock);

            // Cancelling here also discards the sub-items added earlier in this loop; the message
            // is the formatted prefix followed by the session's reason.
            if (!res.isSuccess()) {
                realm.cancelTransaction();
                String message = getString(R.string.com_obtevia_xilnex_module_stockTake_failedToAddRecipeItem, listLine.getItemName(), listLine.getCode())
                        + res.getMessage();

                logEvent(message, false);

                feedback.showError();

                // Re-bind the list
                bindStockTake(getSession().getStockTake());

                // set scanner state
                updateScannerState();

                return;
            }

            // The same naming rule as addItem: the matrix barcode for matrix items, the serial
            // number for serial items, otherwise the code.
            String name = l.getCode();
            if (ItemType.MATRIX == l.getItemType()) {
                name = l.getMatrixBarcode();
            } else if (ItemType.SERIAL == l.getItemType()) {
                name = l.getSerialNumber();
            }

            // Add to the success message list
            successMessages.add(getString(R.string.com_obtevia_xilnex_module_stockTake_itemAddedMsg,
                    l.getItemName(),
                    name));
        }

        // Since we haven't encountered an error, we can commit the transaction
        realm.commitTransaction();

        // Iterate through the success messages and log them
        for (String msg : successMessages) {
            logEvent(msg, true);
        }

        // Show feedback event.
        feedback.showSuccess();

        // Re-bind the list
        bindStockTake(getSession().getStockTake());

        // set scanner state
        updateScannerState();
    }

    /**
     * onCreate reads exactly one path from these extras. A non-null uid loads the locally stored
     * session; otherwise an id other than -1 fetches it from the server into a temporary realm. A
     * null id reads back as -1.
     */
    public static void launch(Context context, String uid, Long id) {
        Intent i = new Intent(context, StockTakeActivity.class);
        i.putExtra("ea.uid", uid);
        i.putExtra("ea.id", id);

        context.startActivity(i);
    }

    /**
     * While a quantity error from the list is unresolved, every button here only repeats the
     * request to fix it.
     */
    @Override
    public void onClick(View v) {
        if (qtyErrorShown) {
            DialogHelper.alert(StockTakeActivity.this, null, getString(R.string.com_obtevia_xilnex_module_stockTake_pleaseFixQtyError), true,
                    getString(R.string.general_dismiss), null).show();
            return;
        }

        // Sort codes passed to the adapter: 1 newest first, 2 oldest first, 3 and 4 item name
        // ascending and descending, 5 and 6 item code ascending and descending, 0 for any other
        // menu entry.
        if (v.getId() == R.id.vBtnSort) {
            PopupMenu popupMenu = new PopupMenu(this, sortButton);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (R.id.vSortOldToNew == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_oldToNew);
                        adapter.setSortType(2);
                    } else if (R.id.vSortNewToOld == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_newToOld);
                        adapter.setSortType(1);
                    } else if (R.id.vSortItemNameAscending == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_itemNameAscending);
                        adapter.setSortType(3);
                    } else if (R.id.vSortItemNameDescending == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_itemNameDescending);
                        adapter.setSortType(4);
                    } else if (R.id.vSortItemCodeAscending == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_itemCodeAscending);
                        adapter.setSortType(5);
                    } else if (R.id.vSortItemCodeDescending == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_itemCodeDescending);
                        adapter.setSortType(6);
                    } else {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_default);
                        adapter.setSortType(0);
                    }

                    return false;
                }
            });
            popupMenu.inflate(R.menu.com_obtevia_xilnex_module_stocktake_sort_item_list);
            popupMenu.setGravity(Gravity.END);
            popupMenu.show();
        } else if (v.getId() == R.id.vBtnQuickItem) {
            stopScanner();

            // The quick picker is capped at restrictedValue. Its results arrive through
            // onAttachFragment's listener and go to addItems, which does not check the shelf, so
            // the empty-shelf warning is given here before the dialog opens.
            ItemQuickPickerDialog quickItemDialog = ItemQuickPickerDialog.newInstance(false, true, false,
                    false, restrictedValue);
            quickItemDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragment);

            // If an empty shelf is not accepted, and a warning should be given
            if (!emptyShelfAccepted && storageInput.getStorage() == null && warnEmptyShelf && shelfControlEnabled) {

                // Show warning message
                DialogHelper.choose(this,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_emptyShelfWarning_title),
                        getString(R.string.com_obtevia_xilnex_module_stockTake_emptyShelfWarning_message),
                        false,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_emptyShelfWarning_proceed),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                updateScannerState();

                                quickItemDialog.show(getSupportFragmentManager(), null);
                            }
                        },
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateScannerState();
                            }
                        }, getString(R.string.com_obtevia_xilnex_module_stockTake_segment_emptyShelfWarning_doNotWarn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateScannerState();
                                warnEmptyShelf = false;
                                quickItemDialog.show(getSupportFragmentManager(), null);
                            }
                        })
                        .show();

            } else {
                quickItemDialog.show(getSupportFragmentManager(), null);
                updateScannerState();
            }
        } else if (v.getId() == R.id.vBtnScanBarcode) {
            // Turning scanning on unchecks search and switches to scanner mode before asking for
            // the camera. Turning it off pauses and hides the scanner, which leaves the mode at
            // DEFAULT.
            if (scanBarcodeButton.isChecked()) {
                searchButton.setChecked(false);
                setInputMode(InputMode.SCANNER);
                // If the permission is missing, the grant callback resumes the camera again
                // through updateScannerState.
                requestCameraPermission();
            } else {
                stopScanner();
                scannerContainer.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.vBtnSearch) {
            // Turning search on unchecks scanning. Turning it off only hides the search view,
            // which also reads as DEFAULT.
            if (searchButton.isChecked()) {
                scanBarcodeButton.setChecked(false);
                setInputMode(InputMode.TEXT_INPUT);
            } else {
                itemSearchView.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.vBtnCloseScanner) {
            // The toggle is unchecked so the scan button's state matches the hidden scanner.
            scanBarcodeButton.setChecked(false);

            stopScanner();

            scannerContainer.setVisibility(View.GONE);
        } else if (v.getId() == R.id.vSessionDetailsSection) {
            showSessionDetails();
        } else if (v.getId() == R.id.vBtnActions) {
            actionsView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.vBtnCompleteStockTake) {
            // "Complete stock take" saves with mode 1: after the save response, finishStockTake
            // builds adjustment lines and submits them as a saved adjustment, then opens the
            // adjustment screen.
            DialogHelper.confirm(
                    this,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_completeStockTake),
                    getString(R.string.com_obtevia_xilnex_module_stockTake_continueToUpdateAdjustment),
                    false,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_continue),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh uid per confirmation; a retry from the error dialog reuses
                            // the same uid through the closure.
                            String uid = UUID.randomUUID().toString();
                            saveStockTake(uid, 1);
                        }
                    },

                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                    null
            ).show();
        } else if (v.getId() == R.id.vBtnCompleteAdjustment) {
            // "Complete with adjustment" saves with mode 2: after the save, the adjustment goes
            // through checkAdjustmentFields and is submitted as completed.
            DialogHelper.confirm(
                    this,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_completeStockTakeAndAdjustment),
                    getString(R.string.com_obtevia_xilnex_module_stockTake_completeStockTakeAndAdjustment_msg),
                    false,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_continue),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String uid = UUID.randomUUID().toString();
                            saveStockTake(uid, 2);
                        }
                    },

                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                    null
            ).show();
        } else if (v.getId() == R.id.vBtnCloseActionsView) {
            actionsView.setVisibility(View.GONE);
        }
    }

    /**
     * The entity it holds is null until a load finishes, which matters for the id path, where
     * loading is asynchronous.
     */
    public StockTakeSession getSession() {
        return sessionManager;
    }

    public ArrayList<String> getTypeNames() {
        return typeNames;
    }

    /**
     * Order matters here: views, configuration, storage input choice, repositories, session,
     * adapter, scanner and listeners are all set up before the realm is opened and the entity is
     * loaded, because the load ends in bindStockTake, which uses all of them. Missing extras end
     * with an AssertionError.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_obtevia_xilnex_module_stocktake_activity_stock_take_new);

        // region Initialise the view's components
        Toolbar toolbar = findViewById(R.id.vToolbar);
        statusChip = findViewById(R.id.vStatus);
        toolsContainer = findViewById(R.id.vToolsContainer);

        quickItemButton = findViewById(R.id.vBtnQuickItem);
        scanBarcodeButton = findViewById(R.id.vBtnScanBarcode);
        searchButton = findViewById(R.id.vBtnSearch);
        restrictView = findViewById(R.id.vBtnRestrictStock);
        sortButton = findViewById(R.id.vBtnSort);

        itemSearchView = findViewById(R.id.vItemSearchView);

        scannerContainer = findViewById(R.id.vScannerContainer);
        barcodeView = findViewById(R.id.vScannerView);
        closeScannerButton = findViewById(R.id.vBtnCloseScanner);

        RecyclerView recyclerView = findViewById(R.id.vRecyclerView);
        eventLogView = findViewById(R.id.vEventLogView);

        LinearLayout sessionDetailsSection = findViewById(R.id.vSessionDetailsSection);
        totalOnHandContainer = findViewById(R.id.vTotalOnHandContainer);
        totalQtyView = findViewById(R.id.vTotalQty);
        totalOnHandView = findViewById(R.id.vTotalOnHand);
        totalPhysicalView = findViewById(R.id.vTotalPhysical);

        actionsButton = findViewById(R.id.vBtnActions);
        actionsView = findViewById(R.id.vActionsSelectionView);
        completeStockTakeView = findViewById(R.id.vCompleteStockTakeView);
        completeAdjustmentView = findViewById(R.id.vCompleteAdjustmentView);
        MaterialButton completeStockTakeBtn = findViewById(R.id.vBtnCompleteStockTake);
        MaterialButton completeAdjustmentBtn = findViewById(R.id.vBtnCompleteAdjustment);
        MaterialButton closeActionsView = findViewById(R.id.vBtnCloseActionsView);
        // endregion

        setSupportActionBar(toolbar);

        // Show/enable up navigation.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.com_obtevia_xilnex_module_stockTake_stockTake));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        quantityDecimals = getAppConfig().getConfig("globalQuantityDecimalPoint", 0.0);
        double priceDecimals = getAppConfig().getConfig("priceDecimalPoint", 0.0);
        restrictedValue = getAppConfig().getConfig("inventoryRestrictedValue", 0.0);
        double restrictedValue_StockTake = getAppConfig().getConfig("inventoryRestrictedValue_StockTake", 0.0);

        // For example, a global limit of 50 with a stock-take limit of 20 gives 20; a stock-take
        // limit of 0 keeps 50.
        if (restrictedValue_StockTake > 0) {
            restrictedValue = restrictedValue_StockTake;
        }

        // Build options object suitable for this type of segment
        ItemPickerFragment.InputOptions.InputConfig sourceOptions = new ItemPickerFragment.InputOptions.InputConfig();
        // The decimal settings are truncated to int for the picker.
        sourceOptions.setPriceDecimals((int) priceDecimals);
        sourceOptions.setQuantityDecimals((int) quantityDecimals);
        // pickerOptions is the same object as sourceOptions, so the maximum quantity set below
        // also applies to it.
        pickerOptions = sourceOptions;

        if (restrictedValue > 0) {
            sourceOptions.setMaxQuantity(restrictedValue);
        }

        SharedPreferences preferences = getAppConfig().getPreferences();
        // With the cell preference off, the shelf view is used (mode 1); with it on, the mode
        // starts at 0 and the local-validation preference then picks between the local cell view
        // and the remote one.
        inputMode = !preferences.getBoolean(getString(R.string.setting_stockTake_segmentScan_useCell), false) ? 1 : 0;

        // Only the chosen input view stays visible; the other two are hidden so storageInput is
        // the single source of the shelf.
        if (inputMode == 1) {
            // SHELF NO
            storageInput = findViewById(R.id.vShelfInputView);
            findViewById(R.id.vCellInputView).setVisibility(View.GONE);
            findViewById(R.id.vRemoteCellInputView).setVisibility(View.GONE);
        } else {
            // CELL
            boolean useLocalCellValidation = preferences.getBoolean(getString(R.string.setting_stockTake_segmentScan_localCellValidation), false);

            if (!useLocalCellValidation) {
                // Without local cell validation the remote cell view is used and the mode becomes
                // 2.
                inputMode = 2; // Enable remote cell support
                storageInput = findViewById(R.id.vRemoteCellInputView);
                findViewById(R.id.vCellInputView).setVisibility(View.GONE);
                findViewById(R.id.vShelfInputView).setVisibility(View.GONE);
            } else {
                storageInput = findViewById(R.id.vCellInputView);
                findViewById(R.id.vShelfInputView).setVisibility(View.GONE);
                findViewById(R.id.vRemoteCellInputView).setVisibility(View.GONE);
            }
        }

        // region Initialise repository instances.
        itemLookup = new DataManager(getAppConfig());
        itemLookup.setOutlet(getAppConfig().getOutlet());

        itemRepository = new ItemRepository(getAppConfig());
        stockTakeRepository = new SegmentStore(getAppConfig());
        packageItemDao = new PackageItemDao(getAppConfig());
        stockLevelRepository = new StockDao(getAppConfig());
        batchRepository = new BatchLookup(getAppConfig());
        matrixStockRepository = new BarcodeRepository(getAppConfig());

        stockTakeApi = new StockTakeApi();
        adjustmentApi = new AdjustmentApi();
        lookupApi = new MaintenanceSettingApi();
        adjustmentFieldApi = new AdjustmentFieldApi();
        // endregion

        sessionManager = new StockTakeSessionImpl(
                getAppConfig(),
                stockLevelRepository,
                batchRepository,
                matrixStockRepository);

        feedback = new InputFeedback(this);

        // region Initialise the adapter and other view setup, such as the item search view.
        adapter = new StockTakeAdapter(itemRepository);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        itemSearchView.setOutletFilter(getAppConfig().getOutlet());
        itemSearchView.setFilterIsActiveItem(true);
        itemSearchView.setResultCallback(searchResultCallback);
        itemSearchView.setEnablePostpackItem(getAppConfig().getConfig("enablePostpackInLokup", Boolean.TRUE));

        // The zxing integration builds a scan intent here only to configure the embedded view; no
        // separate activity is started. decodeContinuous keeps scanCallback receiving results
        // while the view is resumed.
        Intent intent = new IntentIntegrator(this).createScanIntent();
        barcodeView.initializeFromIntent(intent);
        barcodeView.decodeContinuous(scanCallback);

        sortButton.setOnClickListener(this);
        quickItemButton.setOnClickListener(this);
        closeScannerButton.setOnClickListener(this);
        sessionDetailsSection.setOnClickListener(this);
        actionsButton.setOnClickListener(this);
        scanBarcodeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        completeStockTakeBtn.setOnClickListener(this);
        completeAdjustmentBtn.setOnClickListener(this);
        closeActionsView.setOnClickListener(this);

        // Opening the event log pauses the camera, and its dismissal resumes whatever mode is
        // visible.
        eventLogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScanner();
            }
        });
        eventLogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateScannerState();
            }
        });
        // endregion

        logEvent(null, false);

        // Closing the search field also unchecks the search toggle and hides the view, so the mode
        // reads DEFAULT.
        itemSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchButton.setChecked(false);
                itemSearchView.setVisibility(View.GONE);
                return false;
            }
        });

        // Disable cost-related features when cost view is not allowed.
        if (!getAppConfig().hasPermission("AllowCostView")) {
            // Cost fields are hidden in every picker built from the shared options.
            pickerOptions.setCostVisible(false);
        }

        String uid = getIntent().getStringExtra("ea.uid");
        long id = getIntent().getLongExtra("ea.id", -1);

        // uid takes precedence; its session lives in the realm from open(), while an id-only
        // session is fetched into the realm from openTemporary().
        if (uid != null) {
            realm = StockTakeRealms.open(getAppConfig());
            loadStockTakeByUid(uid);
        } else if (id != -1) {
            realm = StockTakeRealms.openTemporary(getAppConfig());
            loadStockTakeById(id);
        } else {
            throw new AssertionError("A valid (non-null) extra is required to be passed from the caller activity");
        }
    }

    /**
     * A null entity (server load still pending) gets only the base menu; bindStockTake calls
     * invalidateOptionsMenu after loading, which brings the session menu in. The session menu
     * appears only for status 1 or 2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSession().getStockTake() == null) {
            return super.onCreateOptionsMenu(menu);
        }

        if (getSession().getStockTake().getStatus() == 1 || 2 == getSession().getStockTake().getStatus()) {
            getMenuInflater().inflate(R.menu.com_obtevia_xilnex_module_stocktake_menu_activity_stock_take_new, menu);

            // The editor preference defaults to true and is read each time the menu is built.
            qtyEditorEnabled = getAppConfig().getPreferences().getBoolean("sk.te.ee.qy.er", true);

            MenuCompat.setGroupDividerEnabled(menu, true);
            menu.setGroupVisible(R.id.vGroup1, true);
            menu.findItem(R.id.action_enableQtyEditor).setChecked(qtyEditorEnabled);
            menu.findItem(R.id.action_stockRestriction).setChecked(true);
            menu.findItem(R.id.action_shelfControl).setChecked(true);
            menu.findItem(R.id.action_itemListAccess).setChecked(true);

            // A saved stock take (status 2) can no longer be deleted or have segments loaded from
            // this menu.
            if (2 == getSession().getStockTake().getStatus()) {
                menu.findItem(R.id.action_delete).setVisible(false);
                menu.findItem(R.id.action_loadSegments).setVisible(false);
            }

            // Once segments are loaded, users without the edit-after-posting permission lose the
            // whole first menu group.
            if (!getAppConfig().hasPermission("AllowToEditPhysicalQuantityAtStockTakeAfterPostedFromStockTakeBySegment")
                    && getSession().getStockTake().getLoadedSegmentIds().size() > 0) {
                menu.setGroupVisible(R.id.vGroup1, false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // The session is disposed before the realm it reads from is closed.
        if (getSession() != null) {
            getSession().dispose();
        }

        realm.close();

        itemRepository.close();
        packageItemDao.close();
        stockTakeRepository.close();
        itemLookup.dispose();

        // Cancels pending requests under each tag listed, including every tag used by the request
        // methods of this class.
        EventBus.getInstance().cancel("tg.gt.sk.te");
        EventBus.getInstance().cancel("tg.gt.sk.te.st");
        EventBus.getInstance().cancel("tg.se.sk.te");
        EventBus.getInstance().cancel("tg.cl.sk.te");
        EventBus.getInstance().cancel("tg.gt.sk.te.te");
        EventBus.getInstance().cancel("tg.pt.sk.at");
        EventBus.getInstance().cancel("tg.gt.sk.at.cy.fds");
        EventBus.getInstance().cancel("tg.gt.sk.at.cy");
        EventBus.getInstance().cancel("tg.gt.sk.at.te");
        EventBus.getInstance().cancel("tg.ce.sk.te");

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // The up arrow behaves like the back button.
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.action_loadSegments) {
            // The chosen segments come back through onSegmentsLoaded, which this class implements
            // for SegmentSelectDialog.Listener.
            SegmentSelectDialog.newInstance().show(getSupportFragmentManager(), null);

            return true;
        }

        if (item.getItemId() == R.id.action_delete) {
            DialogHelper.confirm(this,
                    null,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_deleteSessionDescription),
                    true,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The entity is deleted by uid through SegmentStore and the activity
                            // then finishes.
                            stockTakeRepository.delete(getSession().getStockTake().getUid());
                            Toast.makeText(StockTakeActivity.this,
                                    getString(R.string.com_obtevia_xilnex_module_stockTake_deleteSuccessMsg),
                                    Toast.LENGTH_SHORT).show();

                            finish();
                        }
                    }, getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel), null)
                    .show();

            return true;
        }

        // Hiding the restriction toggle also unchecks it, so later adds are not counted as
        // restricted while it is out of sight.
        if (item.getItemId() == R.id.action_stockRestriction) {
            item.setChecked(!item.isChecked());

            restrictView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
            if (!item.isChecked()) {
                restrictView.setChecked(false);
            }

            return true;
        }

        // Shelf control hides the shelf input and also disables storage in later pickers; with it
        // off, storageCheck and onItemSelected skip the empty-shelf warning.
        if (item.getItemId() == R.id.action_shelfControl) {
            item.setChecked(!item.isChecked());

            storageInput.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
            if (item.isChecked()) {
                pickerOptions.setStorageEnabled(true);
                shelfControlEnabled = true;
            } else {
                pickerOptions.setStorageEnabled(false);
                shelfControlEnabled = false;
            }

            return true;
        }

        if (item.getItemId() == R.id.action_itemListAccess) {
            item.setChecked(!item.isChecked());

            quickItemButton.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
            return true;
        }

        // The editor choice is saved to preferences under the same key that onCreateOptionsMenu
        // reads.
        if (item.getItemId() == R.id.action_enableQtyEditor) {
            item.setChecked(!item.isChecked());
            getAppConfig().getPreferences().edit().putBoolean("sk.te.ee.qy.er", item.isChecked()).apply();

            qtyEditorEnabled = item.isChecked();

            return true;
        }

        if (item.getItemId() == R.id.action_autoAssignZeroQty) {
            autoAssignZeroQty();
            return true;
        }

        // Saving is guarded in order: the daily-count permission, a non-empty item list, then no
        // unresolved quantity error. The confirm then saves with mode 0, which only shows the
        // saved id.
        if (item.getItemId() == R.id.action_save) {
            if (!getAppConfig().hasPermission("AllowDailyCount")) {
                DialogHelper.alert(this, null, getString(R.string.com_obtevia_xilnex_module_stockTake_segment_noPermission), true,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss), null).show();
                return true;
            } else if (getSession().getStockTake().getItems().size() == 0) {
                DialogHelper.alert(this, null, getString(R.string.com_obtevia_xilnex_module_stockTake_emptyItemList), true,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss), null).show();
                return true;
            } else if (qtyErrorShown) {
                DialogHelper.alert(StockTakeActivity.this, null, getString(R.string.com_obtevia_xilnex_module_stockTake_pleaseFixQtyError), true,
                        getString(R.string.general_dismiss), null).show();
                return true;
            }

            DialogHelper.confirm(this,
                    null,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_saveStockTake),
                    false,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String uid = UUID.randomUUID().toString();
                            saveStockTake(uid, 0);
                        }
                    },
                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss),
                    null)
                    .show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera pauses whenever the activity leaves the foreground.
        stopScanner();

        // Remove the adapter listeners
        adapter.setQtyListener(null);
        // The adapter listeners are detached while paused; onResume puts them back through
        // bindStockTake.
        adapter.setItemListener(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a grant under request code 65484 resumes the scanner; every other outcome shows the
        // camera warning and switches to text input.
        if (requestCode == 65484 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateScannerState();
        } else {
            Toast.makeText(StockTakeActivity.this,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_warning_permissionCameraRequired),
                    Toast.LENGTH_LONG).show();
            setInputMode(InputMode.TEXT_INPUT);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rebinding also reattaches the adapter listeners removed in onPause.
        if (getSession().getStockTake() != null) {
            bindStockTake(getSession().getStockTake());
        }

        // Restart the barcode scanner and set the appropriate input mode.
        updateScannerState();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start begins with neither scanner nor search visible.
        setInputMode(InputMode.DEFAULT);
    }

    @Override
    protected void onStop() {

        // The last shelf is stored on the entity only while it is still a valid Realm object,
        // which excludes a deleted entity or a closed realm, and only when a shelf is set.
        if (RealmObject.isValid(getSession().getStockTake()) && storageInput.getStorage() != null) {
            realm.beginTransaction();
            getSession().getStockTake().setLastStorage(storageInput.getStorage());
            realm.commitTransaction();
        }
        super.onStop();
    }

    /**
     * Listeners are attached here rather than where each fragment is created, so every picker and
     * dialog shown by this class, including ones the fragment manager restores, gets the same
     * callbacks.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof ItemQuickPickerDialog) {

            ItemQuickPickerDialog dialog = (ItemQuickPickerDialog) fragment;
            dialog.setListener(new ItemQuickPickerDialog.Listener() {
                @Override
                public void onItemsAdded(List<ReceivingLine> items) {
                    addItems(items, restrictView.isChecked());
                }

                @Override
                public void cancel() {
                    updateScannerState();
                }
            });

        } else if (fragment instanceof ItemPickerFragment) {

            final ItemPickerFragment f = (ItemPickerFragment) fragment;

            // The same validators serve the picker directly and the combined check in validateItem
            // below.
            f.setStorageListener(storageCheck);
            f.setSerialListener(serialCheck);
            f.setBatchListener(batchCheck);

            f.setItemAddListener(new ItemPickerFragment.ItemAddListener() {
                // Runs the checks in order: serial (serial items only), shelf, batch
                // (batch-tracked items only), then the quantity cap. Under the cap, the restrict
                // flag comes from the edited row when lineId names one, otherwise from the toggle;
                // a matching other row's quantity is added before comparing. For example, with a
                // cap of 10, a matching row of 7 and a new quantity of 4, the sum 11 is refused.
                @Override
                public boolean validateItem(String lineId, ItemPickerFragment fragment, Item item, Variant product, Batch serial, Recipe batch, Storage storage, double quantity) {
                    // Check if a serial item should be added
                    if (item.getStockType() == ItemType.SERIAL) {
                        if (!serialCheck.validateSerial(fragment, item, serial))
                            return false;
                    }

                    if (!storageCheck.validateStorage(fragment, item, storage)) {
                        return false;
                    }

                    if (item.isBatchTracked() && !batchCheck.validateBatch(fragment, item, batch)) {
                        return false;
                    }

                    // A cap of 0 or less skips the limit check entirely.
                    if (restrictedValue > 0) {
                        boolean restrictStock = restrictView.isChecked();

                        if (lineId != null) {
                            RealmQuery<StorageItem> q = getSession().getStockTake().getItems().where();
                            q.equalTo("uid", lineId);
                            StorageItem existingStorageItem = q.findFirst();

                            if (existingStorageItem != null) {
                                restrictStock = existingStorageItem.isRestrictStock();
                            }
                        }

                        StorageItem existingSi = getSession().findItem(
                                new ReceivingLine(item, serial, product, batch, storage, quantity),
                                restrictStock);

                        // When the match is the row being edited, its old quantity is not added
                        // again.
                        if (existingSi != null && !existingSi.getIdValue().equals(lineId)) {

                            if (existingSi.isRestrictStock() && existingSi.getRestrictQuantity() != null) {
                                quantity += existingSi.getRestrictQuantity();
                            } else if (!existingSi.isRestrictStock() && existingSi.getQuantity() != null) {
                                quantity += existingSi.getQuantity();
                            }

                            if (quantity > restrictedValue) {
                                DialogHelper.alert(StockTakeActivity.this, null, getString(R.string.com_obtevia_xilnex_module_stockTake_qtyExceedLimit, NumberFormatter.format(restrictedValue, (int) quantityDecimals)), true,
                                        getString(R.string.general_dismiss), null).show();
                                return false;
                            }

                        }

                    }

                    return true;
                }
            });

            f.setActionListener(new ItemPickerFragment.ActionListener() {
                @Override
                public void onItemsConfirmed(List<ReceivingLine> items) {
                    // Confirmed picker lines go through addItems on the current shelf input.
                    addItems(items, restrictView.isChecked());
                }

                @Override
                public void onItemRemoved(String uid) {
                    // Deletes the row with this uid in one transaction, then refreshes the scanner
                    // state and the list.
                    realm.beginTransaction();

                    RealmQuery<StorageItem> q = getSession().getStockTake().getItems().where();
                    q.equalTo("uid", uid);
                    q.findFirst().deleteFromRealm();

                    realm.commitTransaction();

                    // set scanner state
                    updateScannerState();

                    bindStockTake(getSession().getStockTake());
                }

                @Override
                public void onItemUpdated(ReceivingLine item, Double quantity) {

                    // An updated line is routed like a new selection, so postpacks and recipes are
                    // expanded again.
                    if (item.getItemType() == ItemType.POSTPACK) {
                        addPostpackItem(item, restrictView.isChecked());
                    } else if (item.getItemType() == ItemType.RECIPE) {
                        addRecipeItem(item, restrictView.isChecked());
                    } else {
                        addItem(item, restrictView.isChecked());
                    }
                }

                @Override
                public void onItemReplaced(String uid, ReceivingLine l, Double currentQuantity) {
                    realm.beginTransaction();

                    RealmQuery<StorageItem> q = getSession().getStockTake().getItems().where();
                    q.equalTo("uid", uid);
                    StorageItem currentItem = q.findFirst();
                    // Matching uses the edited row's own restrict flag, so a merge stays within
                    // restricted or non-restricted rows.
                    StorageItem existingItem = getSession().findItem(l, currentItem.isRestrictStock());

                    if (existingItem != null && !existingItem.getIdValue().equalsIgnoreCase(uid)) {

                        if (!currentItem.isRestrictStock()) {
                            existingItem.setQuantity(
                                    BigDecimal.valueOf(existingItem.getQuantity() != null ? existingItem.getQuantity() : 0.0)
                                            .add(BigDecimal.valueOf(l.getQuantity())).doubleValue()
                            );
                        } else {
                            existingItem.setRestrictQuantity(
                                    BigDecimal.valueOf(existingItem.getRestrictQuantity() != null ? existingItem.getRestrictQuantity() : 0.0)
                                            .add(BigDecimal.valueOf(l.getQuantity())).doubleValue()
                            );
                        }

                        existingItem.setUpdatedDateValue(new Date());
                        currentItem.deleteFromRealm();
                    } else {
                        if (!currentItem.isRestrictStock()) {
                            currentItem.setQuantity(l.getQuantity());
                        } else {
                            currentItem.setRestrictQuantity(l.getQuantity());
                        }

                        currentItem.setStorageName(l.getStorageName());
                    }

                    realm.commitTransaction();

                    // set scanner state
                    updateScannerState();

                    bindStockTake(getSession().getStockTake());
                }
            });

            f.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    updateScannerState();
                }
            });

        } else if (fragment instanceof AdjustmentSettingsDialog) {

            AdjustmentSettingsDialog dialog = (AdjustmentSettingsDialog) fragment;
            dialog.setListener(new AdjustmentSettingsDialog.Listener() {
                @Override
                public void onRefresh() {
                    bindStockTake(getSession().getStockTake());
                }

                @Override
                public void onConfirm(String type, String reason, String category) {
                    String uid = UUID.randomUUID().toString();
                    // The dialog path submits with a null stock take, so submitAdjustment rebuilds
                    // the adjustment lines from the session itself, with mode 2 marking it
                    // completed.
                    submitAdjustment(uid, null, type, reason, category, 2);
                }
            });
        }

        super.onAttachFragment(fragment);
    }

    /**
     * Fetches the stock take type names and then opens the session details. It is reached through
     * refreshItemsFromStock on the uid load path and from its own retry.
     */
    void loadStockTakeTypes() {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));
        EventBus.getInstance().cancel("tg.gt.sk.te.te");
        lookupApi.getSettings("StockTake", "Type",
                new Response.Listener<List<MaintenanceSetting>>() {
                    @Override
                    public void onResponse(List<MaintenanceSetting> response) {
                        // Names are appended to typeNames; an empty or null response adds nothing,
                        // but the details dialog still opens.
                        if (response != null && response.size() > 0) {
                            for (MaintenanceSetting setting : response) {
                                typeNames.add(setting.getValue());
                            }
                        }

                        showSessionDetails();
                        dismissProgress();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();

                        showErrorDialog(null, ErrorMessageHelper.getErrorMessage(error),
                                new RetryCallback() {
                                    @Override
                                    public void onRetry(String uid) {
                                        loadStockTakeTypes();
                                    }
                                });

                    }
                }, "tg.gt.sk.te.te", true);
    }

    /**
     * Fetches a stock take by server id into the temporary realm. The header entity is committed
     * first and then read back as a managed object, because the line mapper is given that managed
     * entity to build lines against; the lines go in a second transaction, then the session
     * switches to the entity and the list is bound.
     */
    void loadStockTakeById(final long id) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));
        EventBus.getInstance().cancel("tg.gt.sk.te");
        stockTakeApi.getStockTake(id,
                new Response.Listener<ProductModel>() {
                    @Override
                    public void onResponse(ProductModel response) {
                        final StockTakeEntity entity = new StockTakeConverter().toStockTake(response);

                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(entity);
                        realm.commitTransaction();

                        RealmQuery<StockTakeEntity> q = realm.where(StockTakeEntity.class);
                        q.equalTo("uid", entity.getUid());
                        StockTakeEntity managedEntity = q.findFirst();
                        List<StockTakeItem> stockItems = response.getItems();

                        realm.beginTransaction();
                        managedEntity.getItems().addAll(new StockTakeLineMapper().toStockTakeLines(managedEntity, stockItems));
                        realm.commitTransaction();

                        // From here on, add paths and bindStockTake work on this managed entity in
                        // the realm opened for the id path.
                        getSession().setStockTake(managedEntity);

                        dismissProgress();

                        // Bind the newly loaded stock take.
                        bindStockTake(getSession().getStockTake());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();

                        showErrorDialog(null, ErrorMessageHelper.getErrorMessage(error), new RetryCallback() {
                            @Override
                            public void onRetry(String uid) {
                                loadStockTakeById(id);
                            }
                        });
                    }
                }, "tg.gt.sk.te", false);
    }

    /**
     * Loads the locally stored session by uid synchronously, then refreshes its on-hand figures
     * from local stock.
     */
    private void loadStockTakeByUid(String uid) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));
        StockTakeEntity e = stockTakeRepository.findEntity(uid);

        getSession().setStockTake(e);

        refreshItemsFromStock();

        dismissProgress();
    }

    /**
     * Refreshes on-hand figures for each row in its own transaction. The general stock level is
     * written first; a matrix barcode record then overrides it, and a batch record overrides both.
     * For example, a matrix row with stock 40 and barcode stock 12 ends at 12. It finishes by
     * loading the stock take types.
     */
    private void refreshItemsFromStock() {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));

        // Retrieve the stock level, and batch quantity for each item and update the
        // storage item quantity.

        for (StorageItem i : getSession().getStockTake().getItems()) {
            Stock s = stockLevelRepository.findForItemAndOutlet(i.getItemId(), getAppConfig().getOutlet().getId(), false);

            realm.beginTransaction();

            if (s != null) {
                // Restricted rows update only their restricted on-hand, and other rows only their
                // on-hand.
                if (!i.isRestrictStock()) {
                    i.setOnHand(s.getTotalOnHand());
                } else {
                    i.setRestrictOnHand(s.getTotalRestricted());
                }
            }

            if (i.getItemType() == ItemType.MATRIX) {
                if (i.getMatrixCode() != null) {
                    BarcodeItem b =
                            matrixStockRepository.findByBarcodeAndOutlet(i.getMatrixCode(), getAppConfig().getOutlet().getId());

                    if (b != null) {
                        if (!i.isRestrictStock()) {
                            i.setOnHand(b.getOnHand());
                        } else {
                            i.setRestrictOnHand(b.getOnHand());
                        }
                    }
                }
            }

            // A batch lookup needs all four of batch number, expiry, batch outlet and batch
            // tracking.
            if (i.isBatchTracked() && i.getBatchNo() != null && i.getExpiryDate() != null && i.getBatchOutletId() != null) {
                BatchRecord b =
                        batchRepository.findBatch(
                                i.getItemId(), i.getBatchNo(),
                                i.getExpiryDate(), i.getBatchOutletId());

                if (b != null) {
                    if (!i.isRestrictStock()) {
                        i.setOnHand(b.getQty());
                    } else {
                        i.setRestrictOnHand(b.getQty());
                    }
                }
            }

            realm.commitTransaction();
        }

        dismissProgress();
        loadStockTakeTypes();
    }

    /**
     * Sets the non-restricted quantity of every row to 0 in one transaction; restricted quantities
     * stay as they are.
     */
    private void autoAssignZeroQty() {
        realm.beginTransaction();
        if (getSession().getStockTake().getItems().size() > 0) {
            for (int i = 0; i < getSession().getStockTake().getItems().size(); i++) {
                if (getSession().getStockTake().getItems().get(i) != null) {
                    StorageItem item = getSession().getStockTake().getItems().get(i);
                    if (item != null) {
                        item.setQuantity(0d);
                    }

                }
            }
        }

        realm.commitTransaction();
        bindStockTake(getSession().getStockTake());
    }

    /**
     * Saves the session to the server with the loaded segment ids. On success the response is
     * written into a new temporary realm, the old entity and its rows are deleted from the current
     * realm, that realm is closed and replaced, and the session switches to the new entity. Mode 0
     * then shows the saved id; any other mode continues into finishStockTake.
     */
    void saveStockTake(final String uid, final int mode) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));

        EventBus.getInstance().cancel("tg.se.sk.te");
        // The payload is built through copyStockTake, which merges rows and notes into a server
        // model.
        ProductModel stockTake = copyStockTake(getSession().getStockTake());

        stockTakeApi.saveStockTake(uid,
                stockTake,
                getSession().getStockTake().getLoadedSegmentIds(),
                new Response.Listener<ProductModel>() {

                    @Override
                    public void onResponse(ProductModel response) {
                        final StockTakeEntity entity = new StockTakeConverter().toStockTake(response);
                        Realm migrationRealm = StockTakeRealms.openTemporary(getAppConfig());

                        migrationRealm.beginTransaction();
                        migrationRealm.copyToRealmOrUpdate(entity);
                        migrationRealm.commitTransaction();

                        RealmQuery<StockTakeEntity> q = migrationRealm.where(StockTakeEntity.class);
                        q.equalTo("uid", entity.getUid());
                        StockTakeEntity managedEntity = q.findFirst();
                        List<StockTakeItem> stockItems = response.getItems();

                        migrationRealm.beginTransaction();
                        managedEntity.getItems().addAll(new StockTakeLineMapper().toStockTakeLines(managedEntity, stockItems));
                        migrationRealm.commitTransaction();

                        realm.beginTransaction();
                        // On the uid path this removes the locally stored copy; the activity
                        // carries on with the temporary-realm copy from the response.
                        getSession().getStockTake().deleteWithItems();
                        realm.commitTransaction();
                        realm.close();

                        getSession().setStockTake(managedEntity);
                        // Swapping realm is required: every later transaction must run on the
                        // realm that owns the new session entity.
                        realm = migrationRealm;

                        dismissProgress();

                        // Bind the newly loaded stock take.
                        bindStockTake(getSession().getStockTake());

                        if (mode == 0) {
                            showMessage(String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_saveSuccessful), response.getId()));
                        } else {
                            finishStockTake(UUID.randomUUID().toString(), mode);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();

                        showErrorDialog(null, ErrorMessageHelper.getErrorMessage(error), new RetryCallback() {
                            @Override
                            public void onRetry(String tag) {
                                saveStockTake(uid, mode);
                            }
                        });
                    }
                },
                "tg.se.sk.te", true);
    }

    /**
     * Builds adjustment lines from the saved stock take. The physical difference (physical minus
     * on-hand) is set when the physical quantity is non-zero, or when it is zero and the row has
     * no restricted quantity. The restricted difference is set when a restricted quantity exists.
     * A positive difference adjusts up and anything else down; for example, physical 8 against
     * on-hand 10 gives -2, adjusted down.
     */
    private void finishStockTake(final String uid, final int mode) {
        ProductModel stockTake = copyStockTake(getSession().getStockTake());

        for (StockTakeItem i : stockTake.getItems()) {

            AdjustmentLine line = new AdjustmentLineMapper().toAdjustmentLine(i);

            if ((i.getPhysicalQuantity() != 0)
                    || (i.getPhysicalQuantity() == 0.0 && i.getRestrictedQuantity() == null)) {

                BigDecimal diff = BigDecimal.valueOf(i.getPhysicalQuantity())
                        .subtract(BigDecimal.valueOf(i.getOnHandQuantity()));

                line.setQuantity(diff.doubleValue());
                line.setBalanceQuantity(diff.doubleValue());

                if (diff.doubleValue() > 0) {
                    line.setAdjustType(AdjustmentLine.AdjustType.ADJUST_UP);
                } else {
                    line.setAdjustType(AdjustmentLine.AdjustType.ADJUST_DOWN);
                }
            }

            if (i.getRestrictedQuantity() != null) {
                BigDecimal diff = BigDecimal.valueOf(i.getRestrictedQuantity())
                        .subtract(BigDecimal.valueOf(i.getOnhandRestrictedQuantity()));

                line.setRestrictQuantity(diff.doubleValue());

                if (diff.doubleValue() > 0) {
                    line.setRestrictAdjustType(AdjustmentLine.AdjustType.ADJUST_UP);
                } else {
                    line.setRestrictAdjustType(AdjustmentLine.AdjustType.ADJUST_DOWN);
                }
            }

            // Each line is tied to this stock take's id.
            line.setStockTakeId(stockTake.getId());

            if (stockTake.getAdjustmentLines() == null) {
                stockTake.setAdjustmentLines(new ArrayList<>());
            }

            // Lines without any difference are not adjusted
            if (line.getQuantity() == 0 && line.getRestrictQuantity() == 0) {
                continue;
            }

            stockTake.getAdjustmentLines().add(line);
        }

        // With no differences left, the user can complete the stock take without any adjustment.
        if (stockTake.getAdjustmentLines().size() == 0) {
            DialogHelper.confirm(this,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_completeStockTake),
                    getString(R.string.com_obtevia_xilnex_module_stockTake_noDifferenceFound_msg),
                    true,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_completeStockTake),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            completeStockTake(UUID.randomUUID().toString());
                        }
                    },
                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                    null)
                    .show();
            return;
        }

        // Mode 1 submits the prepared lines directly as a saved adjustment; mode 2 first checks
        // which adjustment fields are required.
        if (mode == 1) {
            submitAdjustment(uid, stockTake, null, null, null, mode);
        } else if (mode == 2) {
            checkAdjustmentFields(stockTake);
        }
    }

    /**
     * Sends the stock take with status COMPLETED. The response handling matches saveStockTake:
     * copy into a new temporary realm, delete the old entity, close the old realm, swap, and
     * rebind.
     */
    void completeStockTake(final String uid) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));
        EventBus.getInstance().cancel("tg.ce.sk.te");
        ProductModel stockTake = copyStockTake(getSession().getStockTake());
        stockTake.setStatus(ProductModel.Status.COMPLETED);

        stockTakeApi.completeStockTake(uid,
                stockTake,
                new Response.Listener<ProductModel>() {

                    @Override
                    public void onResponse(ProductModel response) {
                        final StockTakeEntity entity = new StockTakeConverter().toStockTake(response);
                        Realm migrationRealm = StockTakeRealms.openTemporary(getAppConfig());

                        migrationRealm.beginTransaction();
                        migrationRealm.copyToRealmOrUpdate(entity);
                        migrationRealm.commitTransaction();

                        RealmQuery<StockTakeEntity> q = migrationRealm.where(StockTakeEntity.class);
                        q.equalTo("uid", entity.getUid());
                        StockTakeEntity managedEntity = q.findFirst();
                        List<StockTakeItem> stockItems = response.getItems();

                        migrationRealm.beginTransaction();
                        managedEntity.getItems().addAll(new StockTakeLineMapper().toStockTakeLines(managedEntity, stockItems));
                        migrationRealm.commitTransaction();

                        realm.beginTransaction();
                        getSession().getStockTake().deleteWithItems();
                        realm.commitTransaction();
                        realm.close();

                        getSession().setStockTake(managedEntity);
                        realm = migrationRealm;

                        dismissProgress();

                        // Bind the newly loaded stock take.
                        bindStockTake(getSession().getStockTake());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();

                        showErrorDialog(null, ErrorMessageHelper.getErrorMessage(error), new RetryCallback() {
                            @Override
                            public void onRetry(String tag) {
                                completeStockTake(uid);
                            }
                        });
                    }
                },
                "tg.ce.sk.te", true);
    }

    /**
     * All three totals are formatted with the quantity decimal count truncated to int.
     */
    private void updateTotals() {
        totalQtyView.setText(NumberFormatter.format(getSession().getStockTake().getTotalQuantity(), (int) quantityDecimals));
        totalPhysicalView.setText(NumberFormatter.format(getSession().getStockTake().getTotalPhysical(), (int) quantityDecimals));
        totalOnHandView.setText(NumberFormatter.format(getSession().getStockTake().getTotalOnHand(), (int) quantityDecimals));
    }

    /**
     * Submits a stock adjustment. With a null stockTake, the payload and its adjustment lines are
     * rebuilt from the session using the same rules as finishStockTake; otherwise the given
     * payload is sent. Mode 1 marks it SAVED and opens the adjustment screen for the response id;
     * other modes mark it COMPLETED and show a message. Unlike save and complete, the response is
     * written into the current realm.
     */
    void submitAdjustment(final String uid, final ProductModel stockTake, final String type,
                          final String reason, final String category, final int mode) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));

        EventBus.getInstance().cancel("tg.pt.sk.at");

        ProductModel request;
        if (stockTake == null) {
            request = copyStockTake(getSession().getStockTake());

            for (StockTakeItem i : request.getItems()) {

                AdjustmentLine line = new AdjustmentLineMapper().toAdjustmentLine(i);

                if ((i.getPhysicalQuantity() != 0)
                        || (i.getPhysicalQuantity() == 0.0 && i.getRestrictedQuantity() == null)) {

                    BigDecimal diff = BigDecimal.valueOf(i.getPhysicalQuantity())
                            .subtract(BigDecimal.valueOf(i.getOnHandQuantity()));

                    line.setQuantity(diff.doubleValue());
                    line.setBalanceQuantity(diff.doubleValue());

                    if (diff.doubleValue() > 0) {
                        line.setAdjustType(AdjustmentLine.AdjustType.ADJUST_UP);
                    } else {
                        line.setAdjustType(AdjustmentLine.AdjustType.ADJUST_DOWN);
                    }
                }

                if (i.getRestrictedQuantity() != null) {
                    BigDecimal diff = BigDecimal.valueOf(i.getRestrictedQuantity())
                            .subtract(BigDecimal.valueOf(i.getOnhandRestrictedQuantity()));

                    line.setRestrictQuantity(diff.doubleValue());

                    if (diff.doubleValue() > 0) {
                        line.setRestrictAdjustType(AdjustmentLine.AdjustType.ADJUST_UP);
                    } else {
                        line.setRestrictAdjustType(AdjustmentLine.AdjustType.ADJUST_DOWN);
                    }
                }

                line.setStockTakeId(request.getId());

                if (request.getAdjustmentLines() == null) {
                    request.setAdjustmentLines(new ArrayList<>());
                }

                // Lines without any difference are not adjusted
                if (line.getQuantity() == 0 && line.getRestrictQuantity() == 0) {
                    continue;
                }

                request.getAdjustmentLines().add(line);
            }
        } else {
            request = stockTake;
        }

        // Only mode 1 leaves the adjustment saved rather than completed.
        if (1 == mode) {
            request.setStatus(ProductModel.Status.SAVED);
        } else {
            request.setStatus(ProductModel.Status.COMPLETED);
        }

        // Type, reason and category are set only when chosen, so a direct submit leaves whatever
        // the payload already carries.
        if (type != null) {
            request.setAdjustmentType(type);
        }

        if (reason != null) {
            request.setAdjustmentReason(reason);
        }

        if (category != null) {
            request.setAdjustmentCategory(category);
        }

        adjustmentApi.submitAdjustment(
                uid,
                request,
                new Response.Listener<ProductModel>() {
                    @Override
                    public void onResponse(ProductModel response) {
                        final StockTakeEntity entity = new StockTakeConverter().toStockTake(response);

                        // The response entity replaces the local one under the same uid, and its
                        // lines are appended after the managed copy is read back.
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(entity);
                        realm.commitTransaction();

                        RealmQuery<StockTakeEntity> q = realm.where(StockTakeEntity.class);
                        q.equalTo("uid", entity.getUid());
                        StockTakeEntity managedEntity = q.findFirst();
                        List<StockTakeItem> stockItems = response.getItems();

                        realm.beginTransaction();
                        managedEntity.getItems().addAll(new StockTakeLineMapper().toStockTakeLines(managedEntity, stockItems));
                        realm.commitTransaction();

                        getSession().setStockTake(managedEntity);

                        // Bind the newly loaded stock take.
                        bindStockTake(getSession().getStockTake());

                        dismissProgress();

                        // The actions panel closes once the adjustment has been accepted.
                        actionsView.setVisibility(View.GONE);

                        if (mode == 1) {
                            StockAdjustmentMainActivity.start(StockTakeActivity.this, null, response.getId(), false, false);
                        } else {
                            showMessage(String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_stockTakeCompleted), response.getId()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();

                        showErrorDialog(null, ErrorMessageHelper.getErrorMessage(error), new RetryCallback() {
                            @Override
                            public void onRetry(String tag) {
                                submitAdjustment(uid, stockTake, type, reason, category, mode);
                            }
                        });
                    }
                },
                "tg.pt.sk.at",
                true);
    }

    /**
     * Reads which of Type, Reason and Category the server marks as required, with names matched
     * case-insensitively. A required category opens the category picker, which chains to the type
     * picker when type is also required; otherwise a required type opens the type picker; a
     * required reason alone opens the settings dialog. With nothing required, or an empty list,
     * the prepared payload is submitted as completed.
     */
    void checkAdjustmentFields(final ProductModel stockTake) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_checkingAdjustmentFields));

        EventBus.getInstance().cancel("tg.gt.sk.at.cy.fds");

        adjustmentFieldApi.getAdjustmentFields(
                AdjustmentField.Kind.STOCK_ADJUSTMENT,

                new Response.Listener<List<AdjustmentField>>() {
                    @Override
                    public void onResponse(List<AdjustmentField> response) {
                        if (response.size() > 0) {
                            boolean type = false, reason = false, category = false;

                            for (AdjustmentField field : response) {
                                if (field.getName().equalsIgnoreCase("Type")) {
                                    type = field.isRequired();
                                }

                                if (field.getName().equalsIgnoreCase("Reason")) {
                                    reason = field.isRequired();
                                }

                                if (field.getName().equalsIgnoreCase("Category")) {
                                    category = field.isRequired();
                                }
                            }


                            dismissProgress();

                            // The category check comes first, because showCategoryPicker also
                            // handles a required type afterwards.
                            if (category) {
                                showCategoryPicker(category, type, reason);
                                return;
                            }

                            if (type) {
                                showTypePicker(category, type, reason, null);
                                return;
                            }

                            if (reason) {
                                AdjustmentSettingsDialog dialog = AdjustmentSettingsDialog.newInstance(category, type, reason, null, null);
                                dialog.show(getSupportFragmentManager(), null);
                                return;
                            }
                        }

                        // Also reached when the field list is empty.
                        dismissProgress();

                        String uid = UUID.randomUUID().toString();
                        submitAdjustment(uid, stockTake, null, null, null, 2);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();

                        showErrorDialog(null, ErrorMessageHelper.getErrorMessage(error), new RetryCallback() {
                            @Override
                            public void onRetry(String tag) {
                                checkAdjustmentFields(stockTake);
                            }
                        });
                    }
                },
                "tg.gt.sk.at.cy.fds",
                true);
    }

    void showSessionDetails() {

        SessionDetailsDialog fragment = new SessionDetailsDialog();
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * With a callback, shows retry and cancel and passes the tag to onRetry; every caller here
     * passes a null tag, and each retry re-runs its own request with its captured arguments.
     * Without a callback, a dismissable alert is shown.
     */
    void showErrorDialog(String tag, String message, final RetryCallback callback) {

        if (callback != null) {
            DialogHelper.confirm(this,
                    null,
                    message,
                    false,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_action_retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onRetry(tag);
                        }
                    }, getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel), null)
                    .show();

        } else {
            DialogHelper.alert(this,
                    null,
                    message,
                    true,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss),
                    null).show();
        }
    }

    /**
     * An empty message falls back to the loading text. Any open dialog is dismissed first, so only
     * one is visible, and nothing is shown while the activity is finishing.
     */
    private void showProgress(String message) {
        String defaultMessage = getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading);

        if (TextUtils.isEmpty(message)) {
            message = defaultMessage;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = DialogHelper.createProgressDialog(
                this,
                message,
                false,
                false);

        if (!isFinishing() && progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Keeps the reference; showProgress dismisses it again before replacing it.
     */
    void dismissProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the adjustment type list and opens the settings dialog with it, together with the
     * categories from showCategoryPicker, or null when no category step ran.
     */
    void showTypePicker(final boolean category, final boolean type, final boolean reason, final ArrayList<String> categories) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_getTypeList));

        EventBus.getInstance().cancel("tg.gt.sk.at.te");
        lookupApi.getSettings("StockAdjustment", "Type",
                new Response.Listener<List<MaintenanceSetting>>() {
                    @Override
                    public void onResponse(List<MaintenanceSetting> response) {
                        ArrayList<String> types = new ArrayList<>();

                        for (MaintenanceSetting setting : response) {
                            types.add(setting.getValue());
                        }

                        AdjustmentSettingsDialog fragment = AdjustmentSettingsDialog.newInstance(category, type, reason, categories, types);
                        fragment.show(getSupportFragmentManager(), null);

                        dismissProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();

                        showErrorDialog(null, ErrorMessageHelper.getErrorMessage(error), new RetryCallback() {
                            @Override
                            public void onRetry(String tag) {
                                showTypePicker(category, type, reason, categories);
                            }
                        });
                    }
                },
                "tg.gt.sk.at.te",
                true);
    }

    /**
     * Loads the adjustment category list. When a type is also required it chains to showTypePicker
     * with these categories; otherwise it opens the settings dialog without types.
     */
    void showCategoryPicker(final boolean category, final boolean type, final boolean reason) {

        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_getCategoryList));

        EventBus.getInstance().cancel("tg.gt.sk.at.cy");
        lookupApi.getSettings("StockAdjustment", "Category",
                new Response.Listener<List<MaintenanceSetting>>() {
                    @Override
                    public void onResponse(List<MaintenanceSetting> response) {
                        ArrayList<String> categories = new ArrayList<>();

                        for (MaintenanceSetting setting : response) {
                            categories.add(setting.getValue());
                        }

                        dismissProgress();

                        if (type) {
                            showTypePicker(category, type, reason, categories);
                        } else {
                            AdjustmentSettingsDialog fragment = AdjustmentSettingsDialog.newInstance(category, type, reason, categories, null);
                            fragment.show(getSupportFragmentManager(), null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();

                        showErrorDialog(null, ErrorMessageHelper.getErrorMessage(error), new RetryCallback() {
                            @Override
                            public void onRetry(String tag) {
                                showCategoryPicker(category, type, reason);
                            }
                        });
                    }
                },
                "tg.gt.sk.at.cy",
                true);
    }

    /**
     * Builds the server payload from a detached copy. Header fields go into a new entity stored in
     * a temporary realm; the session rows are then merged through findItem, using a lookup line
     * with no storage and zero quantity. Rows that findItem treats as one key collapse into a
     * single row holding the last local row's quantities. Notes are copied, and everything is
     * mapped to models before the temporary realm closes.
     */
    private ProductModel copyStockTake(StockTakeEntity entity) {
        StockTakeEntity copy = new StockTakeEntity(entity.getId());
        copy.setCreatedDate(entity.getCreatedDate());
        copy.setCreatedBy(entity.getCreatedBy());
        copy.setModifiedBy(entity.getModifiedBy());
        copy.setLocation(entity.getLocation());
        copy.setUpdatedBy(entity.getUpdatedBy());
        copy.setStockTakeDate(entity.getStockTakeDate());
        copy.setStockTakeType(entity.getStockTakeType());
        copy.setTotalItemCount(entity.getTotalItemCount());
        copy.setAdjustmentId(entity.getAdjustmentId());
        copy.setRemark(entity.getRemark());
        copy.setReference(entity.getReference());
        copy.setOutletId(entity.getOutletId());
        copy.setOutletName(entity.getOutletName());
        copy.setStatus(entity.getStatus());
        copy.setModifiedDate(entity.getModifiedDate());
        copy.setVersion(entity.getVersion());
        copy.setDescription(entity.getDescription());
        copy.setApprovedBy(entity.getApprovedBy());
        copy.setApprovedDate(entity.getApprovedDate());

        Realm internalRealm = StockTakeRealms.openTemporary(getAppConfig());

        internalRealm.beginTransaction();
        internalRealm.copyToRealmOrUpdate(copy);
        internalRealm.commitTransaction();

        RealmQuery<StockTakeEntity> q = internalRealm.where(StockTakeEntity.class);
        q.equalTo("uid", copy.getUid());
        StockTakeEntity transientRealmCopy = q.findFirst();

        for (StorageItem i : getSession().getStockTake().getItems()) {
            internalRealm.beginTransaction();
            // Each row gets its own transaction, committed in whichever branch runs.
            StorageItem li = transientRealmCopy.findItem(new ReceivingLine(i, null, 0));

            if (li != null) {

                // Quantities and on-hand figures are copied only when the local value is non-null,
                // so a null side keeps the earlier value.
                if (i.getQuantity() != null) {
                    li.setQuantity(i.getQuantity());
                    li.setOnHand(i.getOnHand());
                }

                if (i.getRestrictQuantity() != null) {
                    li.setRestrictQuantity(i.getRestrictQuantity());
                    li.setRestrictOnHand(i.getRestrictOnHand());
                }

                internalRealm.commitTransaction();
            } else {
                StorageItem item =
                        StorageItem.create(
                                RealmObject.getRealm(transientRealmCopy),
                                transientRealmCopy.getUid(),
                                new ReceivingLine(i, null, 0));

                // A new payload row takes every quantity and the shelf name from the local row.
                item.setQuantity(i.getQuantity());
                item.setRestrictQuantity(i.getRestrictQuantity());
                item.setOnHand(i.getOnHand());
                item.setRestrictOnHand(i.getRestrictOnHand());
                item.setStorageName(i.getStorageName());

                transientRealmCopy.getItems().add(item);
                internalRealm.commitTransaction();
            }
        }

        if (entity.getInvalidItems() != null && entity.getInvalidItems().size() > 0) {
            RealmList<StockTakeInvalidItem> notes = new RealmList<>();
            internalRealm.beginTransaction();
            for (StockTakeInvalidItem n : entity.getInvalidItems()) {
                notes.add(StockTakeInvalidItem.create(
                        RealmObject.getRealm(transientRealmCopy),
                        transientRealmCopy.getUid(),
                        n.getKeyword(),
                        n.getQuantity(),
                        n.getStorageName()
                ));
            }
            // Notes are recreated against the copy's uid, so the payload carries the same
            // keywords, quantities and shelves.
            transientRealmCopy.setInvalidItems(notes);
            internalRealm.commitTransaction();
        }

        // Mapping happens before the close, because managed Realm objects can no longer be read
        // once their realm is closed.
        ProductModel stockTake = new StockTakeModelMapper().toModel(transientRealmCopy);
        stockTake.setItems(new StockTakeItemsMapper().toModels(transientRealmCopy.getItems()));

        // Close the transient realm instance.
        internalRealm.close();
        return stockTake;
    }

    /**
     * Opens the picker on an existing row, passing the row's uid as the line id, which
     * validateItem compares against row uids in the same way. The row's quantity is its restricted
     * or normal quantity, following its restrict flag.
     */
    @Override
    public void onItemEdit(StorageItem item) {
        ItemPickerFragment.InputOptions.InputConfig options = pickerOptions;

        ItemPickerFragment f = ItemPickerFragment.newInstanceForLine(options.build(),
                item.getIdValue(),
                new ReceivingLine(item,
                        new Storage() {
                            @Override
                            public String getCode() {
                                return item.getStorageName();
                            }

                            @Override
                            public String getName() {
                                return item.getStorageName();
                            }

                            @Override
                            public long getId() {
                                // The storage exists only as a name, so its code repeats the name
                                // and its id is -1.
                                return -1;
                            }
                        }, (item.isRestrictStock() ? item.getRestrictQuantity() : item.getQuantity())),
                null);

        f.show(getSupportFragmentManager(), null);
    }

    /**
     * Each failed segment or item is logged and one error feedback follows; successful imports are
     * not logged individually.
     */
    @Override
    public void onSegmentsLoaded(List<StockTakeSegment> segments) {

        List<AddItemResult> res = importSegments(segments);
        if (res.size() > 0) {
            for (AddItemResult result : res) {
                logEvent(result.getMessage(), false);
            }

            feedback.showError();
        } else {
            feedback.showSuccess();
        }
    }

    /**
     * Imports segments oldest first. Each segment runs in one transaction: an item that fails
     * cancels it and skips the segment's remaining items, so none of its lines are kept and its id
     * is not marked loaded. For example, if the third of five items fails, all five are dropped
     * and the segment can be imported again. A segment that is already loaded is reported and
     * skipped.
     */
    private List<AddItemResult> importSegments(List<StockTakeSegment> segments) {
        List<AddItemResult> results = new ArrayList<>();

        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));

        // Sort in ascending order, segments without a creation time go last
        Collections.sort(segments, new Comparator<StockTakeSegment>() {
            @Override
            public int compare(StockTakeSegment s1, StockTakeSegment s2) {
                // Dates with a null creation time sort last; for example, [none, t2, t1] becomes
                // [t1, t2, none].
                if (s2.getCreatedDate() == null) {
                    return (s1.getCreatedDate() == null) ? 0 : -1;
                }

                if (s1.getCreatedDate() == null) {
                    return 1;
                }

                return s1.getCreatedDate().compareTo(s2.getCreatedDate());
            }
        });

        for (StockTakeSegment s : segments) {
            // Already loaded segments produce an error result instead of being counted twice.
            if (getSession().getStockTake().getLoadedSegmentIds().contains(s.getId())) {
                results.add(AddItemResult.error(
                        String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_warning_segmentLoaded), s.getId())));
                continue;
            }

            realm.beginTransaction();
            for (final SegmentItem i : s.getItems()) {

                Storage targetStorage = null;
                // A blank shelf name leaves the target storage null; otherwise the storage uses
                // the name as both name and code.
                if (i.getStorageName() != null && !i.getStorageName().trim().isEmpty()) {
                    targetStorage = new Storage() {
                        @Override
                        public String getName() {
                            return i.getStorageName();
                        }

                        @Override
                        public String getCode() {
                            return i.getStorageName();
                        }

                        @Override
                        public long getId() {
                            // Non-positive storage ids become -1.
                            return i.getStorageId() > 0 ? i.getStorageId() : -1;
                        }
                    };
                }

                // If this is a postpack item, we must find the associated item and save data on
                // that item instead.
                Item item = itemLookup.findItem(i.getItemId());
                // Postpacks and recipes are counted as their content items, which is why the item
                // is looked up by id first.
                if (item != null && ItemType.POSTPACK == item.getStockType()) {
                    PackageItem ppackItem = packageItemDao.findFirstByPackageId(i.getItemId());
                    if (ppackItem == null) {
                        results.add(AddItemResult.error(
                                String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_warning_failImportItem_subItemNotFound_postpack),
                                        s.getId(),
                                        i.getItemName())
                        ));
                        realm.cancelTransaction();
                        break;
                    }

                    ItemResult result = itemLookup.findItem(ppackItem.getContentItemId());
                    // Example: 3 postpacks with a package quantity of 12 record 36 units of the
                    // content item.
                    BigDecimal adjustedQuantity =
                            BigDecimal.valueOf(i.getQuantity()).multiply(BigDecimal.valueOf(ppackItem.getQuantity()));

                    ReceivingLine listLine = new ReceivingLine(result,
                            (result instanceof Batch) ? (Batch) result : null,
                            (result instanceof Variant) ? (Variant) result : null,
                            (result instanceof Recipe) ? (Recipe) result : null,
                            targetStorage,
                            adjustedQuantity.doubleValue());

                    // Segment item type 1 is imported as restricted stock.
                    AddItemResult addItemResult = addStockItem(listLine, i.getType() == 1);

                    if (!addItemResult.isSuccess()) {
                        results.add(AddItemResult.error(
                                String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_warning_failImportItem) + addItemResult.getMessage(), s.getId())));

                        realm.cancelTransaction();
                        break;
                    }

                } else if (item != null && ItemType.RECIPE == item.getStockType()) {
                    // All sub-item lines are built before any is added, so a missing sub-item list
                    // fails before anything is written.
                    List<ReceivingLine> rLines = new ArrayList<>();

                    // See if there are any recipe items associated with this item.
                    List<PackageItem> recipeItems = packageItemDao.listByPackageId(i.getItemId());
                    if (recipeItems == null || recipeItems.size() < 1) {
                        results.add(AddItemResult.error(
                                String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_warning_failImportItem_subItemNotFound_recipe),
                                        s.getId(),
                                        i.getItemName())
                        ));

                        realm.cancelTransaction();
                        break;
                    }

                    for (PackageItem recipeItem : recipeItems) {
                        ItemResult result = itemLookup.findItem(recipeItem.getContentItemId());
                        BigDecimal adjustedQuantity =
                                BigDecimal.valueOf(i.getQuantity()).multiply(BigDecimal.valueOf(recipeItem.getQuantity()));

                        ReceivingLine rLine = new ReceivingLine(result,
                                (result instanceof Batch) ? (Batch) result : null,
                                (result instanceof Variant) ? (Variant) result : null,
                                (result instanceof Recipe) ? (Recipe) result : null,
                                targetStorage,
                                adjustedQuantity.doubleValue());

                        rLines.add(rLine);
                    }

                    // The flag carries an inner failure out of the sub-item loop so the segment's
                    // transaction is cancelled once.
                    boolean stop = false;
                    for (ReceivingLine listLine : rLines) {
                        AddItemResult addItemResult = addStockItem(listLine, i.getType() == 1);

                        if (!addItemResult.isSuccess()) {
                            results.add(AddItemResult.error(
                                    String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_warning_failImportItem) + addItemResult.getMessage(), s.getId())));
                            stop = true;
                            break;
                        }
                    }

                    if (stop) {
                        realm.cancelTransaction();
                        break;
                    }
                } else {
                    // Other kinds are built straight from the segment item with its own quantity.
                    ReceivingLine listLine =
                            new ReceivingLine(i, targetStorage, i.getQuantity());

                    AddItemResult addItemResult = addStockItem(listLine, i.getType() == 1);
                    if (!addItemResult.isSuccess()) {
                        results.add(AddItemResult.error(
                                String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_warning_failImportSegment) + addItemResult.getMessage(), s.getId())));
                        realm.cancelTransaction();
                        break;
                    }
                }
            }

            // A failed item has already cancelled the transaction
            boolean imported = realm.isInTransaction();
            if (imported) {
                realm.commitTransaction();
            }

            // Mark the segment as imported, only when its lines were kept
            if (imported && !getSession().getStockTake().getLoadedSegmentIds().contains(s.getId())) {
                realm.beginTransaction();
                getSession().getStockTake().getLoadedSegmentIds().add(s.getId());
                realm.commitTransaction();
            }
        }

        // Dismiss the progress message.
        dismissProgress();

        // Re-bind the stock take.
        bindStockTake(getSession().getStockTake());

        return results;
    }

    /**
     * Refreshes everything shown for the entity: the submit views, the status chip colour and
     * text, totals, the list, and the options menu through invalidateOptionsMenu. Confirmed,
     * completed or cancelled sessions, and sessions with loaded segments when the user lacks the
     * edit-after-posting permission, become read-only: input tools are hidden and the adapter
     * loses its listeners and editing.
     */
    void bindStockTake(StockTakeEntity entity) {
        completeStockTakeView.setVisibility(
                getAppConfig().getFlag("Mobility_Show_StockTake_Submit", true)
                        ? View.VISIBLE
                        : View.GONE
        );

        completeAdjustmentView.setVisibility(
                getAppConfig().getFlag("Mobility_Show_StockTake_Submit", true)
                        ? View.VISIBLE
                        : View.GONE
        );

        // The listeners are attached first so that the read-only branch below can take them away
        // again.
        adapter.setItemListener(this);
        adapter.setQtyListener(this);

        // Status 2 is saved, 3 confirmed, 4 completed, 5 cancelled and 1 new, as StockTakeConverter
        // writes them. Confirmed, completed and cancelled also hide the actions button.
        if (2 == entity.getStatus()) {
            // for Saved status.
            statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stocktake_status_saved);

        } else if (3 == entity.getStatus()) {
            // for Confirmed status.
            statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stocktake_status_confirmed);
            actionsButton.setVisibility(View.GONE);

        } else if (4 == entity.getStatus()) {
            // for Completed status.
            statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stocktake_status_completed);
            actionsButton.setVisibility(View.GONE);

        } else if (5 == entity.getStatus()) {
            // for Cancelled status.
            statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stocktake_status_cancelled);
            actionsButton.setVisibility(View.GONE);

        } else if (entity.getStatus() == 1) {
            // for New status.
            statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stocktake_status_new);
        }

        // Statuses 3, 4 and 5, or loaded segments without the edit permission, make the list
        // read-only.
        if (3 == entity.getStatus() // confirmed mode
                || 4 == entity.getStatus() // completed mode
                || 5 == entity.getStatus() // cancelled mode
                || (
                !getAppConfig().hasPermission("AllowToEditPhysicalQuantityAtStockTakeAfterPostedFromStockTakeBySegment")
                        && getSession().getStockTake().getLoadedSegmentIds().size() > 0
        )) {

            // this hides the item searching and edit features
            toolsContainer.setVisibility(View.GONE);
            barcodeView.setVisibility(View.GONE);
            closeScannerButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            eventLogView.setVisibility(View.GONE);

            adapter.setQtyListener(null);
            adapter.setItemListener(null);
            // Non-editable rows cannot raise quantity updates or edits.
            adapter.setEditable(false);
        } else {

            // Bind adapter instance listeners
            adapter.setItemListener(this);
            adapter.setQtyListener(this);
        }

        // The on-hand total is shown only with the view-on-hand permission.
        if (!getAppConfig().hasPermission("AllowToViewOnhandquantityInStocktake")) {
            totalOnHandContainer.setVisibility(View.GONE);
        }

        // invalidate options menu to show/hide delete button.
        invalidateOptionsMenu();

        updateTotals();

        statusChip.setText(StockTakeEntity.getStatusName(entity.getStatus()));
        // Items are set last, after totals and the menu are updated.
        adapter.setItems(entity.getItems());
    }

    /**
     * Marks a quantity error that blocks the buttons and saving until onQtyUpdated clears it,
     * scrolls the row into view 20 pixels from the top, focuses its quantity field on the next
     * layout pass, and shows the cap.
     */
    @Override
    public void onQtyExceeded(View v, int position) {
        qtyErrorShown = true;

        layoutManager.scrollToPositionWithOffset(position, 20);
        // Posting waits until the scroll has laid the row out before focusing its field.
        v.post(new Runnable() {
            @Override
            public void run() {
                v.findViewById(R.id.vQuantitySelector).requestFocus();
            }
        });

        DialogHelper.alert(StockTakeActivity.this, null, getString(R.string.com_obtevia_xilnex_module_stockTake_qtyExceedLimit, NumberFormatter.format(restrictedValue, (int) quantityDecimals)), true,
                getString(R.string.general_dismiss), null).show();
    }


    /**
     * Writes the new quantity into the restricted or normal field, following the row's flag, by
     * looking the row up by uid in one transaction. Only the totals are refreshed, so the list
     * keeps its place, and any quantity error is cleared.
     */
    @Override
    public void onQtyUpdated(StorageItem item, double quantity) {

        realm.beginTransaction();

        RealmQuery<StorageItem> q = getSession().getStockTake().getItems().where();
        q.equalTo("uid", item.getIdValue());
        StorageItem s = q.findFirst();
        if (!item.isRestrictStock()) {
            s.setQuantity(quantity);
        } else {
            s.setRestrictQuantity(quantity);
        }

        realm.commitTransaction();

        // Totals are recomputed from the entity without rebinding the whole list.
        updateTotals();
        qtyErrorShown = false;
    }
}
