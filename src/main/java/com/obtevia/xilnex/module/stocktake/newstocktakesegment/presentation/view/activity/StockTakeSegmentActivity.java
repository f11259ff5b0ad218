/*
 * Shows one stock-take segment and lets the user count items into it by camera scan, text search
 * or a quick picker, then saves, confirms, cancels, prints, deletes or posts it. The segment comes
 * from the local store when a uid extra is given, or from the server by id; shelf settings are
 * fetched after either load, and then the details dialog opens. Scanned or searched results go
 * through searchResultCallback, which either adds a line directly or opens an ItemPickerFragment
 * whose listeners validate it. Added lines reach presenter.addItem inside a Realm transaction. The
 * shelf flags, qtyError and the presenter's current segment are shared by these paths. The input
 * mode is never stored; it is read back from which views are visible.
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
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;
import app.network.EventBus;
import app.inventory.api.StockTakeApi;
import com.core.retail.api.inventory.stocktake.StockTakeListApi;
import com.core.retail.api.inventory.stocktake.model.SettingItem;
import app.inventory.model.StockIssue;
import app.core.AppContext;
import app.core.result.AddItemResult;
import model.Batch;
import common.core.feature.item.model.Item;
import app.core.inventory.stock.model.ItemType;
import app.core.inventory.stock.model.Variant;
import model.ReceivingLine;
import model.Recipe;
import com.core.retail.module.item.RecipeUtil;
import model.Storage;
import com.core.retail.module.item.StorageLocation;
import app.inventory.cache.BatchLookup;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.PackageItem;
import app.inventory.cache.PackageItemDao;
import app.inventory.cache.AltSerialRecord;
import app.inventory.cache.SerialLookup;
import app.inventory.cache.SerialRecordLookup;
import app.core.inventory.stock.model.cache.ItemSerial;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import app.stock.item.BundleItem;
import app.stock.item.DataManager;
import app.stock.item.ItemSource;
import app.stock.item.ItemResult;
import app.stock.item.ItemResultUtil;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import app.stock.item.NormalItem;
import app.stock.item.PostpackItem;
import app.stock.item.PrepackItem;
import app.stock.item.RecipeItem;
import app.stock.item.SerialItem;
import app.stock.item.WeightedItem;
import com.core.retail.module.quickitem.view.dialog.picker.ItemQuickPickerDialog;
import com.core.retail.module.session.store.SessionStore;
import app.storage.model.SegmentItem;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeEntity;
import app.storage.model.StockTakeInvalidItem;
import app.storage.model.StockTakeSegment;
import app.storage.model.StorageInfo;
import app.storage.model.StorageItem;
import com.core.retail.module.stocktake.domain.contract.SegmentView;
import c.f.e.c.g.n.stocktake.controller.StockTakeController;
import c.f.e.c.g.n.stocktake.model.ItemFlags;
import com.core.retail.module.stocktake.mapper.segment.ItemFlagsMapper;
import com.core.retail.module.stocktake.mapper.segment.SegmentMapper;
import com.core.retail.module.stocktake.mapper.segment.StockTakeMapper;
import app.stocktake.session.MessageCallback;
import app.stocktake.session.SegmentPresenter;
import com.core.retail.module.stocktake.ui.segment.view.adapter.ItemAdapter;
import com.core.retail.module.stocktake.ui.segment.view.dialog.ItemPickerFragment;
import com.core.retail.module.stocktake.ui.segment.view.dialog.ItemSearchDialog;
import com.core.retail.print.service.PrintHelper;
import com.core.retail.print.service.job.PrintJob;
import com.core.retail.print.service.job.document.PrintDocument;
import com.core.retail.print.service.job.document.PrintHeader;
import com.core.retail.print.service.job.document.PrintItem;
import util.ActivityHelper;
import com.core.util.DateFormatter;
import common.lib.util.DialogHelper;
import app.core.util.LogHelper;
import util.NumberFormatter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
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
import com.obtevia.xilnex.module.stocktake.internal.StockTakeRealms;
import com.obtevia.xilnex.module.stocktake.presentation.view.activity.BaseListingActivity;
import app.common.feedback.InputFeedback;

import io.realm.Realm;
import io.realm.RealmObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Acts as the presenter's SegmentView and as the item adapter's edit and quantity listener, and
 * handles its own button clicks in onClick.
 */
public class StockTakeSegmentActivity extends BaseListingActivity implements SegmentView, View.OnClickListener, ItemAdapter.EditListener, ItemAdapter.QtyListener {

    public static final String TAG = LogHelper.tag("StockTakeSegmentActivity");

    /**
     * Never held in a field: getInputMode derives it from the visibility of the scanner container
     * and the search view, and switchInputMode sets those views to match.
     */
    protected enum InputMode {
        SCANNER, TEXT_INPUT, DEFAULT
    }

    /**
     * Set true when the user picks "add without shelf" in the empty-shelf warning. addItem clears
     * it on entry and addItems clears it at the end, so the skip covers only the selection that is
     * resubmitted at that moment.
     */
    private boolean shelfWarningSkipped = false;
    /**
     * Cleared by the warning's "do not warn" choice and never set back, so the empty-shelf warning
     * stays off for the rest of this activity's life.
     */
    private boolean shelfWarningEnabled = true;
    /**
     * Loaded from the server's "Shelf_No" setting in fetchShelfSettings. When true, a line without
     * storage is refused outright, and the user gets no choice to skip.
     */
    private boolean shelfNoRequired = false;
    /**
     * Follows the shelf-control menu toggle. While the shelf input is hidden, the empty-shelf
     * warning is not shown, but the compulsory-shelf check still applies.
     */
    private boolean shelfControlVisible = true;

    /**
     * Storage check used by every ItemPickerFragment and by validateItem. The compulsory rule is
     * tested before the optional warning. Returning false refuses the selection.
     */
    private final ItemPickerFragment.StorageListener storageSelectedListener = new ItemPickerFragment.StorageListener() {
        @Override
        public boolean validateStorage(ItemPickerFragment sender, Item item, Storage storage) {
            // A missing shelf is refused here even when the warning was skipped or switched off,
            // because this test comes first.
            if (shelfNoRequired && storage == null) {
                showShelfCompulsory();
                return false;
            } else if (!shelfWarningSkipped && storage == null && shelfWarningEnabled && shelfControlVisible) {
                // Passing the picker as sender lets the warning's "add without shelf" choice
                // resubmit through sender.submitSelection instead of dispatching a search result
                // again.
                showEmptyShelfWarning(null, sender);
                return false;
            } else {
                // A shelf chosen in the picker is copied into the shared input, so the next
                // scanned item defaults to the same shelf.
                if (storage != null) {
                    storageInput.setStorage(storage);
                }
            }
            return true;
        }
    };

    /**
     * Accepts a serial in two cases. In the first, a serial with no batch number exists for this
     * item. In the second, both numbers are set: the pair resolves to an AltSerialRecord, its
     * serial resolves for the item, and the trimmed serials match. Each lookup is closed before
     * every return.
     */
    private final ItemPickerFragment.SerialListener serialListener = new ItemPickerFragment.SerialListener() {
        @Override
        public boolean validateSerial(ItemPickerFragment sender, Item item, Batch batch) {
            // Opened on each validation and closed on each return path below.
            SerialRecordLookup serialLookup = new SerialRecordLookup(getAppConfig());

            if (batch != null) {
                // Serial-only case: a null or empty batch number plus a serial record for this
                // item is enough.
                if (batch.getSerialNumber() != null && TextUtils.isEmpty(batch.getBatchNumber())
                        && serialLookup.find(batch.getSerialNumber(), item.getItemId()) != null) {
                    serialLookup.close();
                    return true;
                }

                // Reached also when the serial-only lookup failed but the batch number is an empty
                // string rather than null, because only null fails this test.
                if (batch.getBatchNumber() != null && batch.getSerialNumber() != null) {
                    SerialLookup serialCellLookup = new SerialLookup(getAppConfig());

                    // Looks up the alternate serial record keyed by batch number and serial
                    // number.
                    AltSerialRecord serialEntity = serialCellLookup.find(batch.getBatchNumber(), batch.getSerialNumber());
                    if (serialEntity != null) {
                        ItemSerial serialRecord = serialLookup.find(serialEntity.getSerialNumber(), item.getItemId());
                        if (serialRecord != null) {
                            // Compares trimmed values, so leading or trailing spaces on either
                            // side do not cause a mismatch.
                            if (serialRecord.getSerialNumber().trim().equals(batch.getSerialNumber().trim())) {
                                serialCellLookup.close();
                                serialLookup.close();
                                return true;
                            }
                        }
                    }

                    showMessage(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_itemNotFound));
                    serialCellLookup.close();
                    serialLookup.close();
                    return false;
                }
            }

            // Reached when batch is null, or when the serial number is null, or when the batch
            // number is null and the serial-only lookup failed.
            serialLookup.close();
            showMessage(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_serialInfoEmpty));
            return false;
        }
    };

    /**
     * Batch check for batch-tracked items: the recipe must carry batch info, and a batch with that
     * code and expiry must exist for the item at the current outlet.
     */
    private final ItemPickerFragment.BatchListener batchListener = new ItemPickerFragment.BatchListener() {
        @Override
        public boolean validateBatch(ItemPickerFragment sender, Item item, Recipe recipe) {
            // When RecipeUtil.hasBatchInfo is false, the user is told the batch info is empty and
            // the line is refused without any lookup.
            if (RecipeUtil.hasBatchInfo(recipe)) {
                BatchLookup batchLookup = new BatchLookup(getAppConfig());

                // requireNonNull turns a null batch code or expiry into a NullPointerException
                // rather than passing a null into the lookup.
                if (batchLookup.findBatch(item.getItemId(), Objects.requireNonNull(recipe.getBatchCode()), Objects.requireNonNull(recipe.getExpiry()), getAppConfig().getOutlet().getId()) == null) {
                    batchLookup.close();
                    showMessage(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_itemNotFound));
                    return false;
                }

                batchLookup.close();
            } else {
                showMessage(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_batchInfoEmpty));
                return false;
            }

            return true;
        }
    };

    private ItemSearchView itemSearchView;
    private MaterialButton actionsButton;

    private RelativeLayout actionsSelectionView;

    private LinearLayout postToStockTakeView;

    private LinearLayout completeSegmentView;

    private LinearLayout cancelSegmentView;

    private HorizontalScrollView toolsContainer;
    private EventLogView eventLog;
    private Chip statusChip;

    private MaterialButton sortButton;

    private MaterialButton searchButton;

    private StockRestrictView restrictView;

    private MaterialButton scanBarcodeButton;

    private RelativeLayout scannerContainer;

    private DecoratedBarcodeView barcodeView;

    private MaterialButton closeScannerButton;

    /**
     * Bound in onCreate to one of three ShelfInputView widgets in the layout, picked by the cell
     * preferences. It holds the shelf applied to every new line.
     */
    private ShelfInputView storageInput;

    /**
     * Its edit and quantity listeners are attached only by bindSegment for statuses that stay
     * editable, and are detached again in onPause.
     */
    private ItemAdapter adapter;


    /**
     * Holds the current segment, a Realm object whose items are queried with where(). Most reads
     * in this class go through presenter.getSegment().
     */
    private SegmentPresenter presenter;

    private InputFeedback feedback;

    private TextView totalQtyText;

    private ProgressDialog progressDialog;

    /**
     * Opened in onCreate and closed in onDestroy. Every local edit to the segment here is wrapped
     * in its begin and commit.
     */
    private Realm realm;

    /**
     * Read from config as a double and cast to int wherever it sets a formatting precision.
     */
    private double quantityDecimals;
    /**
     * Largest quantity a line may reach; 0 or less means no limit. The segment-specific config
     * value replaces the global one when it is positive.
     */
    private double restrictedValue;

    /**
     * Used for barcode lookups from the scanner and disposed in onDestroy. postSegmentToStockTake
     * makes its own DataManager for each item instead.
     */
    private DataManager dataManager;

    /**
     * Read from preferences in onCreateOptionsMenu, defaulting to true. While true, every directly
     * added search result opens the picker so its quantity can be entered.
     */
    private boolean enableQtyEditor;

    /**
     * Picker settings built in onCreate and changed by the shelf menu toggle. build() is called
     * each time a picker opens, so a toggle takes effect from the next picker.
     */
    private ItemPickerFragment.InputOptions.InputConfig inputConfig;

    /**
     * Local store for segments and for StockTakeEntity posts. The presenter receives the same
     * instance.
     */
    private SegmentStore stockTakeRepo;
    private StockTakeApi stockTakeApi;
    private StockTakeListApi stockTakeListApi;
    private SharedPreferences preferences;

    /**
     * Set by onQtyExceeded and cleared only by onQtyUpdated. While it is set, every click and the
     * save action show a "fix quantity" alert instead of acting.
     */
    private boolean qtyError;


    /**
     * Kept so onQtyExceeded can scroll to the row whose quantity is over the limit.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Entry point for callers. onCreate loads by uid when that extra is present and falls back to
     * the id only when the uid is null.
     */
    public static void start(Context context, String uuid, Long stockTakeId) {
        Intent intent = new Intent(context, StockTakeSegmentActivity.class);
        intent.putExtra("ea.uid", uuid);
        intent.putExtra("ea.id", stockTakeId);
        context.startActivity(intent);
    }

    /**
     * Asks the presenter to cancel the segment with the remark. The callback re-runs the cancel
     * with the uid it receives, or with a fresh random UUID when that uid is null, and keeps the
     * same remark.
     */
    private void cancelSegmentWithRemark(final String uid, String remark) {
        presenter.cancelSegment(uid, remark, new MessageCallback() {
            @Override
            public void onResult(String newUid) {
                cancelSegmentWithRemark(newUid == null ? UUID.randomUUID().toString() : newUid, remark);
            }
        });
    }

    /**
     * Same retry pattern as cancel. When confirmSegmentOnServer reports a timeout or 409, it
     * passes the original uid, so the retry reuses it. Other errors pass null, so the retry sends
     * a new UUID.
     */
    private void confirmSegment(String uid) {
        confirmSegmentOnServer(uid, new MessageCallback() {
            @Override
            public void onResult(String newUid) {
                confirmSegment(newUid == null ? UUID.randomUUID().toString() : newUid);
            }
        });
    }

    /**
     * Removes only the local copy, keyed by the segment uid, and closes the screen. No server call
     * is made here.
     */
    private void deleteSegment() {
        stockTakeRepo.delete(presenter.getSegment().getUid());
        Toast.makeText(this, getString(R.string.com_obtevia_xilnex_module_stockTake_segment_deleteSuccess_msg), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Maps the status, compared without case, to the chip colour and to which actions the panel
     * offers. Saved shows cancel, and shows complete when the config flag allows it. Confirmed
     * shows post and cancel. Cancelled hides the actions button. New shows complete per the flag.
     * Any other status leaves the panel as it was.
     */
    private void bindSegment(StockTakeSegment s) {
        if ("Saved".equalsIgnoreCase(s.getStatus())) {
            statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stocktake_status_saved);
            completeSegmentView.setVisibility(getAppConfig().getFlag("Mobility_Show_StockTakeSegment_Confirm", true) ?
                    View.VISIBLE : View.GONE);
            postToStockTakeView.setVisibility(View.GONE);
            cancelSegmentView.setVisibility(View.VISIBLE);
        } else if ("Confirmed".equalsIgnoreCase(s.getStatus())) {
            statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stocktake_status_confirmed);
            completeSegmentView.setVisibility(View.GONE);
            postToStockTakeView.setVisibility(View.VISIBLE);
            cancelSegmentView.setVisibility(View.VISIBLE);
        } else if ("Cancelled".equalsIgnoreCase(s.getStatus())) {
            statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stocktake_status_cancelled);
            actionsButton.setVisibility(View.GONE);
        } else if ("New".equalsIgnoreCase(s.getStatus())) {
            statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stocktake_status_new);
            completeSegmentView.setVisibility(getAppConfig().getFlag("Mobility_Show_StockTakeSegment_Confirm", true) ?
                    View.VISIBLE : View.GONE);
            postToStockTakeView.setVisibility(View.GONE);
            cancelSegmentView.setVisibility(View.GONE);
        }

        // Saved, Confirmed and Cancelled segments become read-only: the input tools are hidden and
        // the adapter stops reporting edits.
        if ("Saved".equalsIgnoreCase(s.getStatus()) || "Confirmed".equalsIgnoreCase(s.getStatus()) || "Cancelled".equalsIgnoreCase(s.getStatus())) {
            // Makes onPrepareOptionsMenu run again so the menu matches the new status.
            invalidateOptionsMenu();
            toolsContainer.setVisibility(View.GONE);
            barcodeView.setVisibility(View.GONE);
            closeScannerButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            eventLog.setVisibility(View.GONE);
            adapter.setEditListener(null);
            adapter.setQtyListener(null);
            adapter.setEditable(false);
        } else {
            // Editable statuses re-attach the listeners, including after onPause removed them.
            adapter.setEditListener(this);
            adapter.setQtyListener(this);
        }

        // Total quantity is refreshed before the list is rebound, so both reflect the same
        // segment.
        updateTotalQty();
        statusChip.setText(s.getStatus());
        adapter.setItems(s.getItems());
    }

    /**
     * Formats the segment total with the configured quantity precision.
     */
    private void updateTotalQty() {
        totalQtyText.setText(NumberFormatter.format(presenter.getSegment().getTotalQty(), (int) quantityDecimals));
    }

    /**
     * Sets up the views, reads config, picks the shelf input, builds the presenter, adapter,
     * search and scanner, and finally loads the segment from the intent extras. Throws when
     * neither extra is usable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_obtevia_xilnex_module_stocktake_activity_stock_take_segment_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.vToolbar);
        statusChip = (Chip) findViewById(R.id.vStatus);
        toolsContainer = (HorizontalScrollView) findViewById(R.id.vToolsContainer);
        MaterialButton quickItemButton = (MaterialButton) findViewById(R.id.vBtnQuickItem);
        scanBarcodeButton = (MaterialButton) findViewById(R.id.vBtnScanBarcode);
        searchButton = (MaterialButton) findViewById(R.id.vBtnSearch);
        restrictView =  (StockRestrictView)findViewById(R.id.vBtnRestrictStock);
        sortButton = (MaterialButton) findViewById(R.id.vBtnSort);
        itemSearchView = (ItemSearchView) findViewById(R.id.vItemSearchView);
        scannerContainer = (RelativeLayout) findViewById(R.id.vScannerContainer);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.vScannerView);
        closeScannerButton = (MaterialButton) findViewById(R.id.vBtnCloseScanner);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.vRecyclerView);
        eventLog = (EventLogView) findViewById(R.id.vEventLogView);
        LinearLayout segmentDetailsSection = (LinearLayout) findViewById(R.id.vSegmentDetailsSection);
        totalQtyText = (TextView) findViewById(R.id.vTotalQty);
        actionsButton = (MaterialButton) findViewById(R.id.vBtnActions);
        actionsSelectionView = (RelativeLayout) findViewById(R.id.vActionsSelectionView);
        postToStockTakeView = (LinearLayout) findViewById(R.id.vPostToStockTakeView);
        MaterialButton postToStockTakeButton = (MaterialButton) findViewById(R.id.vBtnPostToStockTake);
        completeSegmentView = (LinearLayout) findViewById(R.id.vCompleteSegmentView);
        MaterialButton completeSegmentButton = (MaterialButton) findViewById(R.id.vBtnCompleteSegment);
        MaterialButton closeActionsButton = (MaterialButton) findViewById(R.id.vBtnCloseActionsView);
        cancelSegmentView = (LinearLayout) findViewById(R.id.vCancelSegmentView);
        MaterialButton cancelSegmentButton = (MaterialButton) findViewById(R.id.vBtnCancelSegment);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.com_obtevia_xilnex_module_stockTake_activity_stockTakeSegment_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Each numeric config value falls back to 0 when it is not set.
        quantityDecimals = getAppConfig().getConfig("globalQuantityDecimalPoint", 0d).doubleValue();
        double priceDecimals = getAppConfig().getConfig("priceDecimalPoint", 0d).doubleValue();
        restrictedValue = getAppConfig().getConfig("inventoryRestrictedValue", 0d).doubleValue();
        // Example: a global limit of 100 and a segment limit of 50 give restrictedValue 50. A
        // segment limit of 0 keeps 100.
        double maxStockValue = getAppConfig().getConfig("inventoryRestrictedValue_StockTakeSegment", 0d).doubleValue();

        if (maxStockValue > 0) {
            restrictedValue = maxStockValue;
        }

        inputConfig = new ItemPickerFragment.InputOptions.InputConfig();
        inputConfig.setPriceDecimals((int) priceDecimals);
        inputConfig.setQuantityDecimals((int) quantityDecimals);

        // With no positive limit, the picker gets no maximum quantity.
        if (restrictedValue > 0) {
            inputConfig.setMaxQuantity(restrictedValue);
        }

        // Reads the cell, local-validation and preserve-shelf flags from these preferences.
        preferences = getAppConfig().getPreferences();

        // storage modes: 0 = local cell, 1 = shelf number, 2 = remote cell
        if (preferences.getBoolean(getString(R.string.setting_stockTake_segmentScan_useCell), false)) {
            // With cells enabled, the local-validation flag chooses between the local cell view
            // (mode 0) and the remote one (mode 2). The two unused inputs are hidden so that only
            // storageInput stays on screen.
            if (preferences.getBoolean(getString(R.string.setting_stockTake_segmentScan_localCellValidation), false)) {
                storageInput = (ShelfInputView) findViewById(R.id.vCellInputView);
                findViewById(R.id.vShelfInputView).setVisibility(View.GONE);
                findViewById(R.id.vRemoteCellInputView).setVisibility(View.GONE);
                inputConfig.setStorageMode(0);
            } else {
                storageInput = (ShelfInputView) findViewById(R.id.vRemoteCellInputView);
                findViewById(R.id.vShelfInputView).setVisibility(View.GONE);
                findViewById(R.id.vCellInputView).setVisibility(View.GONE);
                inputConfig.setStorageMode(2);
            }
        } else {
            // Without cells, the plain shelf-number input is used (mode 1).
            storageInput = (ShelfInputView) findViewById(R.id.vShelfInputView);
            findViewById(R.id.vCellInputView).setVisibility(View.GONE);
            findViewById(R.id.vRemoteCellInputView).setVisibility(View.GONE);
            inputConfig.setStorageMode(1);
        }

        // Must be open before any add or edit below, because those methods begin transactions on
        // it.
        realm = StockTakeRealms.open(getAppConfig());

        //init dataManager
        dataManager = new DataManager(getAppConfig());
        // Barcode lookups are limited to the current outlet.
        dataManager.setOutlet(getAppConfig().getOutlet());

        //init presenter
        ItemRepository itemRepo = new ItemRepository(getAppConfig());
        // The presenter shares this repository and both APIs with the activity, which also calls
        // them directly for confirm, fetch and post.
        stockTakeRepo = new SegmentStore(getAppConfig());
        stockTakeApi = new StockTakeApi();
        stockTakeListApi = new StockTakeListApi();
        SessionStore sessionStore = new SessionStore(getAppConfig());
        StockTakeController controller = new StockTakeController(this);
        // The presenter reports back through SegmentView methods such as onSegmentChanged,
        // showError and showProgress.
        presenter = new SegmentPresenter(getAppConfig(), itemRepo, stockTakeRepo, stockTakeApi, stockTakeListApi, sessionStore, controller);

        feedback = new InputFeedback(this);

        //setup stock take list recycler view
        adapter = new ItemAdapter(itemRepo);
        // Items are bound later by bindSegment, once a segment is loaded.
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // setup item search view
        itemSearchView.setOutletFilter(getAppConfig().getOutlet());
        // Search results arrive through the same visitor the scanner uses.
        itemSearchView.setResultCallback(searchResultCallback);
        itemSearchView.setEnablePostpackItem(getAppConfig().getConfig("enablePostpackInLokup", Boolean.TRUE).booleanValue());

        // setup barcode view
        Intent intent = new IntentIntegrator(this).createScanIntent();
        // The scan intent only configures barcodeView. Continuous decoding hands every read to
        // barcodeCallback, which rate-limits them.
        barcodeView.initializeFromIntent(intent);
        barcodeView.decodeContinuous(barcodeCallback);

        //bind click listeners
        sortButton.setOnClickListener(this);
        quickItemButton.setOnClickListener(this);
        closeScannerButton.setOnClickListener(this);
        segmentDetailsSection.setOnClickListener(this);
        actionsButton.setOnClickListener(this);
        closeActionsButton.setOnClickListener(this);
        completeSegmentButton.setOnClickListener(this);
        postToStockTakeButton.setOnClickListener(this);
        cancelSegmentButton.setOnClickListener(this);
        scanBarcodeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Tapping the log pauses the camera while it is read; dismissing it resumes input through
        // refreshInputState.
        eventLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScanner();
            }
        });
        // Restores scanner or search focus after the log's dialog closes.
        eventLog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshInputState();
            }
        });

        // init activity view
        showEventMessage(null, false);

        // Unchecks the search toggle so it matches the hidden view. Returning true replaces
        // SearchView's own close handling.
        itemSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchButton.setChecked(false);
                itemSearchView.setVisibility(View.GONE);
                return true;
            }
        });

        // Hides cost in the picker when the user lacks the cost-view permission.
        if (!getAppConfig().hasPermission("AllowCostView")) {
            inputConfig.setCostVisible(false);
        }

        // A missing id reads back as -1, which counts as absent.
        String uuid = getIntent().getStringExtra("ea.uid");
        long segmentId = getIntent().getLongExtra("ea.id", -1);

        // A uid means a locally stored segment; only the id path goes to the server.
        if (uuid != null) {
            loadSegmentByUid(uuid);
        } else if (segmentId != -1) {
            loadSegmentById(segmentId);
        } else {
            // Thrown when the caller gave neither extra.
            throw new AssertionError("A valid (non-null) extra is required to be passed from the caller activity");
        }
    }

    /**
     * Each retry from the error dialog calls this method again, which issues a new fetch for the
     * same id.
     */
    private void loadSegmentById(final long id) {
        fetchSegmentById(id, new MessageCallback() {
            @Override
            public void onResult(String message) {
                loadSegmentById(id);
            }
        });
    }

    /**
     * Fetches the segment from the server. On success it maps it, sets it on the presenter, binds
     * it, restores the stored shelf and then loads the shelf settings. A null response or an error
     * offers retry through next.
     */
    private void fetchSegmentById(final long id, final MessageCallback next) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));

        // Cancels any earlier request with this tag, so repeated retries do not leave several
        // fetches in flight. The tag starts with this activity instance's string, so it is unique
        // to the instance.
        EventBus.getInstance().cancel(this + "tg.gt.sk.te.st.sn");

        stockTakeApi.getSegment(id, new Response.Listener<StockIssue>() {
            @Override
            public void onResponse(StockIssue response) {
                StockTakeSegmentActivity.this.dismissProgress();

                // An empty server reply is shown as "no result" with a retry choice.
                if (response == null) {
                    showError(null, AppContext.getContext().getString(R.string.search_noResult), next, true);
                    return;
                }

                // The server model is converted to the segment type the presenter and adapter use.
                StockTakeSegment s = new SegmentMapper().fromIssue(response);
                presenter.setSegment(s);
                bindSegment(presenter.getSegment());

                // Restored before fetching settings, so the shelf is in place when the details
                // dialog opens.
                restoreStorage(s);

                // The settings fetch runs only after a successful load, so shelfNoRequired is
                // never set for a segment that failed to load.
                fetchShelfSettings();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StockTakeSegmentActivity.this.dismissProgress();
                showError(null, ErrorMessageHelper.getErrorMessage(error), next, true);
            }
        }, this + "tg.gt.sk.te.st.sn", true);
    }

    /**
     * Loads the stock-take-by-segment settings, sets shelfNoRequired from the "Shelf_No" flag, and
     * opens the segment details dialog. Every failure offers a retry of this same call.
     */
    private void fetchShelfSettings() {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));

        // Drops any earlier settings request under this tag.
        EventBus.getInstance().cancel(this + "tg.gt.cy.fd");

        stockTakeListApi.fetchSettings(SettingItem.Kind.STOCK_TAKE_BY_SEGMENT, new Response.Listener<List<SettingItem>>() {
            @Override
            public void onResponse(List<SettingItem> response) {
                StockTakeSegmentActivity.this.dismissProgress();

                // A null mapping result is treated as an empty list, which leaves shelfNoRequired
                // unchanged.
                List<ItemFlags> list = new ItemFlagsMapper().fromSettings(response);
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Matching is case-insensitive. When several entries match, the last one wins.
                for (ItemFlags flag : list) {
                    if (flag.getName().equalsIgnoreCase("Shelf_No")) {
                        shelfNoRequired = flag.getFlag();
                    }
                }

                // The details dialog opens only after the settings arrive, on both load paths.
                openSegmentDetails();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StockTakeSegmentActivity.this.dismissProgress();

                // A timeout or HTTP 409 shows a retry-only alert, with no cancel button. Any other
                // error shows the mapped message with retry and cancel.
                if (error instanceof com.android.volley.TimeoutError || (error.networkResponse != null && error.networkResponse.statusCode == 409)) {
                    String err = AppContext.getContext().getString(R.string.volley_error_409_default);
                    showError(null, err, new MessageCallback() {
                        @Override
                        public void onResult(String message) {
                            fetchShelfSettings();
                        }
                    }, false);
                } else {
                    String err = ErrorMessageHelper.getErrorMessage(error);
                    showError(null, err, new MessageCallback() {
                        @Override
                        public void onResult(String message) {
                            fetchShelfSettings();
                        }
                    }, true);
                }
            }
        }, this + "tg.gt.cy.fd", true);
    }

    /**
     * When preserveShelfNo is on, puts the segment's stored shelf back into the input. Otherwise
     * the input is left untouched.
     */
    private void restoreStorage(StockTakeSegment segment) {
        if (preferences.getBoolean(getString(R.string.setting_stockTake_segmentScan_preserveShelfNo), false)) {
            // A zero storage id or a null code yields null, which clears the input. Example: id 5
            // with code "A1" restores that shelf, while id 0 clears it.
            Storage storage = segment.getStorageId() != 0 && segment.getStorageCode() != null ?
                    new StorageLocation(segment.getStorageId(), segment.getStorageCode(), segment.getStorageName()) : null;
            storageInput.setStorage(storage);
        }
    }

    /**
     * Reads the segment from the local store with no progress dialog, binds it, restores the
     * shelf, then fetches shelf settings like the server path.
     */
    private void loadSegmentByUid(String uuid) {
        StockTakeSegment segment = stockTakeRepo.getSegment(uuid);
        presenter.setSegment(segment);
        bindSegment(presenter.getSegment());

        restoreStorage(presenter.getSegment());

        // Shelf settings still come from the server even for a local segment.
        fetchShelfSettings();
    }

    /**
     * Inflates the menu and reads enableQtyEditor here, so the field is set once the menu has been
     * created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.com_obtevia_xilnex_module_stocktake_menu_activity_stock_take_segment_new, menu);

        // The same key is written when the user toggles the option, so the choice persists between
        // screens.
        enableQtyEditor = getAppConfig().getPreferences().getBoolean("stockTakeSegment.enableQtyEditor", true);

        MenuItem qtyEditorItem = menu.findItem(R.id.action_enableQtyEditor);
        qtyEditorItem.setChecked(enableQtyEditor);

        MenuItem shelfControlItem = menu.findItem(R.id.action_shelfControl);
        // Always starts checked, which matches shelfControlVisible's initial true.
        shelfControlItem.setChecked(true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends the segment to the server with status CONFIRMED under the given uid. On success it
     * swaps in the server's copy and offers to post it. On failure it reports an error whose retry
     * calls next.
     */
    private void confirmSegmentOnServer(final String uid, final MessageCallback next) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading));

        // Drops any earlier confirm request under this tag.
        EventBus.getInstance().cancel(this + "tg.cm.sk.te.st.sn");

        // The outgoing model is built from the current segment, and then only its status is
        // changed.
        StockIssue model = new StockTakeMapper().toIssue(presenter.getSegment());
        model.setStatus(StockIssue.IssueStatus.CONFIRMED);

        stockTakeApi.saveSegment(uid, model, new Response.Listener<StockIssue>() {
            @Override
            public void onResponse(StockIssue response) {
                StockTakeSegmentActivity.this.dismissProgress();
                // Reads the old segment's uid before setSegment replaces it, so the local copy
                // that gets deleted is the one just confirmed.
                stockTakeRepo.delete(presenter.getSegment().getUid());

                // The server's reply becomes the presenter's segment, and bindSegment then
                // switches the screen to the confirmed layout.
                StockTakeSegment s = new SegmentMapper().fromIssue(response);
                presenter.setSegment(s);
                bindSegment(presenter.getSegment());

                // Post runs postSegmentToStockTake. Cancel just hides the actions panel.
                DialogHelper.confirm(
                        StockTakeSegmentActivity.this,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_segment_stockTakeSegmentConfirmed),
                        getString(R.string.com_obtevia_xilnex_module_stockTake_segment_continuePostToStockTake),
                        false,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_segment_post),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                postSegmentToStockTake();
                            }
                        },
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                actionsSelectionView.setVisibility(View.GONE);
                            }
                        }
                ).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StockTakeSegmentActivity.this.dismissProgress();

                // A timeout or 409 keeps the uid for the retry, so the resend reuses the same
                // request uid. Other errors pass null, so confirmSegment makes a new UUID.
                if (error instanceof com.android.volley.TimeoutError || (error.networkResponse != null && error.networkResponse.statusCode == 409)) {
                    String err = AppContext.getContext().getString(R.string.volley_error_409_default);
                    showError(uid, err, next, false);
                } else {
                    // Other failures get a confirm dialog with retry and cancel.
                    String err = ErrorMessageHelper.getErrorMessage(error);
                    showError(null, err, next, true);
                }

            }
        }, this + "tg.cm.sk.te.st.sn", true);
    }

    /**
     * Copies the segment into a new StockTakeEntity in the local store, expanding postpack and
     * recipe items into their content items, and then opens StockTakeActivity for it and closes
     * this screen.
     */
    private void postSegmentToStockTake() {
        // The entity's first argument is 1 when cells are off and 0 when they are on.
        boolean allowBySegment = !getAppConfig().getPreferences().getBoolean(getString(R.string.setting_stockTake_segmentScan_useCell), false);
        StockTakeEntity entity = new StockTakeEntity(allowBySegment ? 1 : 0, new Date(),
                getAppConfig().getUser().getUsername(), getAppConfig().getOutlet().getId(), getAppConfig().getOutlet().getName());
        // Records which segment was loaded into the new entity.
        entity.getLoadedSegmentIds().add(presenter.getSegment().getId());

        // The entity is saved before the transaction, so upsertSegmentItem can find it by uid.
        stockTakeRepo.save(entity);

        // One transaction on the store's own Realm covers every line of the loop, so all lines are
        // committed together at the end.
        stockTakeRepo.getRealm().beginTransaction();

        for (final SegmentItem item : presenter.getSegment().getItems()) {
            // A DataManager and a PackageItemDao are made per row and released at the end of the
            // same iteration.
            DataManager dataManager = new DataManager(getAppConfig());
            PackageItemDao packageRepo = new PackageItemDao(getAppConfig());
            Storage storage = null;

            // A blank or null storage code leaves storage null, so the line carries no shelf.
            if (item.getStorageCode() != null && !item.getStorageCode().trim().isEmpty()) {
                storage = new Storage() {
                    @Override
                    public String getName() {
                        return item.getStorageName();
                    }

                    @Override
                    public String getCode() {
                        return item.getStorageCode();
                    }

                    @Override
                    public long getId() {
                        // A non-positive stored id is reported as -1.
                        return item.getStorageId() > 0 ? item.getStorageId() : -1;
                    }
                };
            }

            // The type of the item looked up decides below whether the row is expanded into
            // content items.
            Item itemObj = dataManager.findItem(item.getItemId());

            // A postpack row is expanded through its first package record only. If there is no
            // record, nothing is added for that row.
            if (itemObj != null && ItemType.POSTPACK == itemObj.getStockType()) {
                ReceivingLine line;

                PackageItem packageModel = packageRepo.findFirstByPackageId(item.getItemId());

                if (packageModel != null) {
                    ItemResult result = dataManager.findItem(packageModel.getContentItemId());
                    // BigDecimal.valueOf works from the double's decimal text, so 0.1 packs times
                    // 3 gives exactly 0.3, where plain double multiplication gives
                    // 0.30000000000000004. Example: 3 packs of 12 give 36.
                    BigDecimal qtyBig = BigDecimal.valueOf(item.getQuantity()).multiply(BigDecimal.valueOf(packageModel.getQuantity()));
                    line = new ReceivingLine(
                            result,
                            result instanceof Batch ? (Batch) result : null,
                            result instanceof Variant ? (Variant) result : null,
                            result instanceof Recipe ? (Recipe) result : null,
                            storage,
                            qtyBig.doubleValue()
                    );
                    // Rows of type 1 are posted as adjustment quantities; every other row is
                    // posted as a counted quantity.
                    upsertSegmentItem(entity.getUid(), line, item.getType() == 1);
                }
            } else if (itemObj != null && ItemType.RECIPE == itemObj.getStockType()) {
                // A recipe is expanded into its components the same way, even when it has just
                // one. A null list or a list with no component adds nothing for this row.
                List<PackageItem> list = packageRepo.listByPackageId(item.getItemId());

                if (list != null && list.size() > 0) {
                    for (PackageItem packageModel : list) {
                        ReceivingLine line;
                        ItemResult result = dataManager.findItem(packageModel.getContentItemId());
                        BigDecimal qtyBig = BigDecimal.valueOf(item.getQuantity()).multiply(BigDecimal.valueOf(packageModel.getQuantity()));
                        line = new ReceivingLine(
                                result,
                                result instanceof Batch ? (Batch) result : null,
                                result instanceof Variant ? (Variant) result : null,
                                result instanceof Recipe ? (Recipe) result : null,
                                storage,
                                qtyBig.doubleValue()
                        );
                        upsertSegmentItem(entity.getUid(), line, item.getType() == 1);
                    }
                }
            } else {
                // Any other item, including one not found, is posted as it stands, with its own
                // quantity and shelf.
                ReceivingLine line = new ReceivingLine(item, storage, item.getQuantity());
                upsertSegmentItem(entity.getUid(), line, item.getType() == 1);
            }

            // Released here on every path through the loop body.
            dataManager.dispose();
            packageRepo.close();
        }

        // Commits every upsert made in the loop at once.
        stockTakeRepo.getRealm().commitTransaction();

        // The new screen opens on the posted entity, and this one closes.
        StockTakeActivity.launch(this, entity.getUid(), null);
        finish();
    }

    /**
     * Builds a print document from the segment, split into stock items and adjustment items (type
     * 1), with optional cost columns, and sends it to the printer.
     */
    private void printSegment(StockTakeSegment segment, boolean isPrintCost) {
        showProgress(null);

        // construct print document
        PrintDocument doc = new PrintDocument();
        doc.setSegmentId(segment.getId());
        doc.setStatus(segment.getStatus());
        doc.setDate(DateFormatter.format(segment.getCreatedDate()));
        doc.setDateTime(DateFormatter.format(segment.getCreatedDate()));
        doc.setCreatedBy(segment.getIssuer());
        doc.setCode(segment.getUid());
        doc.setNote(segment.getRemark());
        doc.setTotalQty(segment.getTotalQty());

        List<PrintItem> pListStocks = new ArrayList<>();
        List<PrintItem> pListAdjustStocks = new ArrayList<>();

        // Only positive line costs are added to the totals. Example: item A, qty 2 at cost 5, type
        // 0, and item B, qty 1 at cost 3, type 1, give item total 10, adjustment total 3 and total
        // cost 13.
        double segmentTotal = 0d;
        double adjustTotal = 0d;

        for (SegmentItem item : segment.getItems()) {
            PrintItem pItem = new PrintItem();
            pItem.setItemId(item.getItemId());
            pItem.setItemName(item.getItemName());
            pItem.setQuantity(item.getQuantity());

            // Unit cost comes from the pricing record's custom cost, and total cost is unit cost
            // times quantity.
            if (isPrintCost) {

                double cost = new ItemRepository(getAppConfig()).findPricing(item.getItemId()).getCustomCost();

                pItem.setUnitCost(cost);

                pItem.setTotalCost(cost * item.getQuantity());
            }

            // Type 1 marks an adjustment line here, as in postSegmentToStockTake.
            if (item.getType() == 1) {
                pListAdjustStocks.add(pItem);

                if (pItem.getTotalCost() != null && pItem.getTotalCost() > 0) {
                    adjustTotal += pItem.getTotalCost();
                }
            } else {
                pListStocks.add(pItem);
                if (pItem.getTotalCost() != null && pItem.getTotalCost() > 0) {
                    segmentTotal += pItem.getTotalCost();
                }
            }

            // These document fields are set again on each pass, so after the loop they hold the
            // full lists and totals. With no items they are never set.
            doc.setAdjustmentItems(pListAdjustStocks);
            doc.setStockItems(pListStocks);

            if (isPrintCost) {
                doc.setAdjustmentTotal(adjustTotal);
                doc.setItemTotal(segmentTotal);
                doc.setTotalCost(segmentTotal + adjustTotal);
            }
            doc.setCostVisible(isPrintCost);
        }

        // construct header
        PrintHeader header = new PrintHeader();
        header.setDate(DateFormatter.format(new Date()));
        header.setUsername(getAppConfig().getUser().getUsername().trim());

        // construct job
        PrintJob job = new PrintJob(doc, null, header);

        // The progress dialog covers only the building of the document, not the printing.
        dismissProgress();

        // print
        PrintHelper.init(this);
        // PrintHelper.init must run before getInstance is used.
        PrintHelper.getInstance().getPrinter().print(this, job);
    }

    /**
     * Saves through the presenter. The retry callback passes the uid it receives, or a fresh
     * random UUID when that uid is null.
     */
    private void saveSegment(String uid) {

        presenter.saveSegment(uid, new MessageCallback() {
            @Override
            public void onResult(String newUid) {
                saveSegment(newUid == null ? UUID.randomUUID().toString() : newUid);
            }
        });
    }

    /**
     * Adds one line through the presenter inside a Realm transaction, logs the result, then
     * refreshes the list and the input.
     */
    private void addItem(ReceivingLine line) {
        // Cleared first, so a skip granted for this line does not carry over to the next one.
        shelfWarningSkipped = false;

        // Opened before presenter.addItem, so whatever the presenter writes belongs to this
        // transaction.
        realm.beginTransaction();

        // The restrict toggle decides whether the line counts as an adjustment.
        AddItemResult result = presenter.addItem(line, restrictView.isChecked());

        if (result.isSuccess()) {
            String batch = line.getCode();

            realm.commitTransaction();

            // The log shows the item code, or the matrix barcode for matrix items, or the serial
            // number for serial items.
            if (line.getItemType() == ItemType.MATRIX) {
                batch = line.getMatrixBarcode();
            } else if (line.getItemType() == ItemType.SERIAL) {
                batch = line.getSerialNumber();
            }

            showEventMessage(
                    getString(R.string.com_obtevia_xilnex_module_stockTake_itemAddedMsg,
                            line.getItemName(),
                            batch),
                    true
            );

            feedback.showSuccess();
        } else {
            // On failure the transaction is cancelled, so any partial write by the presenter is
            // rolled back.
            realm.cancelTransaction();

            showEventMessage(result.getMessage(), false);

            feedback.showError();
        }

        // Rebinds the segment, then resumes the scanner or search focus, then hides the keyboard.
        refresh();
        refreshInputState();
        ActivityHelper.hideKeyboard(this);
    }

    /**
     * Adds several lines, each in its own transaction, so a failing line rolls back alone. The
     * messages are collected and logged after the loop, successes first.
     */
    private void addItems(List<ReceivingLine> list) {
        List<String> successMessages = new ArrayList<>();
        List<String> errorMessages = new ArrayList<>();

        ReceivingLine line;

        for (int i = 0; i < list.size(); i++) {
            line = list.get(i);
            // A transaction per line means earlier successes stay committed even when a later line
            // fails.
            realm.beginTransaction();
            AddItemResult result = presenter.addItem(line, restrictView.isChecked());
            if (!result.isSuccess()) {
                // The error sound plays for each failed line, and once more after the loop.
                realm.cancelTransaction();
                errorMessages.add(result.getMessage());
                feedback.showError();
            } else {
                String batch = line.getCode();

                if (ItemType.MATRIX == line.getItemType()) {
                    batch = line.getMatrixBarcode();
                } else if (ItemType.SERIAL == line.getItemType()) {
                    batch = line.getSerialNumber();
                }

                successMessages.add(
                        getString(R.string.com_obtevia_xilnex_module_stockTake_itemAddedMsg,
                                line.getItemName(),
                                batch));

                realm.commitTransaction();
            }
        }

        // Example: with three lines where the second is over the limit, two success entries and
        // then one error entry are logged, and the alert appears.
        if (successMessages.size() > 0) {
            for (String msg : successMessages) {
                showEventMessage(msg, true);
            }
        }

        // Any failure shows one summary alert in addition to the logged messages.
        if (errorMessages.size() > 0) {
            for (String msg : errorMessages) {
                showEventMessage(msg, false);
            }

            feedback.showError();

            DialogHelper.alert(
                    this,
                    null,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_failedToAddCertainItems),
                    true,
                    getString(R.string.general_dismiss),
                    null
            ).show();
        } else {
            feedback.showSuccess();
        }

        refresh();
        ActivityHelper.hideKeyboard(this);
        refreshInputState();

        // Cleared after the batch, so a skipped shelf warning covers only this batch.
        shelfWarningSkipped = false;
    }

    /**
     * Merges one line into the stored StockTakeEntity. Must run inside the transaction opened by
     * postSegmentToStockTake. isAdjust routes the quantity to the restrict fields instead of the
     * counted ones.
     */
    private void upsertSegmentItem(String segmentUid, ReceivingLine line, boolean isAdjust) {
        final StockTakeEntity segmentEntity = stockTakeRepo.findEntity(segmentUid);

        // Looks for an existing stored item that matches this line.
        StorageItem item = segmentEntity.findItem(line);

        // A new item is created when none matches, or when the match has the other restrict flag,
        // so counted and adjustment quantities of one item are kept in separate items.
        if (item == null || item.isRestrictStock() != isAdjust) {
            // Created in the same Realm as the entity, so it can be added to the entity's items.
            item = StorageItem.create(RealmObject.getRealm(segmentEntity), segmentEntity.getUid(), line);

            item.setRestrictStock(isAdjust);

            // A new item takes the line quantity as either its counted quantity or its restrict
            // quantity.
            if (!isAdjust) {
                item.setQuantity(line.getQuantity());
            } else {
                item.setRestrictQuantity(line.getQuantity());
            }

            // On-hand and restricted stock are copied from the outlet's stock record when one
            // exists.
            StockDao stockStorage = new StockDao(getAppConfig());

            Stock stock = stockStorage.findForItemAndOutlet(line.getItemId(), getAppConfig().getOutlet().getId(), false);

            if (stock != null) {
                item.setOnHand(stock.getTotalOnHand());
                item.setRestrictOnHand(stock.getTotalRestricted());
            }

            // Only counted lines with a non-blank shelf code get a shelf entry. The overwrite and
            // delimiter behaviour comes from config.
            if (!isAdjust && line.getStorageCode() != null  && !TextUtils.isEmpty(line.getStorageCode().trim())) {
                item.addIngredient(
                        line,
                        line.getQuantity(),
                        getAppConfig().getConfig("overwriteQuantityWhenAddingSameItemWithSameShelfFromStockTakeBySegment", Boolean.FALSE).booleanValue(),
                        true,
                        getAppConfig().getConfig("useDefaultStockTakeShelfNoDelimiter", Boolean.TRUE).booleanValue()
                );
            }

            item.setUpdatedDateValue(new Date());

            // The new item is attached to the entity only after all of its fields are set.
            segmentEntity.getItems().add(item);

            stockStorage.close();
        } else {
            // An existing counted item adds the line quantity, and a null quantity is treated as
            // starting from the line's quantity.
            if (!isAdjust) {
                if (item.getQuantity() != null) {
                    item.setQuantity(item.getQuantity() + line.getQuantity());
                } else {
                    item.setQuantity(line.getQuantity());
                }

                // Shelf quantities are merged by exact code. Example: an item at 5 with shelf A at
                // 5 plus a line of 2 on A gives 7 and A 7. The same line on shelf B gives 7 and a
                // new B entry.
                if (line.getStorageCode() != null && !TextUtils.isEmpty(line.getStorageCode().trim())) {
                    StorageInfo info = null;

                    // Takes the first shelf entry whose code equals the line's code exactly.
                    for (StorageInfo shelf : item.getStorageInfos()) {
                        if (shelf.getStorageCode() != null && shelf.getStorageCode().equals(line.getStorageCode())) {
                            info = shelf;
                            break;
                        }
                    }

                    if (info != null) {
                        info.setQuantity(info.getQuantity() + line.getQuantity());
                    } else {
                        item.addIngredient(
                                line,
                                line.getQuantity(),
                                getAppConfig().getConfig("overwriteQuantityWhenAddingSameItemWithSameShelfFromStockTakeBySegment", Boolean.FALSE).booleanValue(),
                                true,
                                getAppConfig().getConfig("useDefaultStockTakeShelfNoDelimiter", Boolean.TRUE).booleanValue()
                        );
                    }
                }
            } else {
                // Adjustment quantities accumulate in the same way in the restrict field.
                if (item.getRestrictQuantity() != null) {
                    item.setRestrictQuantity(item.getRestrictQuantity() + line.getQuantity());
                } else {
                    item.setRestrictQuantity(line.getQuantity());
                }
            }

            item.setUpdatedDateValue(new Date());
        }
    }

    /**
     * Handles a result that needs no picker of its own. With the quantity editor on, it opens a
     * picker at quantity 1, and the picker's storage listener runs the shelf checks. Otherwise it
     * checks the shelf rules here and adds quantity 1 directly.
     */
    private void addSearchedItem(ItemResult result) {
        stopScanner();

        // This branch comes before the shelf checks, so with the editor on the checks happen only
        // when the picker submits.
        if (enableQtyEditor) {
            ItemPickerFragment dialog = ItemPickerFragment.newInstanceForLine(
                    inputConfig.build(),
                    null,
                    new ReceivingLine(
                            result,
                            result instanceof Batch ? (Batch) result : null,
                            result instanceof Variant ? (Variant) result : null,
                            result instanceof Recipe ? (Recipe) result : null,
                            storageInput.getStorage(),
                            1
                    ),
                    null
            );
            dialog.show(getSupportFragmentManager(), null);
        } else if (shelfNoRequired && storageInput.getStorage() == null) {
            showShelfCompulsory();
        } else if (!shelfWarningSkipped && storageInput.getStorage() == null &&
                    shelfWarningEnabled && shelfControlVisible) {
                // The result is passed along so that "add without shelf" can dispatch it to the
                // visitor again, which comes back here with shelfWarningSkipped set.
                showEmptyShelfWarning(result, null);
        } else {
            // Direct add at quantity 1, using the shelf currently in the input (possibly none).
            ReceivingLine line = new ReceivingLine(
                    result,
                    result instanceof Batch ? (Batch) result : null,
                    result instanceof Variant ? (Variant) result : null,
                    result instanceof Recipe ? (Recipe) result : null,
                    storageInput.getStorage(),
                    1
            );
            addItem(line);
        }
    }

    /**
     * Rebinds the whole segment, both for the presenter and for this class's own add paths.
     */
    @Override
    public void refresh() {
        bindSegment(presenter.getSegment());
    }

    /**
     * Called by the adapter when an edited quantity exceeds the limit. It sets qtyError, scrolls
     * the row into view 20 px from the top, focuses its quantity field, and shows the limit.
     */
    @Override
    public void onQtyExceeded(View holder, int pos) {
        // Blocks clicks and saving until onQtyUpdated clears it.
        qtyError = true;
        layoutManager.scrollToPositionWithOffset(pos, 20);

        // The focus request is posted so it runs after the scroll has been applied.
        holder.post(new Runnable() {
            @Override
            public void run() {
                holder.findViewById(R.id.vQuantitySelector).requestFocus();
            }
        });

        DialogHelper.alert(
                this,
                null,
                getString(R.string.com_obtevia_xilnex_module_stockTake_qtyExceedLimit, NumberFormatter.format(restrictedValue, (int) quantityDecimals)),
                true,
                getString(R.string.general_dismiss),
                null
        ).show();
    }

    /**
     * Exposes the presenter to other code holding this activity.
     */
    public SegmentPresenter getPresenter() {
        return presenter;
    }

    /**
     * Three forms: with no callback, a dismiss-only alert. With isConfirm true, retry and cancel.
     * Otherwise, retry only. Retry passes uid, which may be null, to the callback, and the
     * callback decides whether to make a new one.
     */
    @Override
    public void showError(String uid, String title, final MessageCallback callback, final boolean isConfirm) {
        // A null callback means there is nothing to retry.
        if (callback != null) {
            // The retry-only form lets the user neither dismiss the error nor skip the retry.
            if (isConfirm) {
                DialogHelper.confirm(
                        this,
                        null,
                        title,
                        false,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_action_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onResult(uid);
                            }
                        },
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                        null
                ).show();
            } else {
                DialogHelper.alert(
                        this,
                        null,
                        title,
                        false,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_action_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onResult(uid);
                            }
                        }
                ).show();
            }
        } else {
            DialogHelper.alert(
                    this,
                    null,
                    title,
                    false,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss),
                    null
            ).show();
        }
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a single progress dialog. An empty or null message falls back to the loading text.
     */
    @Override
    public void showProgress(String msg) {
        String defaultMsg = getString(R.string.com_obtevia_xilnex_module_stockTake_general_loading);

        // Example: printSegment passes null, so it shows the loading text.
        if (TextUtils.isEmpty(msg)) {
            msg = defaultMsg;
        }

        // Any previous dialog is dismissed first, so two overlapping requests leave only one
        // dialog open.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = DialogHelper.createProgressDialog(this, msg, false, false);

        // No dialog is shown while the activity is finishing.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onSegmentChanged(StockTakeSegment s) {
        bindSegment(s);
    }

    @Override
    public void onQuantitiesReset() {

    }

    /**
     * Shows the message in a dismiss-only alert. The serial and batch checks use it too.
     */
    @Override
    public void showMessage(String errorMessage) {
        DialogHelper.alert(
                this,
                null,
                errorMessage,
                false,
                getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss),
                null
        ).show();
    }

    /**
     * Routes every button click. A pending quantity error blocks all of them.
     */
    @Override
    public void onClick(View v) {
        // Checked before the view id, so even closing the actions panel is blocked until the
        // quantity is fixed.
        if (qtyError) {
            DialogHelper.alert(
                    this,
                    null,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_pleaseFixQtyError),
                    true,
                    getString(R.string.general_dismiss),
                    null
            ).show();

            return;
        }

        // Sort modes sent to the adapter: 1 new to old, 2 old to new, 3 and 4 name ascending and
        // descending, 5 and 6 code ascending and descending, 0 for anything else.
        if (v.getId() == R.id.vBtnSort) {
            PopupMenu popupMenu = new PopupMenu(this, sortButton);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (R.id.vSortOldToNew == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_oldToNew);
                        adapter.setSortMode(2);
                    } else if (R.id.vSortNewToOld == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_newToOld);
                        adapter.setSortMode(1);
                    } else if (R.id.vSortItemNameAscending == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_itemNameAscending);
                        adapter.setSortMode(3);
                    } else if (R.id.vSortItemNameDescending == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_itemNameDescending);
                        adapter.setSortMode(4);
                    } else if (R.id.vSortItemCodeAscending == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_itemCodeAscending);
                        adapter.setSortMode(5);
                    } else if (R.id.vSortItemCodeDescending == item.getItemId()) {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_itemCodeDescending);
                        adapter.setSortMode(6);
                    } else {
                        sortButton.setText(R.string.com_obtevia_xilnex_module_stockTake_segment_sort_default);
                        adapter.setSortMode(0);
                    }
                    // Returning false reports the menu item as not consumed; the choice has
                    // already been applied above.
                    return false;
                }
            });
            popupMenu.inflate(R.menu.com_obtevia_xilnex_module_stocktake_sort_item_list);
            popupMenu.setGravity(Gravity.END);
            popupMenu.show();
        } else if (v.getId() == R.id.vBtnQuickItem) {
            // Full-screen quick picker limited to restrictedValue. Its items arrive through the
            // listener set in onAttachFragment.
            DialogFragment dialogFragment = ItemQuickPickerDialog.newInstance(false, true, false, false, restrictedValue);
            dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragment);
            dialogFragment.show(getSupportFragmentManager(), null);

            // The camera is paused while the picker is open.
            stopScanner();
        } else if (v.getId() == R.id.vBtnActions) {
            actionsSelectionView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.vBtnCompleteSegment) {
            actionsSelectionView.setVisibility(View.GONE);

            // Requires the confirm permission, then a non-empty item list, then user confirmation.
            if (!getAppConfig().hasPermission("AllowToConfirmStockTakeBySegment")) {
                DialogHelper.alert(
                        StockTakeSegmentActivity.this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_segment_noPermission),
                        true,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss),
                        null
                ).show();

                return;
            }

            // An empty segment cannot be confirmed.
            if (presenter.getSegment().getItems().size() < 1) {
                DialogHelper.alert(
                        StockTakeSegmentActivity.this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_segment_emptyItemList),
                        true,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss),
                        null
                ).show();
                return;
            }

            // On confirm, the server save starts with a fresh uid.
            DialogHelper.confirm(
                    StockTakeSegmentActivity.this,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_confirmSegment_title),
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_confirmSegment_msg),
                    true,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each confirm attempt started from this button uses a new UUID.
                            // Retries after a timeout reuse it.
                            confirmSegment(UUID.randomUUID().toString());
                        }
                    },
                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                    null
            ).show();
        } else if (v.getId() == R.id.vBtnPostToStockTake) {
            actionsSelectionView.setVisibility(View.GONE);

            DialogHelper.confirm(
                    StockTakeSegmentActivity.this,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_postToStockTake_title),
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_postToStockTake_msg),
                    true,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_continue),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postSegmentToStockTake();
                        }
                    },
                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                    null
            ).show();
        } else if (v.getId() == R.id.vBtnCloseActionsView) {
            actionsSelectionView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.vSegmentDetailsSection) {
            openSegmentDetails();
        } else if (v.getId() == R.id.vBtnScanBarcode) {
            // The scan button works as a toggle. Checking it unchecks search, and unchecking it
            // returns to the default mode with nothing shown.
            if (scanBarcodeButton.isChecked()) {
                searchButton.setChecked(false);
                // Switching first makes refreshInputState resume the camera. When permission is
                // missing, the permission result either resumes it or falls back to text input.
                switchInputMode(InputMode.SCANNER);
                requestCameraPermission();
            } else {
                // Hiding only the scanner leaves both views gone, which getInputMode reads as
                // DEFAULT.
                stopScanner();
                scannerContainer.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.vBtnSearch) {
            // Checking search unchecks scan and moves to text input.
            if (searchButton.isChecked()) {
                scanBarcodeButton.setChecked(false);
                switchInputMode(InputMode.TEXT_INPUT);
            } else {
                itemSearchView.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.vBtnCloseScanner) {
            scanBarcodeButton.setChecked(false);
            stopScanner();
            scannerContainer.setVisibility(View.GONE);
        } else if (v.getId() == R.id.vBtnCancelSegment) {
            actionsSelectionView.setVisibility(View.GONE);
            // Cancelling needs its own permission, then a confirmation, then a remark.
            if (!getAppConfig().hasPermission("AllowToCancelStockTakeBySegment")) {
                DialogHelper.alert(
                        this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_segment_noPermission),
                        true,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss),
                        null
                ).show();
                return;
            }

            DialogHelper.confirm(
                    this,
                    null,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_cancelSegment_msg),
                    true,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_continue),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each cancel attempt gets a fresh uid, which the remark dialog passes
                            // on.
                            showCancelRemarkDialog(UUID.randomUUID().toString());
                        }
                    },
                    getString(R.string.com_obtevia_xilnex_module_item_general_cancel),
                    null
            ).show();
        }
    }

    /**
     * Records a keyword that matched no supported item as an invalid line with quantity 1 and the
     * current shelf name, written inside a Realm transaction.
     */
    private void addKeywordLine(String keyword) {
        realm.beginTransaction();
        // Stores the shelf name only, not its code or id, and null when no shelf is set.
        presenter.getSegment().getInvalidItems().add(new StockTakeInvalidItem(keyword, 1, storageInput.getStorage() != null ? storageInput.getStorage().getName() : null));
        realm.commitTransaction();
    }

    /**
     * Asks whether to include cost before printing. The checkbox is offered only with the
     * cost-view permission.
     */
    private void showPrintDialog() {
        View printConfirmView = getLayoutInflater().inflate(R.layout.com_obtevia_xilnex_module_stocktake_dialog_confirm_stock_take_segment_print, null);
        final CheckBox printCostCheckbox = printConfirmView.findViewById(R.id.vCheckBox);
        printCostCheckbox.setText(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_printCost));

        // Without the permission the box is also unchecked, so printSegment always receives false.
        if (!getAppConfig().hasPermission("AllowCostView")) {
            printCostCheckbox.setVisibility(View.GONE);
            printCostCheckbox.setChecked(false);
        } else {
            printCostCheckbox.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_printMsg));
        builder.setView(printConfirmView);
        builder.setPositiveButton(getString(R.string.com_obtevia_xilnex_module_stockTake_action_print), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                printSegment(presenter.getSegment(), printCostCheckbox.isChecked());
            }
        });
        builder.setNegativeButton(getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel), null);
        builder.show();
    }

    /**
     * Handles home, shelf control, quantity editor, print, delete and save.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.action_shelfControl) {
            // Checkable menu items do not toggle themselves, so the state is flipped here before
            // it is read.
            item.setChecked(!item.isChecked());

            storageInput.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);

            if (item.isChecked()) {
                // Affects pickers built after this point, and the empty-shelf warning through
                // shelfControlVisible.
                inputConfig.setStorageEnabled(true);
                shelfControlVisible = true;
            } else {
                inputConfig.setStorageEnabled(false);
                shelfControlVisible = false;
            }

            return true;
        }

        if (item.getItemId() == R.id.action_enableQtyEditor) {
            item.setChecked(!item.isChecked());
            // Persisted under the key that onCreateOptionsMenu reads, and applied immediately
            // through the field.
            getAppConfig().getPreferences().edit().putBoolean("stockTakeSegment.enableQtyEditor", item.isChecked()).apply();
            enableQtyEditor = item.isChecked();
            return true;
        }

        if (item.getItemId() == R.id.action_print) {
            showPrintDialog();
            return true;
        }

        if (item.getItemId() == R.id.action_delete) {
            DialogHelper.confirm(
                    this,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_deleteSegment_title),
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_deleteSegment_msg),
                    true,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSegment();
                        }
                    },
                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                    null
            ).show();

            return true;
        }

        if (item.getItemId() == R.id.action_save) {
            // Save requires at least one item and no pending quantity error, then user
            // confirmation.
            if (presenter.getSegment().getItems().size() < 1) {
                DialogHelper.alert(
                        this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_segment_emptyItemList),
                        true,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss),
                        null
                ).show();
                return true;
            } else if (qtyError) {
                // Reached only with items present but a quantity still over the limit.
                DialogHelper.alert(
                        this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_pleaseFixQtyError),
                        true,
                        getString(R.string.general_dismiss),
                        null
                ).show();

                return true;
            }

            // Confirming saves under a fresh uid; later retries follow saveSegment's callback.
            DialogHelper.confirm(
                    this,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_saveSegment_title),
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_saveSegment_msg),
                    true,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveSegment(UUID.randomUUID().toString());
                        }
                    },
                    getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                    null
            ).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the presenter, the Realm and the DataManager, and cancels the three request tags
     * this class uses.
     */
    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
        }

        realm.close();

        dataManager.dispose();

        // Cancelling by tag stops responses to these requests from reaching a destroyed activity.
        EventBus.getInstance().cancel(this + "tg.gt.sk.te.st.sn");
        EventBus.getInstance().cancel(this + "tg.gt.cy.fd");
        EventBus.getInstance().cancel(this + "tg.cm.sk.te.st.sn");

        super.onDestroy();
    }

    /**
     * Stops the camera and detaches the adapter listeners while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopScanner();
        // onResume's bindSegment attaches them again for editable statuses.
        adapter.setQtyListener(null);
        adapter.setEditListener(null);
    }

    /**
     * Sets menu items by status. Saved shows save (per the flag) and print. Confirmed and
     * Cancelled show print only. New shows save (per the flag), shelf, quantity editor and delete.
     * Any other status leaves the menu as inflated.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveOption = menu.findItem(R.id.action_save);
        MenuItem shelfOption = menu.findItem(R.id.action_shelfControl);
        MenuItem enableQtyOption = menu.findItem(R.id.action_enableQtyEditor);
        MenuItem printOption = menu.findItem(R.id.action_print);
        MenuItem deleteOption = menu.findItem(R.id.action_delete);


        // Before a segment is loaded, the menu stays as inflated.
        if (presenter.getSegment() != null) {
            if ("Saved".equalsIgnoreCase(presenter.getSegment().getStatus())) {
                saveOption.setVisible(getAppConfig().getFlag("Mobility_Show_StockTakeSegment_Save", true));
                shelfOption.setVisible(false);
                enableQtyOption.setVisible(false);
                printOption.setVisible(true);
                deleteOption.setVisible(false);
            } else if ("Confirmed".equalsIgnoreCase(presenter.getSegment().getStatus())) {
                saveOption.setVisible(false);
                shelfOption.setVisible(false);
                enableQtyOption.setVisible(false);
                printOption.setVisible(true);
                deleteOption.setVisible(false);
            } else if ("Cancelled".equalsIgnoreCase(presenter.getSegment().getStatus())) {
                saveOption.setVisible(false);
                shelfOption.setVisible(false);
                enableQtyOption.setVisible(false);
                printOption.setVisible(true);
                deleteOption.setVisible(false);
            } else if ("New".equalsIgnoreCase(presenter.getSegment().getStatus())) {
                saveOption.setVisible(getAppConfig().getFlag("Mobility_Show_StockTakeSegment_Save", true));
                shelfOption.setVisible(true);
                enableQtyOption.setVisible(true);
                printOption.setVisible(false);
                deleteOption.setVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Camera permission result. A granted camera request resumes input; any other outcome shows a
     * toast and switches to text search.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code matches the one used in requestCameraPermission.
        if (requestCode == 65484 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshInputState();
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.com_obtevia_xilnex_module_stockTake_segment_warning_permissionCameraRequired),
                    Toast.LENGTH_LONG
            ).show();

            // Falls back to text input so the user can still add items.
            switchInputMode(InputMode.TEXT_INPUT);
        }
    }

    /**
     * Rebinds on return, which also re-attaches the adapter listeners removed in onPause, then
     * resumes the scanner or search focus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The segment is still null on first resume when it is loaded from the server.
        if (presenter.getSegment() != null) {
            bindSegment(presenter.getSegment());
        }
        refreshInputState();
    }

    /**
     * Every start returns to the default mode with the scanner and search hidden, and both toggle
     * buttons keep their checked state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // When the mode is already DEFAULT, switchInputMode returns at once.
        switchInputMode(InputMode.DEFAULT);
    }

    /**
     * Saves the current shelf onto the segment when the screen stops, which is the value
     * restoreStorage reads on the next load.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skips the write when the segment is no longer a valid Realm object.
        if (RealmObject.isValid(presenter.getSegment())) {
            // A null shelf is not written, so an earlier stored shelf stays.
            if (storageInput.getStorage() != null) {
                realm.beginTransaction();
                presenter.getSegment().setStorage(storageInput.getStorage());
                realm.commitTransaction();
            }
        }
    }

    /**
     * Connects each attaching dialog fragment to this activity's listeners. The quick picker and
     * the item picker each get their own set.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Quick-picker items go through addItems; cancelling just resumes input.
        if (fragment instanceof ItemQuickPickerDialog) {
            ((ItemQuickPickerDialog) fragment).setListener(new ItemQuickPickerDialog.Listener() {
                @Override
                public void onItemsAdded(List<ReceivingLine> items) {
                    addItems(items);
                }

                @Override
                public void cancel() {
                    refreshInputState();
                }
            });
        } else if (fragment instanceof ItemPickerFragment) {

            // The three checks are shared with the class-level listeners, so direct picks and
            // validateItem apply the same rules.
            ItemPickerFragment picker = (ItemPickerFragment) fragment;

            picker.setStorageListener(storageSelectedListener);
            picker.setSerialListener(serialListener);
            picker.setBatchListener(batchListener);

            // Runs before a picked line is accepted: serial check for serial items, then storage,
            // then batch for batch-tracked items, then the quantity limit.
            picker.setItemAddListener(new ItemPickerFragment.ItemAddListener() {
                @Override
                public boolean validateItem(String uid, ItemPickerFragment sender, Item item, Variant product, Batch batch, Recipe recipe, Storage storage, double qty) {
                    // The serial check applies only to serial-type items.
                    if (item.getStockType() == ItemType.SERIAL) {
                        if (!serialListener.validateSerial(sender, item, batch)) {
                            return false;
                        }
                    }

                    // Runs for every item, so a picker line must also pass the shelf rules.
                    if (!storageSelectedListener.validateStorage(sender, item, storage)) {
                        return false;
                    }

                    // The batch check runs only for batch-tracked items.
                    if (item.isBatchTracked()) {
                        if (!batchListener.validateBatch(sender, item, recipe)) {
                            return false;
                        }
                    }

                    // The limit is checked only when a positive limit is configured.
                    if (restrictedValue > 0) {
                        boolean bool = restrictView.isChecked();
                        // When editing an existing row (uid set), the row's own type decides
                        // adjustment versus counted, not the current toggle.
                        if (uid != null) {
                            SegmentItem existingItem = presenter.getSegment().getItems()
                                    .where()
                                    .equalTo("uid", uid)
                                    .findFirst();
                            if (existingItem != null) {
                                bool = existingItem.getType() == 1;
                            }
                        }

                        // Finds an existing row for the same item, batch, variant, recipe and
                        // shelf with the same adjustment flag.
                        SegmentItem currentItem = presenter.findExistingItem(
                                new ReceivingLine(
                                        item,
                                        batch,
                                        product,
                                        recipe,
                                        storage,
                                        qty
                                ),
                                bool
                        );

                        // Example: with a limit of 10, an existing row at 7 and a new quantity of
                        // 4, the total is 11 and the line is refused. Editing that same row (equal
                        // uid) skips this check.
                        if (currentItem != null && !currentItem.getUid().equals(uid) && qty + currentItem.getQuantity() > restrictedValue) {
                            DialogHelper.alert(
                                    StockTakeSegmentActivity.this,
                                    null,
                                    getString(R.string.com_obtevia_xilnex_module_stockTake_qtyExceedLimit, NumberFormatter.format(restrictedValue, (int) quantityDecimals)),
                                    true,
                                    getString(R.string.general_dismiss),
                                    null
                            ).show();
                            return false;
                        }
                    }

                    return true;
                }
            });

            // Applies the picker's outcome: confirmed lines, a removal, an update or a
            // replacement.
            picker.setActionListener(new ItemPickerFragment.ActionListener() {
                @Override
                public void onItemsConfirmed(List<ReceivingLine> items) {
                    addItems(items);
                }

                // Deletes the row by uid inside a transaction, then resumes input and rebinds.
                @Override
                public void onItemRemoved(String itemUid) {
                    // The row is expected to exist; findFirst returning null is not checked here.
                    realm.beginTransaction();

                    presenter.getSegment().getItems()
                            .where()
                            .equalTo("uid", itemUid)
                            .findFirst().deleteFromRealm();

                    realm.commitTransaction();

                    refreshInputState();
                    bindSegment(presenter.getSegment());
                }

                // An updated line goes through the normal add path, with its limit check and
                // logging.
                @Override
                public void onItemUpdated(ReceivingLine line, Double currentQty) {
                    addItem(line);
                }

                // Moves an edited row to its new line. If no other row matches the new line, the
                // old row is changed in place. Otherwise its quantity is merged into the matching
                // row and the old row is deleted.
                @Override
                public void onItemReplaced(String oldItemUid, final ReceivingLine newLine, Double currentQty) {
                    realm.beginTransaction();

                    // The edited row's type decides which rows count as a match for the new line.
                    SegmentItem editedItem = presenter.getSegment().getItems().where().equalTo("uid", oldItemUid).findFirst();
                    // Looked up inside the transaction, so the match and the changes that follow
                    // see the same data.
                    final SegmentItem targetItem = presenter.findExistingItem(newLine, editedItem != null && editedItem.getType() == 1);

                    // A match that is the edited row itself counts as no match, so the row is
                    // updated in place.
                    if ((targetItem == null)||(targetItem.getUid().equals(oldItemUid))) {
                        SegmentItem oldItem = presenter.getSegment().getItems()
                                .where()
                                .equalTo("uid", oldItemUid)
                                .findFirst();

                        // In place, the quantity is replaced, not added, and an empty storage code
                        // clears the shelf.
                        oldItem.setQuantity(newLine.getQuantity());
                        oldItem.setStorage(
                                TextUtils.isEmpty(newLine.getStorageCode()) ? null : new Storage() {
                                    @Override
                                    public String getName() {
                                        return newLine.getStorageName();
                                    }

                                    @Override
                                    public String getCode() {
                                        return newLine.getStorageCode();
                                    }

                                    @Override
                                    public long getId() {
                                        return newLine.getStorageId();
                                    }
                                }
                        );
                        oldItem.setUpdatedDate(new Date());
                    } else {
                        // Example: row X at 3 is edited to shelf B at 5 while row Y on shelf B
                        // holds 2. Y becomes 7 and X is deleted, so the picker's quantity is added
                        // to Y.
                        targetItem.setQuantity(targetItem.getQuantity() + newLine.getQuantity());
                        targetItem.setUpdatedDate(new Date());

                        SegmentItem oldItem = presenter.getSegment().getItems()
                                .where()
                                .equalTo("uid", oldItemUid)
                                .findFirst();
                        if (oldItem != null) {
                            oldItem.deleteFromRealm();
                        }
                    }

                    realm.commitTransaction();

                    refreshInputState();
                    bindSegment(presenter.getSegment());
                }
            });

            // Input resumes whenever the picker closes, however it was closed.
            picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshInputState();
                }
            });
        }

        // Called after the listeners are set, so the fragment is fully wired before it continues.
        super.onAttachFragment(fragment);
    }

    /**
     * Called when the user changes a quantity inline in the list. It writes the value, refreshes
     * the total and clears the quantity-error block.
     */
    @Override
    public void onQtyUpdated(SegmentItem item, double qty) {
        realm.beginTransaction();
        item.setQuantity(qty);
        realm.commitTransaction();
        updateTotalQty();
        // Only this path clears qtyError, so a valid edit here is what unblocks clicks and saving.
        qtyError = false;
    }

    /**
     * Opens the picker on an existing row. Passing the row's uid lets validateItem and
     * onItemReplaced know which row is being edited.
     */
    @Override
    public void onItemEdit(final SegmentItem item) {
        stopScanner();

        // A Storage wrapper is always passed, even when the row's storage code is null.
        ItemPickerFragment dialog = ItemPickerFragment.newInstanceForLine(inputConfig.build(),
                item.getUid(),
                new ReceivingLine(
                        item,
                        new Storage() {
                            @Override
                            public String getName() {
                                return item.getStorageName();
                            }

                            @Override
                            public String getCode() {
                                return item.getStorageCode();
                            }

                            @Override
                            public long getId() {
                                return item.getStorageId();
                            }
                        },
                        item.getQuantity()
                ),
                null
        );

        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onSelectionCleared() {

    }

    /**
     * Dispatches each search or scan result by kind. Matrix, batch-tracked normal and serial items
     * open a picker. Bundle, matrix variant, postpack, prepack, recipe, weighted and other normal
     * items go through addSearchedItem. Unmatched keywords and unsupported kinds are logged and
     * kept as invalid lines.
     */
    private ItemSource.ItemVisitor searchResultCallback = new ItemSource.ItemVisitor() {
        @Override
        public void visitBundle(BundleItem item) {
            addSearchedItem(item);
        }

        @Override
        public void visitMessage(String key) {
            // Logs the not-found keyword in red.
            showEventMessage(String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_segment_itemNotFound_withKeyword), key), false);
            // Blank or null keywords are logged but not stored as invalid lines.
            if (key != null) {
                if (!TextUtils.isEmpty(key.trim())) {
                    addKeywordLine(key);
                }
            }
        }

        // A matrix item opens the picker by item id so a variant can be chosen, with the current
        // shelf as default.
        @Override
        public void visitMatrix(MatrixItem item) {
            ItemPickerFragment dialog = ItemPickerFragment.newInstanceForItem(inputConfig.build(), item.getItemId(), storageInput.getStorage());
            dialog.show(getSupportFragmentManager(), null);
        }

        @Override
        public void visitMatrixVariant(MatrixVariantItem variantItem) {
            addSearchedItem(variantItem);
        }

        @Override
        public void visitNormal(NormalItem item) {
            // A batch-tracked normal item always opens the picker so batch details can be entered,
            // whatever the quantity-editor setting. Other normal items follow addSearchedItem.
            if (item.isBatchTracked()) {
                ItemPickerFragment dialog = ItemPickerFragment.newInstanceForLine(
                        inputConfig.build(),
                        null,
                        new ReceivingLine(
                                item,
                                null,
                                null,
                                item instanceof Recipe ? (Recipe) item : null,
                                storageInput.getStorage(),
                                1
                        ),
                        null
                );
                dialog.show(getSupportFragmentManager(), null);
            } else {
                addSearchedItem(item);
            }
        }

        @Override
        public void visitPostpack(PostpackItem postpackItem) {
            addSearchedItem(postpackItem);
        }

        @Override
        public void visitPrepack(PrepackItem prepackItem) {
            addSearchedItem(prepackItem);
        }

        @Override
        public void visitRecipe(RecipeItem item) {
            addSearchedItem(item);
        }

        // A serial item always opens the picker and passes itself as the batch, so validateSerial
        // has its serial to check.
        @Override
        public void visitSerial(SerialItem item) {
            ItemPickerFragment dialog = ItemPickerFragment.newInstanceForLine(
                    inputConfig.build(),
                    null,
                    new ReceivingLine(
                            item,
                            item,
                            null,
                            null,
                            storageInput.getStorage(),
                            1
                    ),
                    null
            );
            dialog.show(getSupportFragmentManager(), null);
        }

        // Unsupported kinds are logged, and the result's code is kept as an invalid line when it
        // is not blank.
        @Override
        public void visitOther(ItemResult result) {
            showEventMessage(getString(R.string.com_obtevia_xilnex_module_stockTake_stockTypeNotSupported), false);
            if (result.getCode() != null) {
                if (!TextUtils.isEmpty(result.getCode().trim())) {
                    addKeywordLine(result.getCode());
                }
            }
        }

        @Override
        public void visitWeighted(WeightedItem item) {
            addSearchedItem(item);
        }
    };

    /**
     * Scanner callback: after the rate limit, each accepted barcode is looked up through
     * dataManager, and the result reaches searchResultCallback.
     */
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // ignore scans that arrive within 1.3 seconds of the previous one
            if (System.currentTimeMillis() - lastScanTime < 1300) {
                return;
            }

            // The time is taken before the null check, so even a read with no text starts a new
            // quiet period. Example: reads at 0, 800 and 1500 ms give the first and the third.
            lastScanTime = System.currentTimeMillis();

            String barcode = result.getText();

            // A read with no text is dropped after the timestamp has been updated.
            if (barcode == null) {
                return;
            }

            // The lookup is filtered by the outlet set in onCreate.
            dataManager.fetchItems(StockTakeSegmentActivity.this, barcode, searchResultCallback);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {

        }
    };

    /**
     * Starts at 0, so the first scan always passes the rate limit.
     */
    private long lastScanTime = 0;

    /**
     * Writes to the on-screen log and plays the matching feedback. A blank message instead
     * restores the "add an item to continue" prompt.
     */
    private void showEventMessage(String s, boolean success) {
        // onCreate calls this with null to show the prompt at start-up.
        if (s == null || TextUtils.isEmpty(s.trim())) {
            eventLog.setText(getString(R.string.com_obtevia_xilnex_module_stockTake_addItemToContinue));
            return;
        }

        // Success entries use the default colour; failures are shown in red with the error
        // feedback.
        if (success) {
            feedback.showSuccess();
            eventLog.addEntry(new EventLogEntry(new Date(), s), true);
        } else {
            feedback.showError();
            eventLog.addEntry(new EventLogEntry(new Date(), android.graphics.Color.RED, s), true);
        }
    }

    /**
     * Resumes whichever input is showing: in scanner mode it keeps the screen on and resumes the
     * camera, and in text mode it focuses the search field. Default mode does nothing.
     */
    private void refreshInputState() {
        // The mode is read from the views at each call, so this works after any dialog or
        // lifecycle change.
        if (getInputMode() == InputMode.SCANNER) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            barcodeView.resume();
        } else if (getInputMode() == InputMode.TEXT_INPUT) {
            itemSearchView.requestFocus();
        }
    }

    /**
     * Asks for the camera only when it is not yet granted. When it is already granted,
     * switchInputMode has already started the camera.
     */
    private void requestCameraPermission() {
        // The result arrives in onRequestPermissionsResult with this request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65484);
        }
    }

    /**
     * Derives the mode from view visibility only. Scanner visible with search gone is SCANNER, and
     * the reverse is TEXT_INPUT. Any other mix, including both hidden or both visible, is DEFAULT.
     */
    private InputMode getInputMode() {
        if (scannerContainer.getVisibility() == View.GONE &&
                itemSearchView.getVisibility() == View.VISIBLE) {
            return InputMode.TEXT_INPUT;
        } else if (scannerContainer.getVisibility() == View.VISIBLE &&
                itemSearchView.getVisibility() == View.GONE) {
            return InputMode.SCANNER;
        }
        // INVISIBLE also falls through to DEFAULT, since only VISIBLE and GONE are matched.
        return InputMode.DEFAULT;
    }

    /**
     * Shows the views for the chosen mode and starts or stops the camera. The scanner's close
     * button is visible only in scanner mode.
     */
    private void switchInputMode(InputMode mode) {
        // Switching to the current mode does nothing, so the camera is neither stopped nor resumed
        // again.
        if (getInputMode() == mode) {
            return;
        }

        if (mode == InputMode.SCANNER) {
            scannerContainer.setVisibility(View.VISIBLE);
            closeScannerButton.setVisibility(View.VISIBLE);
            itemSearchView.setVisibility(View.GONE);

            refreshInputState();
        } else if (mode == InputMode.TEXT_INPUT) {
            scannerContainer.setVisibility(View.GONE);
            closeScannerButton.setVisibility(View.GONE);
            itemSearchView.setVisibility(View.VISIBLE);
            // Expands the search view so it is ready for typing at once.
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
     * Pauses the camera and lets the screen turn off again, undoing what refreshInputState set for
     * scanner mode.
     */
    private void stopScanner() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        barcodeView.pause();
    }

    /**
     * Opens the segment details dialog. It is shown after each settings load and when the details
     * section is tapped.
     */
    private void openSegmentDetails() {
        ItemSearchDialog dialog = new ItemSearchDialog();
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Asks for a cancel remark and passes it, with the given uid, to cancelSegmentWithRemark.
     * Dismissing with the negative button cancels nothing.
     */
    private void showCancelRemarkDialog(final String uid) {
        View inflate = getLayoutInflater().inflate(R.layout.com_obtevia_xilnex_module_stocktake_dialog_stock_take_segment_cancel_remark, null);
        final TextInputEditText remarkInput = inflate.findViewById(R.id.vCancelRemark);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.com_obtevia_xilnex_module_stockTake_segment_cancelRemark);
        builder.setView(inflate);
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The remark is null only when the field or its text is missing; an empty field
                // sends an empty string.
                if (remarkInput != null && remarkInput.getText() != null) {
                    cancelSegmentWithRemark(uid, remarkInput.getText().toString());
                } else {
                    cancelSegmentWithRemark(uid, null);
                }

            }
        });
        builder.setNegativeButton(R.string.general_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Three-way empty-shelf warning for either a picker (sender) or a search result (result). "Add
     * without shelf" skips the check once, "Cancel" adds nothing, and "Do not warn" turns the
     * warning off from then on. Both adding choices resubmit the pending selection.
     */
    private void showEmptyShelfWarning(final ItemResult result, final ItemPickerFragment sender) {
        stopScanner();

        DialogHelper.choose(
                this,
                getString(R.string.com_obtevia_xilnex_module_stockTake_segment_emptyShelfWarning_title),
                getString(R.string.com_obtevia_xilnex_module_stockTake_segment_emptyShelfWarning_msg),
                false,
                getString(R.string.com_obtevia_xilnex_module_stockTake_segment_addWithoutShelf),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshInputState();
                        // Set before resubmitting, so the shelf checks that run again let this one
                        // selection through.
                        shelfWarningSkipped = true;

                        // A picker resubmits its own selection; a search result is dispatched to
                        // the visitor again.
                        if (sender != null) {
                            sender.submitSelection();
                        } else if (result != null) {
                            ItemResultUtil.dispatchItem(result, searchResultCallback);
                        }
                    }
                },
                getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears any skip, so the next shelf-less add warns again.
                        shelfWarningSkipped = false;
                        refreshInputState();
                    }
                },
                getString(R.string.com_obtevia_xilnex_module_stockTake_segment_emptyShelfWarning_doNotWarn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshInputState();

                        // With the warning off, the skip flag is not needed, and it is cleared so
                        // it does not carry over if the warning is ever checked again.
                        shelfWarningEnabled = false;
                        shelfWarningSkipped = false;

                        if (sender != null) {
                            sender.submitSelection();
                        } else if (result != null) {
                            ItemResultUtil.dispatchItem(result, searchResultCallback);
                        }
                    }
                }
        ).show();
    }

    /**
     * Blocks the add with a dismiss-only alert and pauses the camera; dismissing resumes input.
     */
    private void showShelfCompulsory() {
        stopScanner();
        DialogHelper.alert(this,
                getString(R.string.com_obtevia_xilnex_module_stockTake_segment_emptyShelfWarning_title),
                getString(R.string.com_obtevia_xilnex_module_stockTake_segment_shelfIsCompulsory),
                false,
                getString(R.string.com_obtevia_xilnex_module_stockTake_general_dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshInputState();
                    }
                }).show();
    }
}
