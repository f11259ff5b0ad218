/*
 * Runs the stock- and wastage-adjustment screen. It loads, resumes or starts an adjustment held by
 * StockAdjustmentManager, then takes items from barcode scans, text search, the quick-item dialog
 * and the matrix lookup dialog, and hands each one to the manager. Every item lookup returns
 * through the searchResultCallback visitor. The visitor checks the adjustment status and the
 * outlet stock rule, then either adds a line directly or opens StockAdjustmentItemDialog for
 * quantities. After each change, refresh rebinds the status chip, buttons, list and totals from
 * the manager, and the adjustment is forwarded to the registered fragments. Save, confirm and
 * cancel go through the manager with an AdjustmentCallback, which reruns the call when the Retry
 * button in showError is pressed.
 */
package com.obtevia.xilnex.module.stockadjustment.presentation.view.activity;

import com.obtevia.xilnex.mobilityeraman.R;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

import app.core.module.common.ui.InputFeedback;
import app.inventory.model.Outlet;
import app.core.result.AddItemResult;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.api.InventoryApi;
import app.inventory.api.ItemApi;
import app.inventory.cache.BarcodeItem;
import app.inventory.cache.BarcodeRepository;
import app.inventory.cache.BatchRecord;
import app.inventory.cache.BatchLookup;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.PackageItemDao;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import app.inventory.lookup.ItemLookupDialog;
import app.item.quick.QuickItemDialog;
import app.stock.item.BundleItem;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import app.stock.item.ItemSource;
import app.stock.item.SerialItem;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import app.stock.item.NormalItem;
import app.stock.item.PostpackItem;
import app.stock.item.PrepackItem;
import app.stock.item.RecipeItem;
import app.stockadjustment.callback.AdjustmentCallback;
import app.stockadjustment.callback.AdjustmentNotifier;
import app.stockadjustment.data.StockAdjustmentApi;
import app.stockadjustment.data.StockAdjustmentCache;
import app.stockadjustment.dialog.AdjustmentFragment;
import app.stockadjustment.dialog.AdjustmentItemsFragment;
import app.stockadjustment.dialog.AdjustmentSummaryFragment;
import app.stockadjustment.dialog.ItemListDialog;
import app.stockadjustment.dialog.StockAdjustmentItemDialog;
import app.stockadjustment.error.AdjustmentError;
import app.stockadjustment.list.StockAdjustmentAdapter;
import app.stockadjustment.manager.StockAdjustmentManager;
import app.stockadjustment.model.AdjustmentInfo;
import app.stockadjustment.model.StockAdjustment;
import app.stockadjustment.model.StockAdjustmentItem;
import app.stockadjustment.model.StockInfo;
import app.stockadjustment.store.PendingAdjustmentStore;
import app.stockadjustment.view.AdjustmentView;
import app.core.inventory.stock.model.ItemType;
import model.ReceivingLine;
import model.ReceivingLineSource;
import model.Recipe;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.ResultPoint;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.widget.EventLogView;
import com.obtevia.widget.log.EventLogEntry;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.stockadjustment.internal.StockAdjustmentRealms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import util.ActivityHelper;
import common.lib.util.DialogHelper;
import app.core.util.LogHelper;
import util.NumberFormatter;

/**
 * The activity is the AdjustmentView handed to AdjustmentNotifier and the quantity listener for
 * StockAdjustmentAdapter, so view callbacks and adapter edits both land here. The wastage and DT
 * flags come from the launching intent and stay fixed for the life of this instance.
 */
public class StockAdjustmentMainActivity extends BaseStockAdjustmentActivity implements View.OnClickListener, SearchView.OnQueryTextListener, AdjustmentView, StockAdjustmentAdapter.OnAvailableQuantityListener, StockAdjustmentAdapter.OnOnHandQuantityListener, StockAdjustmentAdapter.OnRestrictedQuantityListener {
    public static final String TAG = LogHelper.tag("StockAdjustmentMainActivity");

    private MaterialButton btnSearchItem;
    private MaterialButton btnQuickItem;
    private MaterialButton btnScanBarcode;
    private MaterialButton btnItemDisplay;
    private MaterialButton btnSortItem;
    private MaterialButton btnFilterItem;
    private Chip statusChip;

    private View searchContainer;
    private View buttonsContainer;
    private ItemSearchView itemSearchView;
    private SearchView itemFilterView;
    private View scannerContainer;
    private DecoratedBarcodeView barcodeView;
    private MaterialButton btnCloseScanner;

    private RecyclerView itemsRecyclerView;
    private EventLogView eventLogView;

    private LinearLayout totalCostOnHandView;
    private TextView totalCostOnHandText;
    private TextView totalQtyAdjustedText;
    private LinearLayout totalCostAdjustedView;
    private TextView totalCostAdjustedText;

    private TextView btnEditSummary;
    private RelativeLayout finalActionView;
    private MaterialButton btnFinalAction;
    private MaterialButton btnHome;
    private LinearLayout completeView;
    private MaterialButton btnComplete;
    private LinearLayout cancelView;
    private MaterialButton btnCancel;
    private MaterialButton btnCloseFinalAction;

    private TextView totalQtyOnHandText;

    /**
     * One builder is created on the first showAlertDialog call and reused for every later call.
     * For that reason showAlertDialog clears the title and the optional buttons before each use.
     */
    private AlertDialog.Builder dialogBuilder = null;
    private ProgressDialog progressDialog;
    /**
     * Gives input feedback. success() is called after a line is added through addItem; error() is
     * called on every rejection path of the visitor and from logEvent for failed entries.
     */
    private InputFeedback inputLock;

    /**
     * Opened from the settings in onCreate and closed in onDestroy; nothing else in the activity
     * touches it.
     */
    private io.realm.Realm realm;
    /**
     * Resolves scanned barcode text into an item and reports it to searchResultCallback; it is
     * disposed in onDestroy.
     */
    private DataManager itemScanHandler;
    private ItemRepository itemRepository;
    private PackageItemDao adjustmentRepository;
    /**
     * The same store instance is handed to the manager and is also used directly by
     * removeAdjustment, so both work on one set of pending adjustments.
     */
    private PendingAdjustmentStore pendingAdjustmentStore;

    private StockAdjustmentManager adjustmentManager;
    private StockAdjustmentAdapter itemsAdapter;
    /**
     * Only AdjustmentItemsFragment and AdjustmentSummaryFragment instances are added, through
     * registerFragment. The list is replaced with an empty one when ItemListDialog is cleared or a
     * new adjustment is started, so every notify call reaches nothing until fragments register
     * again.
     */
    private List<AdjustmentFragment> itemListeners = new ArrayList<>();

    /**
     * Starts true. toggleItemDisplay flips it, and the adapter shows more details only while it is
     * false. Most launch paths in onCreate toggle it once, so the list usually opens in the
     * detailed mode.
     */
    private boolean simplifiedView = true;
    /**
     * Epoch milliseconds of the last scan that was accepted. It starts at 0, so the first scan
     * always passes the debounce check.
     */
    private long lastScanTime = 0;

    /**
     * Both flags are read from the intent extras in onCreate. isWastage is also handed to the
     * manager's constructor, so it is decided once per activity instance.
     */
    private boolean isWastage;
    private boolean isDtMode;
    /**
     * Stays false until onPrepareOptionsMenu reads the stored preference (default true) for a NEW
     * or SAVED adjustment. While it is false, non-batch lines skip the item dialog in
     * addReceivingLine and are added at once.
     */
    private boolean qtyEditorEnabled;

    /**
     * Holds the label of the most recent normal, postpack, prepack, recipe or serial item that
     * passed the status and stock checks.
     */
    private String lastInputCode;

    /**
     * Registered with decodeContinuous in onCreate, so it fires on every decode while the barcode
     * view is resumed, not just once per button press.
     */
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // ignore scans that arrive too quickly after the previous one
            if (System.currentTimeMillis() - lastScanTime < 1300L) {
                return;
            }
            lastScanTime = System.currentTimeMillis();

            final String input = result.getText();
            // A decode with no text is ignored without signalling an error on the input lock.
            if (input == null) {
                return;
            }
            // The handler looks up the text and dispatches to exactly one visit method of
            // searchResultCallback, which does all status checks and adding.
            itemScanHandler.fetchItems(StockAdjustmentMainActivity.this, input, searchResultCallback);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Shared by the barcode path and itemSearchView. Every visit first hides the keyboard. It then
     * rejects the item, logging the reason and signalling an error, if there is no current
     * adjustment or its status is CONFIRMED, COMPLETED or CANCELLED (compared case-insensitively).
     * Most visits then check the outlet stock row before building a ReceivingLine with quantity
     * 1.0.
     */
    private ItemSource.ItemVisitor searchResultCallback = new ItemSource.ItemVisitor() {
        // A bundle is never added. If it fails the stock rule the not-allowed message is logged;
        // if it passes, the not-supported message is logged instead. Either way the input lock
        // reports an error.
        @Override
        public void visitBundle(BundleItem bundleItem) {
            ActivityHelper.hideKeyboard(StockAdjustmentMainActivity.this);
            if (getManager().getAdjustment() == null) {
                logEvent("An error occurred [STOCK_ADJUSTMENT_INFO_NOT_FOUND]", false);
                inputLock.error();
                return;
            } else if ("CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_adjustmentStatus, getManager().getAdjustment().getStatus()), false);

                inputLock.error();
                return;
            } else {
                // bundle item found
                StockDao stockRepo = new StockDao(getSettings());
                // A StockDao is opened for each lookup and closed on both branches below, so it
                // does not outlive this call.
                Stock stock = stockRepo.findForItemAndOutlet(bundleItem.getItemId(), getSettings().getOutlet().getId(), false);

                // The stock rule: a wastage adjustment always passes, an item with no stock row
                // for the outlet passes, and only a stock row whose adjustment flag is off
                // rejects. Example: in a stock adjustment, a row with isAdjustmentAllowed false
                // takes the else branch and the item is refused.
                if (getManager().isWastage() || (stock == null || stock.isAdjustmentAllowed())) {
                    stockRepo.close();
                } else {
                    final String itemName = bundleItem.getTitle();
                    final String resourceName = getString(R.string.com_obtevia_xilnex_module_stockadjustment_adjustment);
                    final String outletName = getSettings().getOutlet().getName();
                    logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_notAllowPerformAction, itemName, resourceName, outletName), false);

                    inputLock.error();
                    stockRepo.close();
                    return;
                }
                // Reaching this point means the stock rule passed, yet the bundle is still refused
                // as an unsupported type.
                final String msg = getString(R.string.com_obtevia_xilnex_module_stockadjustnent_warning_addItem_notSupportItemType_desc);
                logEvent(msg, false);
                inputLock.error();
            }
        }

        // Called when the input matched no item; the message embeds the code that was searched
        // for.
        @Override
        public void visitMessage(String itemId) {
            ActivityHelper.hideKeyboard(StockAdjustmentMainActivity.this);
            if (getManager().getAdjustment() == null) {
                logEvent("An error occurred [STOCK_ADJUSTMENT_INFO_NOT_FOUND]", false);
                inputLock.error();
                return;
            } else if ("CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_adjustmentStatus, getManager().getAdjustment().getStatus()), false);

                inputLock.error();
                return;
            } else {
                final String msg = getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_inputText_itemNotFound_desc, itemId);
                logEvent(msg, false);
                inputLock.error();
            }
        }

        // A matrix parent is not added directly. After the checks it opens ItemLookupDialog so the
        // user can pick variants. The picked lines go straight to manager.addItem and never pass
        // through addReceivingLine, so the quantity-editor setting has no effect on this path.
        @Override
        public void visitMatrix(MatrixItem matrixItem) {
            ActivityHelper.hideKeyboard(StockAdjustmentMainActivity.this);
            if (getManager().getAdjustment() == null) {
                logEvent("An error occurred [STOCK_ADJUSTMENT_INFO_NOT_FOUND]", false);
                inputLock.error();
                return;
            } else if ("CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_adjustmentStatus, getManager().getAdjustment().getStatus()), false);

                inputLock.error();
                return;
            }
            // matrix item look up
            StockDao stockRepo = new StockDao(getSettings());
            // The stock row is looked up with the parent matrix item's id, so one rule covers
            // every variant chosen later in the dialog.
            Stock stock = stockRepo.findForItemAndOutlet(matrixItem.getItemId(), getSettings().getOutlet().getId(), false);

            if (getManager().isWastage() || (stock == null || stock.isAdjustmentAllowed())) {
                stockRepo.close();
            } else {
                final String itemName = matrixItem.getTitle();
                final String resourceName = getString(R.string.com_obtevia_xilnex_module_stockadjustment_adjustment);
                final String outletName = getSettings().getOutlet().getName();
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_notAllowPerformAction, itemName, resourceName, outletName), false);

                inputLock.error();
                stockRepo.close();
                return;
            }
            // The dialog receives the matrix label and item id; its callbacks run after this visit
            // method has already returned.
            ItemLookupDialog.newInstance(matrixItem.getLabel(), matrixItem.getItemId(), new ItemLookupDialog.LookupCallback() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onItemsSelected(List<ReceivingLine> lines, String barcode) {
                    // Each selected line is added with on-hand equal to the line quantity.
                    // Available quantity follows it only for wastage and stays null for stock
                    // adjustments. One refresh runs after the whole selection, and an empty
                    // selection skips it.
                    if (lines.size() > 0) {
                        for (ReceivingLine line : lines) {
                            Double onHandQty = line.getQuantity(), availableQty = null;
                            if (getManager().isWastage()) {
                                availableQty = line.getQuantity();
                            }
                            // The arguments add the line with no cost, no restricted quantity and
                            // no remark, a source id of -1L and a pack size of 1.0. The trailing
                            // flags are false, false, true, whereas addItem in this activity
                            // passes true, false, true.
                            AddItemResult result = getManager().addItem(line, availableQty, onHandQty,
                                    null, null, -1L, null,
                                    1.0, null, false, false, true);
                            final boolean success = result.isSuccess();
                            final String msg;
                            if (success) {
                                // Matrix lines are named by their matrix code and other lines by
                                // their item code, in the form "Item name(code) added."
                                if (ItemType.MATRIX == line.getItemType()) {
                                    msg = "Item " + line.getItemName() + "(" + line.getMatrixCode() + ") added.";
                                } else {
                                    msg = "Item " + line.getItemName() + "(" + line.getItemCode() + ") added.";
                                }
                            } else {
                                // The message text comes from the result message first, then the
                                // error's text. When both are null, nothing is shown for that
                                // line.
                                if (result.getMessage() != null) {
                                    msg = result.getMessage();
                                } else if (result.getError() != null) {
                                    msg = result.getError().toString(); // just fallback
                                } else {
                                    msg = null;
                                }
                            }

                            if (msg != null) {
                                showMessage(msg, true);
                            }
                        }
                        refresh();
                    }
                }
            }).show(getSupportFragmentManager(), null);
        }

        // A single variant skips the lookup dialog. It becomes a ReceivingLine with the variant
        // passed as the third constructor argument and goes through addReceivingLine. Unlike the
        // other item types, it does not update lastInputCode.
        @Override
        public void visitMatrixVariant(MatrixVariantItem variantItem) {
            ActivityHelper.hideKeyboard(StockAdjustmentMainActivity.this);
            if (getManager().getAdjustment() == null) {
                logEvent("An error occurred [STOCK_ADJUSTMENT_INFO_NOT_FOUND]", false);
                inputLock.error();
                return;
            } else if ("CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_adjustmentStatus, getManager().getAdjustment().getStatus()), false);

                inputLock.error();
                return;
            } else {
                // matrix item variant lookup
                StockDao stockRepo = new StockDao(getSettings());
                Stock stock = stockRepo.findForItemAndOutlet(variantItem.getItemId(), getSettings().getOutlet().getId(), false);

                if (getManager().isWastage() || (stock == null || stock.isAdjustmentAllowed())) {
                    stockRepo.close();
                } else {
                    final String itemName = variantItem.getTitle();
                    final String resourceName = getString(R.string.com_obtevia_xilnex_module_stockadjustment_adjustment);
                    final String outletName = getSettings().getOutlet().getName();
                    logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_notAllowPerformAction, itemName, resourceName, outletName), false);

                    inputLock.error();
                    stockRepo.close();
                    return;
                }
                // The variant appears as both the line source and the third argument, with
                // quantity 1.0.
                final ReceivingLine receivingLine = new ReceivingLine(variantItem,
                        null, variantItem, null, null, 1.0);

                addReceivingLine(receivingLine);
            }
        }

        // The usual path for a plain item: status check, stock rule, then a quantity-1.0
        // ReceivingLine passed to addReceivingLine.
        @Override
        public void visitNormal(NormalItem normalItem) {
            ActivityHelper.hideKeyboard(StockAdjustmentMainActivity.this);
            if (getManager().getAdjustment() == null) {
                logEvent("An error occurred [STOCK_ADJUSTMENT_INFO_NOT_FOUND]", false);
                inputLock.error();
                return;
            } else if ("CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus()) || "COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_adjustmentStatus, getManager().getAdjustment().getStatus()), false);

                inputLock.error();
                return;
            } else {
                // normal item found
                StockDao stockRepo = new StockDao(getSettings());
                Stock stock = stockRepo.findForItemAndOutlet(normalItem.getItemId(), getSettings().getOutlet().getId(), false);

                if (getManager().isWastage() || (stock == null || stock.isAdjustmentAllowed())) {
                    stockRepo.close();
                } else {
                    final String itemName = normalItem.getTitle();
                    final String resourceName = getString(R.string.com_obtevia_xilnex_module_stockadjustment_adjustment);
                    final String outletName = getSettings().getOutlet().getName();
                    logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_notAllowPerformAction, itemName, resourceName, outletName), false);

                    inputLock.error();
                    stockRepo.close();
                    return;
                }
                // Updated only after both checks pass, so a rejected scan leaves the previous
                // label in place.
                lastInputCode = normalItem.getLabel();
                // A NormalItem that is also a Recipe is passed in the recipe slot of the
                // ReceivingLine; otherwise that slot is null.
                Recipe recipe = normalItem instanceof Recipe ? (Recipe) normalItem : null;
                final ReceivingLine receivingLine = new ReceivingLine(normalItem,
                        null, null, recipe, null, 1.0);

                addReceivingLine(receivingLine);
            }
        }

        // Same flow as visitNormal, but the ReceivingLine has no recipe argument.
        @Override
        public void visitPostpack(PostpackItem postpackItem) {
            ActivityHelper.hideKeyboard(StockAdjustmentMainActivity.this);
            if (getManager().getAdjustment() == null) {
                logEvent("An error occurred [STOCK_ADJUSTMENT_INFO_NOT_FOUND]", false);
                inputLock.error();
                return;
            } else if ("CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_adjustmentStatus, getManager().getAdjustment().getStatus()), false);

                inputLock.error();
                return;
            } else {
                // post pack item found
                StockDao stockRepo = new StockDao(getSettings());
                Stock stock = stockRepo.findForItemAndOutlet(postpackItem.getItemId(), getSettings().getOutlet().getId(), false);

                if (getManager().isWastage() || (stock == null || stock.isAdjustmentAllowed())) {
                    stockRepo.close();
                } else {
                    final String itemName = postpackItem.getTitle();
                    final String resourceName = getString(R.string.com_obtevia_xilnex_module_stockadjustment_adjustment);
                    final String outletName = getSettings().getOutlet().getName();
                    logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_notAllowPerformAction, itemName, resourceName, outletName), false);

                    inputLock.error();
                    stockRepo.close();
                    return;
                }
                // Like the normal path, the label is recorded only once the stock rule has passed.
                lastInputCode = postpackItem.getLabel();
                final ReceivingLine receivingLine = new ReceivingLine(postpackItem,
                        null, null, null, null, 1.0);

                addReceivingLine(receivingLine);
            }
        }

        // Same flow as visitPostpack, for prepack items.
        @Override
        public void visitPrepack(PrepackItem prepackItem) {
            ActivityHelper.hideKeyboard(StockAdjustmentMainActivity.this);
            if (getManager().getAdjustment() == null) {
                logEvent("An error occurred [STOCK_ADJUSTMENT_INFO_NOT_FOUND]", false);
                inputLock.error();
                return;
            } else if ("CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_adjustmentStatus, getManager().getAdjustment().getStatus()), false);

                inputLock.error();
                return;
            } else {
                // prepack item found
                StockDao stockRepo = new StockDao(getSettings());
                Stock stock = stockRepo.findForItemAndOutlet(prepackItem.getItemId(), getSettings().getOutlet().getId(), false);

                if (getManager().isWastage() || (stock == null || stock.isAdjustmentAllowed())) {
                    stockRepo.close();
                } else {
                    final String itemName = prepackItem.getTitle();
                    final String resourceName = getString(R.string.com_obtevia_xilnex_module_stockadjustment_adjustment);
                    final String outletName = getSettings().getOutlet().getName();
                    logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_notAllowPerformAction, itemName, resourceName, outletName), false);

                    inputLock.error();
                    stockRepo.close();
                    return;
                }
                lastInputCode = prepackItem.getLabel();
                final ReceivingLine receivingLine = new ReceivingLine(prepackItem,
                        null, null, null, null, 1.0);

                addReceivingLine(receivingLine);
            }
        }

        // Recipe items are accepted only in a wastage adjustment. No stock row is checked for
        // them, so an accepted recipe goes straight to addReceivingLine.
        @Override
        public void visitRecipe(RecipeItem recipeItem) {
            ActivityHelper.hideKeyboard(StockAdjustmentMainActivity.this);
            if (getManager().getAdjustment() == null) {
                logEvent("An error occurred [STOCK_ADJUSTMENT_INFO_NOT_FOUND]", false);
                inputLock.error();
                return;
            } else if ("CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_adjustmentStatus, getManager().getAdjustment().getStatus()), false);

                inputLock.error();
                return;
            } else {
                // recipe item found

                if (!getManager().isWastage()) {
                    // In a stock adjustment a recipe is always refused with this message, before
                    // lastInputCode is touched.
                    final String msg = getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_cannotAddRecipeItem);
                    logEvent(msg, false);
                    inputLock.error();
                    return;
                }
                lastInputCode = recipeItem.getLabel();
                final ReceivingLine receivingLine = new ReceivingLine(recipeItem,
                        null, null, null, null, 1.0);

                addReceivingLine(receivingLine);
            }
        }

        // A serial item is passed as both the first and second ReceivingLine arguments. The serial
        // check runs after the stock rule, so a disallowed item is refused for stock before its
        // serial is looked at.
        @Override
        public void visitSerial(SerialItem itemTypeEventB) {
            ActivityHelper.hideKeyboard(StockAdjustmentMainActivity.this);
            if (getManager().getAdjustment() == null) {
                logEvent("An error occurred [STOCK_ADJUSTMENT_INFO_NOT_FOUND]", false);
                inputLock.error();
                return;
            } else if ("CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_adjustmentStatus, getManager().getAdjustment().getStatus()), false);

                inputLock.error();
                return;
            } else {
                // serial item found
                StockDao stockRepo = new StockDao(getSettings());
                Stock stock = stockRepo.findForItemAndOutlet(itemTypeEventB.getItemId(), getSettings().getOutlet().getId(), false);

                if (getManager().isWastage() || (stock == null || stock.isAdjustmentAllowed())) {
                    stockRepo.close();
                } else {
                    final String itemName = itemTypeEventB.getTitle();
                    final String resourceName = getString(R.string.com_obtevia_xilnex_module_stockadjustment_adjustment);
                    final String outletName = getSettings().getOutlet().getName();
                    logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_notAllowPerformAction, itemName, resourceName, outletName), false);

                    inputLock.error();
                    stockRepo.close();
                    return;
                }
                lastInputCode = itemTypeEventB.getLabel();
                final ReceivingLine receivingLine = new ReceivingLine(itemTypeEventB,
                        itemTypeEventB, null, null, null, 1.0);

                // Example: if the built line carries any non-empty serial number, the line is
                // refused with the not-allowed-with-serial message and addReceivingLine is never
                // reached.
                if (!TextUtils.isEmpty(receivingLine.getSerialNumber())) {
                    final String msg = getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_addStockAdjustmentItem_notAllowAddItemWithSerialNo_desc);
                    logEvent(msg, false);
                    inputLock.error();
                    return;
                }

                addReceivingLine(receivingLine);
            }
        }

        // Handles item types that no other visit method covers; such an item is always refused
        // after the status check.
        @Override
        public void visitOther(ItemResult itemResult) {
            ActivityHelper.hideKeyboard(StockAdjustmentMainActivity.this);
            if (getManager().getAdjustment() == null) {
                logEvent("An error occurred [STOCK_ADJUSTMENT_INFO_NOT_FOUND]", false);
                inputLock.error();
                return;
            } else if ("CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    || "CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                logEvent(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_adjustmentStatus, getManager().getAdjustment().getStatus()), false);

                inputLock.error();
                return;
            } else {
                // unidentify item type
                String msg;
                final String unknownItemTypeMsg = getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_unknownItemType_notSupportItemType_desc);
                // The stock type's text is put into the message when it is non-empty; otherwise a
                // generic unknown-type message is used.
                if (!TextUtils.isEmpty(itemResult.getStockType().toString())) {
                    final String itemTypeName = itemResult.getStockType().toString();
                    msg = getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_inputItemType_notSupportItemType_desc, itemTypeName);
                } else {
                    msg = unknownItemTypeMsg;
                }
                logEvent(msg, false);
                inputLock.error();
            }
        }
    };

    /**
     * Applies a pending inventory action by uid through the manager. Both outcomes refresh the
     * screen and tell the fragments; a failure also shows an alert. The second parameter, named
     * itemId, receives the message text from onItemDeleted via onItemActionCompleted and is sent
     * on as the text of notifyMessage.
     */
    private void applyItemAction(final String inventoryActionUid, final String itemId) {
        final AddItemResult result = getManager().applyAction(inventoryActionUid);

        if (result.isSuccess()) {
            refresh();
            if (!TextUtils.isEmpty(itemId)) {
                notifyMessage(itemId, true);
            }

            // refresh only calls onAdjustmentChanged when items remain, so this explicit call
            // makes sure fragments hear about the change even after the last item is removed.
            onAdjustmentChanged(getManager().getAdjustment());
        } else {
            String msg = null;

            if (result.getMessage() != null) {
                msg = result.getMessage();
            } else if (result.getError() != null) {
                msg = result.getError().toString(); // just fallback
            }

            // The screen is rebound even on failure, because the manager's adjustment may have
            // changed before the action failed.
            refresh();

            onAdjustmentChanged(getManager().getAdjustment());

            // With a null callback, showError shows a single Cancel button and no Retry, so a
            // failed action is reported but never retried from here.
            showError(null, new AdjustmentError(msg), null, false);
        }
    }

    /**
     * Reached through submitItem from the adapter's quantity listeners and from
     * StockAdjustmentItemDialog updates. It follows the same refresh, notify and alert pattern as
     * applyItemAction, minus the success message.
     */
    private void updateItem(final StockAdjustmentItem item) {
        final AddItemResult result = getManager().updateItem(item);

        if (result.isSuccess()) {
            refresh();

            onAdjustmentChanged(getManager().getAdjustment());
        } else {
            String msg = null;

            if (result.getMessage() != null) {
                msg = result.getMessage();
            } else if (result.getError() != null) {
                msg = result.getError().toString(); // just fallback
            }

            refresh();

            onAdjustmentChanged(getManager().getAdjustment());

            showError(null, new AdjustmentError(msg), null, false);
        }
    }

    /**
     * These three helpers fan a change out to the registered fragments in the order they
     * registered; an empty list makes them no-ops.
     */
    private void notifyItemsRemoved(final List<AdjustmentInfo> items) {
        for (final AdjustmentFragment listener : itemListeners) {
            listener.onItemsRemoved(items);
        }
    }

    private void notifyItemIdsChanged(final List<String> itemIds) {
        for (final AdjustmentFragment listener : itemListeners) {
            listener.onItemIdsChanged(itemIds);
        }
    }

    private void notifyItemsUpdated(final List<AdjustmentInfo> items) {
        for (final AdjustmentFragment listener : itemListeners) {
            listener.onItemsUpdated(items);
        }
    }

    /**
     * Clears keep-screen-on and pauses the camera. It is called whether or not the scanner is
     * showing, so it must be safe when the scanner is already paused.
     */
    private void pauseScanner() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        barcodeView.pause();
    }

    /**
     * Forgets the current adjustment in three places: the stored preference, the intent extra and
     * the manager.
     */
    private void clearLastAdjustment() {
        removeLastAdjustmentId();
        // Removing the id extra matters because recreate runs onCreate again with this same
        // intent; without it the old adjustment would be loaded again by id.
        getIntent().removeExtra("stockAdjustmentVo.extra.id");
        getManager().setAdjustment(null);
    }

    /**
     * This preference key is the one onCreate reads to offer continuing a previous adjustment, so
     * removing it stops that prompt.
     */
    private void removeLastAdjustmentId() {
        getSettings().getPreferences().edit()
                .remove("cp.lt.wg.sk.at.id")
                .apply();
    }

    /**
     * Asks for the camera only when it is not already granted. The answer arrives in
     * onRequestPermissionsResult under this same request code.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    65484);
        }
    }

    /**
     * Runs only when the derived input mode is SCANNER. Calls from onResume or from closing a
     * dialog therefore leave the camera off in the text and default modes.
     */
    private void resumeScanner() {
        if (InputMode.SCANNER == getInputMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            barcodeView.resume();
        }
    }

    /**
     * Builds and initializes a fresh adjustment and installs it in the manager. The uid comes from
     * the caller and may be null when the intent carried no uid extra.
     */
    private void startNewAdjustment(final String inventoryActionUid) {
        final StockAdjustment adjustment = new StockAdjustment(inventoryActionUid);
        adjustment.initialize();
        adjustmentManager.setAdjustment(adjustment);
    }

    /**
     * A null or blank text replaces the log's content with the prompt to add an item instead of
     * adding an entry.
     */
    private void logEvent(String text, final boolean success) {
        if (text == null || TextUtils.isEmpty(text.trim())) {
            eventLogView.setText(R.string.com_obtevia_xilnex_module_stockadjustment_warning_addItem_toContinue);
        } else {
            if (success) {
                eventLogView.addEntry(new EventLogEntry(new Date(), text), true);
            } else {
                // Failure entries are added the same way as success entries, and they also trigger
                // the input lock's error feedback.
                eventLogView.addEntry(new EventLogEntry(new Date(), text), true);
                inputLock.error();
            }
        }
    }

    /**
     * Shows the container for the requested mode and hides the rest. SCANNER resumes the camera;
     * the other modes pause it.
     */
    private void setInputMode(final InputMode mode) {
        // The current mode is derived from view visibility, so a call for the mode already shown
        // changes nothing and does not touch the camera.
        if (mode == getInputMode()) {
            return;
        }
        if (InputMode.SCANNER == mode) {
            scannerContainer.setVisibility(View.VISIBLE);
            itemSearchView.setVisibility(View.GONE);
            itemFilterView.setVisibility(View.GONE);
            resumeScanner();
        } else if (InputMode.TEXT_INPUT == mode) {
            scannerContainer.setVisibility(View.GONE);
            itemSearchView.setVisibility(View.VISIBLE);
            itemFilterView.setVisibility(View.GONE);
            pauseScanner();
        } else {
            scannerContainer.setVisibility(View.GONE);
            itemSearchView.setVisibility(View.GONE);
            itemFilterView.setVisibility(View.GONE);
            pauseScanner();
        }
    }

    /**
     * Two paths. With the quantity editor off and a non-batch line, the line is added at once.
     * Otherwise a draft StockAdjustmentItem is built from stock, pricing, barcode and batch data
     * and shown in StockAdjustmentItemDialog, which adds it through its onItemAdded listener.
     */
    private void addReceivingLine(final ReceivingLine receivingLine) {
        if (!qtyEditorEnabled && !receivingLine.isBatch()) {
            Double onHandQty = receivingLine.getQuantity();
            Double availableQty = null;
            Double cost = null;
            Double restrictedQty = null;

            // The on-hand quantity is the line quantity (1.0 from every visitor), while available,
            // cost and restricted quantities are left null for the manager to handle.
            addItem(receivingLine, availableQty, onHandQty, cost, restrictedQty);
        } else {

            // Only these six types reach the dialog. A line of any other type, or one with an
            // empty item code, gets no dialog and no log entry.
            if (ItemType.NORMAL == receivingLine.getItemType()
                    || ItemType.PREPACK == receivingLine.getItemType()
                    || ItemType.POSTPACK == receivingLine.getItemType()
                    || ItemType.SERIAL == receivingLine.getItemType()
                    || ItemType.MATRIX == receivingLine.getItemType()
                    || ItemType.RECIPE == receivingLine.getItemType()) {
                if (!TextUtils.isEmpty(receivingLine.getItemCode())) {
                    // These repositories are built from SettingsProvider's settings rather than
                    // getSettings(), and all four are closed after the dialog is shown.
                    Settings settings = SettingsProvider.getInstance().getSettings();
                    StockDao stockRepo = new StockDao(settings);
                    ItemRepository itemRepo = new ItemRepository(settings);
                    BarcodeRepository barcodeRepo = new BarcodeRepository(settings);
                    BatchLookup batchRepo = new BatchLookup(settings);
                    // A missing stock row is not an error here: on-hand, available and unit cost
                    // fall back to 0.0 below.
                    Stock stock = stockRepo.findForItemAndOutlet(receivingLine.getItemId(), settings.getOutlet().getId(), false);

                    ProductPricing productPricing = itemRepo.findPricing(receivingLine.getItemId());
                    StockInfo stockInfo = null;
                    // StockInfo is built only when pricing exists; otherwise the draft item
                    // carries null stock info.
                    if (productPricing != null) {
                        StockInfo.Builder builder = new StockInfo.Builder();
                        builder.setMinimumStock(productPricing.getMinimumStock());
                        builder.setMaximumStock(productPricing.getMaximumStock());
                        builder.setReorderLevel(productPricing.getReorderLevel());
                        builder.setReorderQuantity(productPricing.getReorderQuantity());
                        builder.setRestrictedQuantity(productPricing.getRestrictedQuantity());
                        builder.setSafetyStock(productPricing.getSafetyStock());
                        builder.setLeadTime(productPricing.getLeadTime());
                        builder.setOrderMultiple(productPricing.getOrderMultiple());
                        stockInfo = builder.build();
                    }
                    // Two fresh guids are taken from the manager, one for the line and one used as
                    // its parent guid.
                    final String guid = getManager().newGuid();
                    final String parentGuid = getManager().newGuid();
                    // The type name is only a display label. A normal line is labelled "Batch"
                    // when it is a batch and "Normal" otherwise.
                    String typeName = null;
                    if (ItemType.NORMAL == receivingLine.getItemType() && !receivingLine.isBatch()) {
                        typeName = "Normal"; // just display only
                    } else if (ItemType.MATRIX == receivingLine.getItemType()) {
                        typeName = "Matrix"; // just display only
                    } else if (ItemType.SERIAL == receivingLine.getItemType()) {
                        typeName = "Serial"; // just display only
                    } else if (ItemType.NORMAL == receivingLine.getItemType() && receivingLine.isBatch()) {
                        typeName = "Batch"; // just display only
                    } else if (ItemType.WEIGHTED == receivingLine.getItemType()) {
                        typeName = "Weighted"; // just display only
                    } else if (ItemType.RECIPE == receivingLine.getItemType()) {
                        typeName = "Recipe"; // just display only
                    } else if (ItemType.UNKNOWN == receivingLine.getItemType()) {
                        typeName = "Unfound"; // just display only
                    }

                    // The draft gets a random uid, id 0L and zero adjust quantity, adjust cost and
                    // variance, so the dialog starts from an unadjusted, unsaved line.
                    StockAdjustmentItem.Builder builder = new StockAdjustmentItem.Builder(UUID.randomUUID().toString());

                    builder.setAdjustQuantity(0.0);
                    builder.setAdjustCost(0.0);
                    builder.setGuid(guid);
                    builder.setBrandName(receivingLine.getBrandName());
                    builder.setDepartmentName(receivingLine.getDepartmentName());
                    // The outlet totals are the defaults for on-hand and available quantity; the
                    // matrix barcode and batch blocks below may overwrite them.
                    builder.setOnHandQuantity(stock != null ? stock.getTotalOnHand() : 0.0);
                    builder.setBaseUnit(productPricing != null ? productPricing.getUnitOfMeasurement() : null);
                    builder.setBatchDate(receivingLine.getBatchDate());
                    builder.setBatchNumber(receivingLine.getBatchNumber());
                    builder.setBatchCode(receivingLine.getBatchCode());
                    builder.setCreatedDate(new Date());
                    builder.setModifiedDate(new Date());
                    builder.setId(0L);
                    builder.setBatch(receivingLine.isBatch());
                    builder.setItemCode(receivingLine.getItemCode());
                    builder.setItemId(receivingLine.getItemId());
                    builder.setItemName(receivingLine.getItemName());
                    builder.setItemDescription(receivingLine.getItemDescription());
                    builder.setMatrixCode(receivingLine.getMatrixCode());
                    builder.setCategoryName(receivingLine.getCategoryName());
                    builder.setUnitOfMeasure(receivingLine.getUnitOfMeasure());
                    builder.setTransactionDate(new Date());
                    builder.setAvailableQuantity(stock != null ? stock.getTotalAvailable() : 0.0);
                    // The source id "-1" is parsed back to -1L by onItemAdded when the dialog
                    // returns this item.
                    builder.setSourceId(String.valueOf(-1));
                    builder.setAdjustmentUid(getManager().getAdjustment().getUid());
                    builder.setStockInfo(stockInfo);
                    builder.setVarianceQuantity(0.0);
                    builder.setParentGuid(parentGuid);
                    builder.setUnitCost(stock != null ? stock.getUnitCost() : 0.0);
                    builder.setItemTypeName(typeName);
                    builder.setItemType(receivingLine.getItemType());
                    builder.setSerialNumber(receivingLine.getSerialNumber());
                    builder.setPackUnit(productPricing != null ? productPricing.getPackUnit() : null);
                    // Worked example: a pricing pack size of 12 is kept as 12, while a pack size
                    // of 0 or missing pricing becomes 1.0, so later quantity maths never uses a
                    // zero pack size.
                    builder.setPackSize(productPricing != null && productPricing.getPackSize() > 0.0 ? productPricing.getPackSize() : 1.0);

                    // receive barcode quantity
                    if (receivingLine.getItemType() == ItemType.MATRIX && receivingLine.getMatrixCode() != null) {
                        // For a matrix line, the quantity recorded on its barcode replaces both
                        // stock quantities when that barcode is found.
                        BarcodeItem barcode = barcodeRepo.findByBarcode(receivingLine.getMatrixCode());

                        if (barcode != null) {
                            builder.setAvailableQuantity(barcode.getQuantity());
                            builder.setOnHandQuantity(barcode.getQuantity());
                        }
                    }

                    // receive batch quantity
                    if (receivingLine.isBatch() && receivingLine.getBatchNumber() != null
                            && receivingLine.getBatchDate() != null
                            && receivingLine.getBatchCode() != null) {
                        // A batch line needs its number, date and code all non-null. A batch found
                        // this way sets both quantities, and because it runs last it overrides any
                        // barcode quantity.
                        BatchRecord batch = batchRepo.findBatch(receivingLine.getItemId(),
                                receivingLine.getBatchNumber(), receivingLine.getBatchDate(), receivingLine.getBatchCode());

                        if (batch != null) {
                            builder.setAvailableQuantity(batch.getQty());
                            builder.setOnHandQuantity(batch.getQty());
                        }
                    }

                    // The dialog gets the current adjustment's id and status and a price of 0.0.
                    // The last two flags are false, false here, while onItemClick passes false,
                    // true for existing lines.
                    StockAdjustmentItemDialog.newInstance(getManager().getAdjustment().getId(),
                            getManager().getAdjustment().getStatus(),
                            0.0,
                            builder.build().getPackUnit(),
                            getManager().isWastage(),
                            builder.build(),
                            false,
                            false)
                            .show(getSupportFragmentManager(), null);

                    // The repositories are closed right after show, because the dialog receives an
                    // already-built item and needs none of them.
                    itemRepo.close();
                    stockRepo.close();
                    barcodeRepo.close();
                    batchRepo.close();
                }
            }
        }
    }

    /**
     * Opens the item list dialog. When that dialog is cleared, onAttachFragment's listener empties
     * itemListeners.
     */
    private void showItemListDialog() {
        ItemListDialog.newInstance().show(getSupportFragmentManager(), null);
    }

    /**
     * Shows a cancelable alert with a single dismiss button and no action.
     */
    private void showAlert(final String message) {
        DialogHelper.alert(this, null,
                message, true, getString(R.string.general_dismiss),
                null)
                .show();
    }

    /**
     * Launches the screen with the uid, id and both mode flags as extras for onCreate to read. An
     * adjustmentId of 0 or less means onCreate will not load by id.
     */
    public static void start(final Context context, final String transactionUid, long adjustmentId,
                             final boolean isWastage, final boolean isDtMode) {
        final Intent intent = new Intent(context, StockAdjustmentMainActivity.class);
        intent.putExtra("stockAdjustmentVo.extra.uid", transactionUid);
        intent.putExtra("stockAdjustmentVo.extra.id", adjustmentId);
        intent.putExtra("is.we.me", isWastage);
        intent.putExtra("is.dt.me", isDtMode);
        context.startActivity(intent);
    }

    /**
     * Rebuilds every status-dependent view from the given adjustment. All views are reset to the
     * NEW defaults first, so switching statuses never leaves a stale button visible.
     */
    private void bindAdjustment(final StockAdjustment adjustment) {
        // Both decimal settings default to 0.0 and are cast to int for the formatter. A stored
        // 2.0, for example, means two decimal places.
        double globalQuantityDecimalPoint = Objects.requireNonNull(SettingsProvider.getInstance().getSettings()).getDouble("globalQuantityDecimalPoint", 0.0).doubleValue();
        double priceDecimalPoint = Objects.requireNonNull(SettingsProvider.getInstance().getSettings()).getDouble("priceDecimalPoint", 0.0).doubleValue();

        searchContainer.setVisibility(View.VISIBLE);
        eventLogView.setVisibility(View.VISIBLE);
        finalActionView.setVisibility(View.GONE);
        btnFinalAction.setVisibility(View.VISIBLE);
        btnHome.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);

        btnSearchItem.setVisibility(View.VISIBLE);
        btnQuickItem.setVisibility(View.VISIBLE);
        btnScanBarcode.setVisibility(View.VISIBLE);

        statusChip.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_status_new));
        statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stockadjustment_status_new);

        // With a null adjustment only the defaults apply; the list and totals keep whatever they
        // showed before.
        if (adjustment != null) {
            if ("CANCELLED".equalsIgnoreCase(adjustment.getStatus())) {
                statusChip.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_status_cancelled));
                statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stockadjustment_status_cancelled);
                scannerContainer.setVisibility(View.GONE);
                itemsAdapter.setEditable(false);
                btnFinalAction.setVisibility(View.GONE);
                btnHome.setVisibility(View.VISIBLE);
            } else if ("CONFIRMED".equalsIgnoreCase(adjustment.getStatus())) {
                statusChip.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_status_confirmed));
                statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stockadjustment_status_confirmed);
                scannerContainer.setVisibility(View.GONE);
                itemsAdapter.setEditable(false);
            } else if ("COMPLETED".equalsIgnoreCase(adjustment.getStatus())) {
                statusChip.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_status_completed));
                statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stockadjustment_status_completed);
                scannerContainer.setVisibility(View.GONE);
                itemsAdapter.setEditable(false);
            } else if ("NEW".equalsIgnoreCase(adjustment.getStatus())) {
                statusChip.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_status_new));
                statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stockadjustment_status_new);
            } else if ("PENDING".equalsIgnoreCase(adjustment.getStatus())) {
                statusChip.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_status_pending));
                statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stockadjustment_status_saved);
            } else if ("POSTED".equalsIgnoreCase(adjustment.getStatus())) {
                statusChip.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_status_new));
                statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stockadjustment_status_confirmed);
            } else if ("SAVED".equalsIgnoreCase(adjustment.getStatus())) {
                statusChip.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_status_saved));
                statusChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_stockadjustment_status_saved);
                scannerContainer.setVisibility(View.GONE);
            }

            // Closed statuses hide every input control. The status entry is still added to the
            // event log, even though the log view itself is hidden.
            if ("CONFIRMED".equalsIgnoreCase(adjustment.getStatus())
                    || "COMPLETED".equalsIgnoreCase(adjustment.getStatus())
                    || "CANCELLED".equalsIgnoreCase(adjustment.getStatus())) {
                btnSearchItem.setVisibility(View.GONE);
                btnQuickItem.setVisibility(View.GONE);
                btnScanBarcode.setVisibility(View.GONE);
                searchContainer.setVisibility(View.GONE);
                eventLogView.setVisibility(View.GONE);
                // The text is read from the manager's adjustment, not the parameter, so the two
                // are expected to be the same object when this runs.
                eventLogView.addEntry(new EventLogEntry(new Date(),
                        String.format("Adjustment is '%s'", getManager().getAdjustment().getStatus())), true);
            }

            if (getManager().isWastage()) {
                // cancel button shows only for confirmed, completed, pending, posted or saved adjustments when enabled
                cancelView.setVisibility(!"CONFIRMED".equalsIgnoreCase(adjustment.getStatus())
                        && !"COMPLETED".equalsIgnoreCase(adjustment.getStatus())
                        && !"PENDING".equalsIgnoreCase(adjustment.getStatus())
                        && !"POSTED".equalsIgnoreCase(adjustment.getStatus())
                        && !"SAVED".equalsIgnoreCase(adjustment.getStatus())
                        || !getSettings().isEnabled("Mobility_Show_WastageAdjustment_CancelAdjustment", true) ? View.GONE : View.VISIBLE);

                // complete button shows only for new or saved adjustments when enabled
                completeView.setVisibility(("NEW".equalsIgnoreCase(adjustment.getStatus())
                        || "SAVED".equalsIgnoreCase(adjustment.getStatus()))
                        && getSettings().isEnabled("Mobility_Show_WastageAdjustment_ConfirmAdjustment", true) ? View.VISIBLE : View.GONE);
            } else {
                // cancel button shows only for confirmed, completed, pending, posted or saved adjustments when enabled
                cancelView.setVisibility(!"CONFIRMED".equalsIgnoreCase(adjustment.getStatus())
                        && !"COMPLETED".equalsIgnoreCase(adjustment.getStatus())
                        && !"PENDING".equalsIgnoreCase(adjustment.getStatus())
                        && !"POSTED".equalsIgnoreCase(adjustment.getStatus())
                        && !"SAVED".equalsIgnoreCase(adjustment.getStatus())
                        || !getSettings().isEnabled("Mobility_Show_StockAdjustment_Cancel", true) ? View.GONE : View.VISIBLE);

                // complete button shows only for new or saved adjustments when enabled
                completeView.setVisibility(("NEW".equalsIgnoreCase(adjustment.getStatus())
                        || "SAVED".equalsIgnoreCase(adjustment.getStatus()))
                        && getSettings().isEnabled("Mobility_Show_StockAdjustment_Confirm", true) ? View.VISIBLE : View.GONE);
            }

            // An empty adjustment clears the adapter and shows zero totals without notifying
            // fragments. A non-empty one shows its totals and then calls onAdjustmentChanged.
            if (adjustment.getItems().size() < 1) {
                itemsAdapter.updateItems(null);
                totalQtyOnHandText.setText(NumberFormatter.format(0.0, (int) globalQuantityDecimalPoint));
                totalCostOnHandText.setText(NumberFormatter.format(0.0, (int) priceDecimalPoint));
                totalQtyAdjustedText.setText(NumberFormatter.format(0.0, (int) globalQuantityDecimalPoint));
                totalCostAdjustedText.setText(NumberFormatter.format(0.0, (int) priceDecimalPoint));
            } else {
                itemsAdapter.updateItems(adjustment.getItems());
                totalQtyOnHandText.setText(NumberFormatter.format(adjustment.getTotalQtyOnHand(), (int) globalQuantityDecimalPoint));
                totalCostOnHandText.setText(NumberFormatter.format(adjustment.getTotalCostOnHand(), (int) priceDecimalPoint));

                totalQtyAdjustedText.setText(NumberFormatter.format(adjustment.getTotalQtyAdjusted(), (int) globalQuantityDecimalPoint));
                totalCostAdjustedText.setText(NumberFormatter.format(adjustment.getTotalCostAdjusted(), (int) priceDecimalPoint));

                onAdjustmentChanged(adjustment);
            }
        }
    }

    /**
     * Asks the manager to cancel with the current user and outlet. If showError's Retry button
     * passes a uid to the callback, the cancel reruns with that uid, or with a fresh random uid
     * when it is null.
     */
    private void cancelAdjustment(final String actionUid, final String remark) {
        getManager().cancel(actionUid,
                getSettings().getUser(),
                getSettings().getOutlet(), remark, new AdjustmentCallback() {
                    @Override
                    public void onUidResolved(final String uid) {
                        final String actualUid = uid == null ? UUID.randomUUID().toString() : uid;
                        cancelAdjustment(actualUid, remark);
                    }
                });
    }

    /**
     * Flips the list between simplified and detailed views. Example: starting from true, one call
     * sets false, shows the simplify icon and makes the adapter show more details.
     */
    private void toggleItemDisplay() {
        if (simplifiedView) {
            simplifiedView = false;
            btnItemDisplay.setIcon(ContextCompat.getDrawable(this, R.drawable.com_obtevia_xilnex_module_stockadjustment_ic_item_view_simplify));
        } else {
            simplifiedView = true;
            btnItemDisplay.setIcon(ContextCompat.getDrawable(this, R.drawable.com_obtevia_xilnex_module_stockadjustment_ic_item_view_full));
        }
        // The adapter is told the new detail setting and redrawn, since only the adapter reads it.
        itemsAdapter.setShowMoreDetails(!simplifiedView);
        itemsAdapter.refresh();
    }

    /**
     * Asks the manager to confirm the adjustment for the outlet, using the same retry pattern as
     * cancelAdjustment.
     */
    private void confirmAdjustment(final String actionUid, final Outlet outlet) {
        getManager().confirm(actionUid, outlet,
                new AdjustmentCallback() {
                    @Override
                    public void onUidResolved(final String uid) {
                        final String actualUid = uid == null ? UUID.randomUUID().toString() : uid;
                        confirmAdjustment(actualUid, outlet);
                    }
                });
    }

    /**
     * Uses the field store, and needs a current adjustment. The
     * activity finishes right after.
     */
    private void removeAdjustment() {
        pendingAdjustmentStore.remove(getManager().getAdjustment().getUid());
        finish();
    }

    /**
     * Asks the manager to save with the retry pattern. isCompleted is true only when the Complete
     * button is used on an adjustment that has no server id yet.
     */
    private void saveAdjustment(final String actionUid, final Outlet outlet, final boolean isCompleted) {
        getManager().save(actionUid, outlet, isCompleted,
                new AdjustmentCallback() {
                    @Override
                    public void onUidResolved(final String uid) {
                        final String actualUid = uid == null ? UUID.randomUUID().toString() : uid;
                        saveAdjustment(actualUid, outlet, isCompleted);
                    }
                });
    }

    /**
     * Adds a line directly through the manager, using pack size and remark from the item's
     * pricing. A success is logged with a type-specific name and gives success feedback; a failure
     * logs the message and gives error feedback. The screen is refreshed either way.
     */
    private void addItem(final ReceivingLine receivingLine, final Double availableQty, final Double onHandQty,
                         final Double cost, final Double restrictedQty) {
        final ProductPricing item = itemRepository.findPricing(receivingLine.getItemId());
        // The pack size falls back to 1.0 when pricing is missing or not positive, as in
        // addReceivingLine; a non-empty pack unit is sent as the remark.
        double packSize = item != null && item.getPackSize() > 0.0 ? item.getPackSize() : 1.0;
        String remark = null;
        if (item != null && !TextUtils.isEmpty(item.getPackUnit())) {
            remark = item.getPackUnit();
        }
        // The source id is -1L, with no reason, and the trailing flags are true, false, true.
        final AddItemResult result = getManager().addItem(receivingLine,
                availableQty,
                onHandQty,
                cost,
                restrictedQty,
                -1L,
                remark,
                packSize,
                null,
                true,
                false,
                true);
        // Serial lines are named by serial number, matrix lines by matrix code and all others by
        // item code.
        final boolean success = result.isSuccess();
        if (success) {
            final String msg;
            if (ItemType.MATRIX == receivingLine.getItemType()) {
                msg = "Item " + receivingLine.getItemName() + "(" + receivingLine.getMatrixCode() + ") added.";
            } else if (ItemType.SERIAL == receivingLine.getItemType()) {
                msg = "Item " + receivingLine.getItemName() + "(" + receivingLine.getSerialNumber() + ") added.";
            } else {
                msg = "Item " + receivingLine.getItemName() + "(" + receivingLine.getItemCode() + ") added.";
            }

            // display message on the eventlog
            logEvent(msg, true);

            refresh();

            inputLock.success();
        } else {
            // A failure without a message or error leaves errMsg null, so logEvent shows the
            // add-item prompt instead of an entry.
            String errMsg = null;
            if (result.getMessage() != null) {
                errMsg = result.getMessage();
            } else if (result.getError() != null) {
                errMsg = result.getError().toString(); // just fallback
            }

            // display message on the eventlog
            logEvent(errMsg, false);

            inputLock.error();

            // On failure the screen is refreshed after feedback, so partial changes the manager
            // kept are still shown.
            refresh();
        }
    }

    /**
     * The mode is read from visibility, not stored. Example: scanner gone and search visible gives
     * TEXT_INPUT; scanner visible and search gone gives SCANNER; both gone, or both visible, gives
     * DEFAULT.
     */
    private InputMode getInputMode() {
        if (scannerContainer.getVisibility() == View.GONE && itemSearchView.getVisibility() == View.VISIBLE) {
            return InputMode.TEXT_INPUT;
        } else if (scannerContainer.getVisibility() == View.VISIBLE && itemSearchView.getVisibility() == View.GONE) {
            return InputMode.SCANNER;
        }

        return InputMode.DEFAULT;
    }

    /**
     * Loads by id through the manager. The retry callback ignores the uid it is given and reloads
     * the same id.
     */
    private void loadAdjustment(final long id) {
        adjustmentManager.load(id,
                new AdjustmentCallback() {
                    @Override
                    public void onUidResolved(final String uid) {
                        loadAdjustment(id);
                    }
                });
    }

    /**
     * Loads by uid, passing the DT flag; unlike loadAdjustment, no retry callback is given.
     */
    private void loadAdjustmentByUid(final String inventoryActionUid) {
        adjustmentManager.loadByUid(inventoryActionUid, isDtMode);
    }

    /**
     * Forwards the adjustment to every registered fragment; called from onAdjustmentChanged.
     */
    public void notifyAdjustmentChanged(final StockAdjustment stockAdjustment) {
        for (final AdjustmentFragment listener : itemListeners) {
            listener.onAdjustmentChanged(stockAdjustment);
        }
    }

    /**
     * Fragments hear the message first, then it goes to the event log. A failure therefore also
     * triggers the input lock's error feedback through logEvent.
     */
    public void showMessage(String message, boolean success) {
        notifyMessage(message, success);

        logEvent(message, success);
    }

    /**
     * Entry point used by StockAdjustmentItemDialog deletions; the uid goes to the manager and the
     * message is passed on for display.
     */
    public void onItemActionCompleted(final String uid, final String message) {
        applyItemAction(uid, message);
    }

    @Override
    public void onItemsUpdated(List<AdjustmentInfo> items) {
        notifyItemsUpdated(items);
    }

    @Override
    public void onItemIdsChanged(List<String> items) {
        notifyItemIdsChanged(items);
    }

    /**
     * The new restricted quantity is written onto the adapter's item object and then sent through
     * updateItem, which refreshes whether or not the manager accepts it.
     */
    @Override
    public void onRestrictedQuantityChanged(StockAdjustmentItem item, double Quantity) {
        item.setRestrictedQuantity(Quantity);
        submitItem(item);
    }

    /**
     * Shows a general alert through the shared builder. The positive button is always set, even
     * with a null title, while the negative and neutral buttons appear only when their titles are
     * non-empty.
     */
    public void showAlertDialog(final boolean cancelable,
                                final String title, final String message,
                                final String positiveTitle,
                                final DialogInterface.OnClickListener positiveAction,
                                final String negativeTitle,
                                final DialogInterface.OnClickListener negativeAction,
                                final String neutralTitle,
                                final DialogInterface.OnClickListener neutralAction) {

        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(this);
        }
        // The title is reset because the builder is shared; otherwise an empty title would keep
        // the previous call's title.
        dialogBuilder.setTitle(null);
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }
        dialogBuilder.setCancelable(cancelable);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveTitle, positiveAction);
        // Both optional buttons are cleared first so one call's negative or neutral action does
        // not leak into the next dialog.
        dialogBuilder.setNegativeButton(null, null);
        if (!TextUtils.isEmpty(negativeTitle)) {
            dialogBuilder.setNegativeButton(negativeTitle, negativeAction);
        }
        dialogBuilder.setNeutralButton(null, null);
        if (!TextUtils.isEmpty(neutralTitle)) {
            dialogBuilder.setNeutralButton(neutralTitle, neutralAction);
        }
        dialogBuilder.show();
    }

    /**
     * A null or blank message is replaced by the general loading text.
     */
    public void showProgressDialog(final String message) {
        final String msg;
        final String loading = getString(R.string.general_loading);
        if (message == null || TextUtils.isEmpty(message.trim())) {
            msg = loading;
        } else {
            msg = message;
        }
        // Any open progress dialog is dismissed first so only one is ever on screen, and the field
        // always points at the newest one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogHelper.createProgressDialog(this, msg, false, false);
        // Nothing is shown while the activity is finishing, although the new dialog is still
        // stored in the field.
        if (!(isFinishing())) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Filters the adapter with the submitted text; returning false lets SearchView carry out its
     * default submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(final String s) {
        itemsAdapter.filter(s);
        return false;
    }

    /**
     * Single entry for changed lines from the adapter listeners and the item dialog; it goes
     * through updateItem.
     */
    public void submitItem(final StockAdjustmentItem data) {
        updateItem(data);
    }

    @Override
    public void onAdjustmentChanged(final StockAdjustment adjustment) {
        notifyAdjustmentChanged(adjustment);
    }

    @Override
    public void onItemsRemoved(List<AdjustmentInfo> items) {
        notifyItemsRemoved(items);
    }

    @Override
    public void onAvailableQuantityChanged(StockAdjustmentItem item, double Quantity) {
        item.setAvailableQuantity(Quantity);
        submitItem(item);
    }

    /**
     * Registers only items and summary fragments as listeners; any other fragment type is ignored.
     */
    @Override
    public void registerFragment(final String fragmentName, final Fragment fragment) {
        // There is no duplicate check, so the list holds one entry per registration call.
        if (fragment instanceof AdjustmentItemsFragment ||
                fragment instanceof AdjustmentSummaryFragment) {
            final AdjustmentFragment listener = (AdjustmentFragment) fragment;
            itemListeners.add(listener);
        }
    }

    /**
     * Adjust On hand qty
     */
    @Override
    public void onHandQuantityChanged(final StockAdjustmentItem item, final double OnHandQuantity) {
        // The item object from the adapter is changed in place before it is sent to the manager.
        item.setOnHandQuantity(OnHandQuantity);

        // In wastage mode available follows on-hand. Example: entering 5 on hand sets both on-hand
        // and available to 5 before submitting.
        if (isWastage) {
            item.setAvailableQuantity(OnHandQuantity);
        }

        submitItem(item);
    }

    /**
     * The loading hooks simply hide or show the single progress dialog kept in progressDialog.
     */
    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showLoading(final String title) {
        // display progress dialog to continue processing
        showProgressDialog(title);
    }

    @Override
    public void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Filters on every text change; returning true tells SearchView that no suggestion handling is
     * needed.
     */
    @Override
    public boolean onQueryTextChange(final String s) {
        itemsAdapter.filter(s);
        return true;
    }

    /**
     * Reports a failure from the manager or from this activity. A callback gives a Retry button
     * that passes itemUid back to the callback; without one, only a Cancel button is shown.
     */
    @Override
    public void showError(final String itemUid, final Exception cause,
                          final AdjustmentCallback callback, boolean isNegativeQty) {
        // Any progress dialog is dismissed first so the error is not hidden behind it.
        dismissProgressDialog();
        final String challengeMsg = cause != null ? cause.getMessage() : null;

        if (callback != null) {
            // For ordinary errors the alert is not cancelable and offers only Retry, so the user
            // has to retry.
            if (!isNegativeQty) {
                DialogHelper.alert(this, null,
                        challengeMsg, false,
                        getString(R.string.com_obtevia_xilnex_module_stockadjustment_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                callback.onUidResolved(itemUid);
                            }
                        }).show();
            } else {
                // For a negative-quantity error the confirm dialog offers Retry or Cancel; Cancel
                // does nothing further.
                DialogHelper.confirm(this, null,
                        challengeMsg,
                        false,
                        getString(R.string.com_obtevia_xilnex_module_stockadjustment_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                callback.onUidResolved(itemUid);
                            }
                        },
                        getString(R.string.com_obtevia_xilnex_module_stockadjustment_cancel),
                        null).show();
            }
        } else {
            // The message may be null when the cause or its message is null; the dialog is shown
            // anyway.
            DialogHelper.alert(this, null,
                    challengeMsg, false,
                    getString(R.string.com_obtevia_xilnex_module_stockadjustment_cancel),
                    null).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always asks before leaving. Leaving only calls finish; nothing is saved in this method.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.com_obtevia_xilnex_module_stockAdjustment_confirmation));
        builder.setMessage(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_leavingPage));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.general_leave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.general_cancel), null);
        builder.show();
    }

    /**
     * Dispatches every button in the layout by view id. Mode changes go through setInputMode, and
     * the visibility calls that follow set the final state.
     */
    @Override
    public void onClick(View v) {
        // Tapping the bottom summary area opens the item list dialog.
        if (R.id.vBottomView == v.getId()) {
            showItemListDialog();
        } else if (R.id.vBtnSearchItem == v.getId()) {

            // Toggles text search. In both branches the filter is cleared and resubmitted with an
            // empty query, so the list is never left filtered.
            if (itemSearchView.getVisibility() == View.VISIBLE) {
                setInputMode(InputMode.DEFAULT);
                itemSearchView.setVisibility(View.GONE);
                itemFilterView.setVisibility(View.GONE);
                itemFilterView.setQuery("", true);
            } else {
                setInputMode(InputMode.TEXT_INPUT);
                itemSearchView.setVisibility(View.VISIBLE);
                itemFilterView.setVisibility(View.GONE);
                itemFilterView.setQuery("", true);
            }
        } else if (R.id.vBtnQuickItem == v.getId()) {
            // Opens the quick-item picker full screen and pauses the scanner. The listener
            // installed in onAttachFragment resumes it when the picker returns or is cancelled.
            final QuickItemDialog quickItemDialog = QuickItemDialog.newInstance(false, true, false, false);
            quickItemDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragment);
            quickItemDialog.show(getSupportFragmentManager(), null);
            // The filter tag is passed to the dialog exactly as written.
            quickItemDialog.setFilterTag("tg.sk.at.im.lt.st,at");
            pauseScanner();
        } else if (R.id.vBtnScanBarcode == v.getId()) {
            // Toggles the scanner. Turning it on shows the camera before the permission check; a
            // refusal later switches to text input in onRequestPermissionsResult.
            if (InputMode.SCANNER == getInputMode()) {
                setInputMode(InputMode.DEFAULT);
            } else {
                // The pause before setInputMode keeps keep-screen-on and the camera state in step,
                // even if the scanner was left running.
                pauseScanner();
                setInputMode(InputMode.SCANNER);
                requestCameraPermission();
                scannerContainer.setVisibility(View.VISIBLE);
                itemFilterView.setVisibility(View.GONE);
                itemSearchView.setVisibility(View.GONE);
            }
        } else if (R.id.vBtnCloseScanner == v.getId()) {
            setInputMode(InputMode.DEFAULT);
        } else if (R.id.vBtnItemDisplayView == v.getId()) {
            toggleItemDisplay();
        } else if (R.id.vBtnSortItem == v.getId()) {
            // Each sort menu entry sets the button label and an adapter sort index. Name
            // descending is 1, code ascending 2, code descending 3, new to old 4 and old to new 5;
            // any other entry means name ascending, index 0.
            final PopupMenu popup = new PopupMenu(StockAdjustmentMainActivity.this, btnSortItem);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (R.id.vSortItemNameDescending == item.getItemId()) {
                        btnSortItem.setText(R.string.com_obtevia_xilnex_module_stockadjustment_sort_itemNameDescending);
                        itemsAdapter.sortItems(1);
                    } else if (R.id.vSortItemCodeAscending == item.getItemId()) {
                        btnSortItem.setText(R.string.com_obtevia_xilnex_module_stockadjustment_sort_itemCodeAscending);
                        itemsAdapter.sortItems(2);
                    } else if (R.id.vSortItemCodeDescending == item.getItemId()) {
                        btnSortItem.setText(R.string.com_obtevia_xilnex_module_stockadjustment_sort_itemCodeDescending);
                        itemsAdapter.sortItems(3);
                    } else if (R.id.vSortNewToOld == item.getItemId()) {
                        btnSortItem.setText(R.string.com_obtevia_xilnex_module_stockadjustment_sort_newToOld);
                        itemsAdapter.sortItems(4);
                    } else if (R.id.vSortOldToNew == item.getItemId()) {
                        btnSortItem.setText(R.string.com_obtevia_xilnex_module_stockadjustment_sort_oldToNew);
                        itemsAdapter.sortItems(5);
                    } else {
                        btnSortItem.setText(R.string.com_obtevia_xilnex_module_stockadjustment_sort_itemNameAscending);
                        itemsAdapter.sortItems(0);
                    }
                    // Returning false reports the menu click as not consumed, after the sort has
                    // already been applied.
                    return false;
                }
            });
            popup.inflate(R.menu.com_obtevia_xilnex_module_stockadjustment_sort_item_list);
            popup.setGravity(Gravity.END);
            popup.show();
        } else if (R.id.vBtnFilterItem == v.getId()) {
            // Toggles the list filter. Both branches go to DEFAULT mode, which stops the scanner,
            // and opening the filter also hides text search.
            if (itemFilterView.getVisibility() == View.VISIBLE) {
                setInputMode(InputMode.DEFAULT);
                itemFilterView.setVisibility(View.GONE);
            } else {
                setInputMode(InputMode.DEFAULT);
                itemSearchView.setVisibility(View.GONE);
                itemFilterView.setVisibility(View.VISIBLE);
            }
        } else if (R.id.vBtnFinalAction == v.getId()) {
            // Shows the final action panel; bindAdjustment decides which of its buttons are
            // visible.
            finalActionView.setVisibility(View.VISIBLE);
        } else if (R.id.vBtnHome == v.getId()) {
            finish();
        } else if (R.id.vBtnComplete == v.getId()) {
            // The confirm permission is checked for stock and wastage adjustments alike.
            if (!getSettings().hasPermission("AllowToConfirmStockadjustment")) {
                // The checks run in order: permission, then a current adjustment, then at least
                // one item. The first failure shows an alert and stops.
                DialogHelper.alert(StockAdjustmentMainActivity.this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_noPermission),
                        true, getString(R.string.general_dismiss),
                        null)
                        .show();
                return;
            }
            // This null check must stay before the item count check, which dereferences the
            // adjustment.
            if (getManager().getAdjustment() == null) {
                DialogHelper.alert(StockAdjustmentMainActivity.this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_saveStockAdjustmentWithEmptyObject),
                        true, getString(R.string.general_dismiss),
                        null)
                        .show();
                return;
            }
            if (getManager().getAdjustment().getItems().size() < 1) {
                DialogHelper.alert(StockAdjustmentMainActivity.this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_addItemToProceed),
                        true, getString(R.string.general_dismiss),
                        null)
                        .show();
                return;
            }
            // Confirmation runs only after the user agrees in this dialog.
            DialogHelper.confirm(StockAdjustmentMainActivity.this,
                    null,
                    getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_confirmThisStockAdjustment),
                    true, getString(R.string.general_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Example: an adjustment with id 42 is confirmed, while one still at
                            // id 0 is saved with isCompleted true, because it has no server id
                            // yet. Each attempt starts with a fresh random uid.
                            if (getManager().getAdjustment().getId() > 0L) {
                                confirmAdjustment(UUID.randomUUID().toString(), getSettings().getOutlet());
                            } else {
                                saveAdjustment(UUID.randomUUID().toString(), getSettings().getOutlet(), true);
                            }
                        }
                    }, getString(R.string.general_cancel),
                    null)
                    .show();
        } else if (R.id.vBtnCancel == v.getId()) {
            // Needs its own permission. When that passes, two dialogs follow: a confirmation, then
            // a remark prompt.
            if (!getSettings().hasPermission("AllowToCancelStockadjustment")) {
                showAlert(getString(R.string.com_obtevia_xilnex_module_stockadjustment_noPermission));
            } else {
                DialogHelper.confirm(StockAdjustmentMainActivity.this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_cancelThisAdjustment),
                        false, getString(R.string.com_obtevia_xilnex_module_stockadjustment_cancelAdjustment),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The remark layout is inflated fresh each time, so an earlier
                                // remark does not carry over.
                                View content = getLayoutInflater().inflate(R.layout.com_obtevia_xilnex_module_stockadjustment_dialog_cancel_adjustment, null);
                                final TextInputEditText remarkView = content.findViewById(R.id.vCancelRemark);

                                AlertDialog.Builder builder = new AlertDialog.Builder(StockAdjustmentMainActivity.this);
                                builder.setTitle(getString(R.string.com_obtevia_xilnex_module_stockadjustment_cancelAdjustment));
                                builder.setView(content);
                                builder.setMessage(R.string.com_obtevia_xilnex_module_stockadjustment_pleaseStateYourCancelRemark);
                                builder.setCancelable(false);
                                builder.setPositiveButton(getString(R.string.com_obtevia_xilnex_module_stockadjustment_proceed),
                                        null);
                                builder.setNegativeButton(getString(R.string.general_cancel),
                                        null);

                                // The Proceed button is created with a null listener and wired in
                                // onShow; without this the dialog would close even when no remark
                                // was given.
                                final AlertDialog d = builder.create();

                                // the positive button is wired here so the dialog stays open until a remark is given
                                d.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Example: a remark of spaces is refused with a
                                                // prompt, while " damaged " passes and is sent as
                                                // typed, untrimmed.
                                                if (remarkView.getText() != null
                                                        && !TextUtils.isEmpty(remarkView.getText().toString().trim())) {
                                                    cancelAdjustment(UUID.randomUUID().toString(), remarkView.getText().toString());
                                                    d.dismiss();
                                                } else {
                                                    showAlert(getString(R.string.com_obtevia_xilnex_module_stockadjustment_pleaseStateYourCancelRemark));
                                                }
                                            }
                                        });
                                    }
                                });
                                d.show();
                            }
                        }, getString(R.string.general_dismiss),
                        null)
                        .show();
            }
        } else if (R.id.vBtnCloseFinalActionView == v.getId()) {
            finalActionView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the screen in a set order. Views and listeners come first, then the scanner,
     * repositories, APIs and the manager, then the adapter that bindAdjustment needs. Last, one of
     * three launch paths loads, resumes or creates the adjustment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags default to false when the extras are absent.
        isWastage = getIntent().getBooleanExtra("is.we.me", false);
        isDtMode = getIntent().getBooleanExtra("is.dt.me", false);

        // The pan mode keeps the focused input in view when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.com_obtevia_xilnex_module_stockadjustment_activity_stock_adjustment_main);

        // Toolbar & navigation bar
        findViewById(R.id.vRoofView);

        // Status chip status
        final TabLayout tabLayout = findViewById(R.id.vTabLayout);
        statusChip = findViewById(R.id.vStatus);

        // Toolbar Menu Button
        Toolbar toolbar = findViewById(R.id.vToolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Only wastage mode changes the title; a stock adjustment keeps the layout's default
            // title.
            if (isWastage) {
                getSupportActionBar().setTitle(getString(R.string.com_obtevia_xilnex_module_stockAdjustment_activity_wastageAdjustment_title));
            }
        }

        // Search
        searchContainer = findViewById(R.id.vSearchView);
        itemSearchView = findViewById(R.id.vItemSearchView);
        itemFilterView = findViewById(R.id.vItemFilter);

        // Scan
        scannerContainer = findViewById(R.id.vScannerRootContainer);
        barcodeView = findViewById(R.id.vScannerView);
        btnCloseScanner = findViewById(R.id.vBtnCloseScanner);

        // Action buttons
        buttonsContainer = findViewById(R.id.vButtonsContainer);
        btnSearchItem = findViewById(R.id.vBtnSearchItem);
        btnQuickItem = findViewById(R.id.vBtnQuickItem);
        btnScanBarcode = findViewById(R.id.vBtnScanBarcode);
        btnItemDisplay = findViewById(R.id.vBtnItemDisplayView);
        btnSortItem = findViewById(R.id.vBtnSortItem);
        btnFilterItem = findViewById(R.id.vBtnFilterItem);

        // Items List Display
        itemsRecyclerView = findViewById(R.id.vItemsRecyclerView);
        eventLogView = findViewById(R.id.vEventLogView);

        // Item Summary
        final View bottomView = findViewById(R.id.vBottomView);
        // Item qty summary & cost summary
        final LinearLayout totalQtyOnHandView = findViewById(R.id.vTotalQtyOnHandView);
        totalQtyOnHandText = findViewById(R.id.vTotalQtyOnHand);
        totalCostOnHandView = findViewById(R.id.vTotalCostOnHandView);
        totalCostOnHandText = findViewById(R.id.vTotalCostOnHand);
        // Item adjust qty summary &  adjust cost summary
        final LinearLayout totalQtyAdjustedView = findViewById(R.id.vTotalQtyAdjustedView);
        totalQtyAdjustedText = findViewById(R.id.vTotalQtyAdjusted);
        totalCostAdjustedView = findViewById(R.id.vTotalCostAdjustedView);
        totalCostAdjustedText = findViewById(R.id.vTotalCostAdjusted);
        // Item edit & final action button and view
        btnEditSummary = findViewById(R.id.vBtnEditSummary);
        finalActionView = findViewById(R.id.vFinalActionView);
        btnFinalAction = findViewById(R.id.vBtnFinalAction);
        btnHome = findViewById(R.id.vBtnHome);
        completeView = findViewById(R.id.vBtnCompleteView);
        btnComplete = findViewById(R.id.vBtnComplete);
        cancelView = findViewById(R.id.vBtnCancelView);
        btnCancel = findViewById(R.id.vBtnCancel);
        btnCloseFinalAction = findViewById(R.id.vBtnCloseFinalActionView);

        // Add listeners
        btnSearchItem.setOnClickListener(this);
        btnQuickItem.setOnClickListener(this);
        btnScanBarcode.setOnClickListener(this);
        btnItemDisplay.setOnClickListener(this);
        btnSortItem.setOnClickListener(this);
        btnFilterItem.setOnClickListener(this);
        btnCloseScanner.setOnClickListener(this);
        btnEditSummary.setOnClickListener(this);
        btnFinalAction.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnComplete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnCloseFinalAction.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        itemFilterView.setOnQueryTextListener(this);

        // configure default visibility
        btnEditSummary.setVisibility(View.GONE);
        itemSearchView.setVisibility(View.GONE);
        itemFilterView.setVisibility(View.GONE);

        // configure line (item) search field/control
        itemSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide buttons
                buttonsContainer.setVisibility(View.GONE);
            }
        });
        itemSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // show buttons
                buttonsContainer.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Search results are limited to the current outlet and to active items, and are delivered
        // to the same visitor used by the barcode scanner.
        itemSearchView.setOutletFilter(getSettings().getOutlet());
        itemSearchView.setFilterIsActiveItem(true);
        itemSearchView.setResultCallback(searchResultCallback);
        itemSearchView.clearFocus();

        // configure barcode reader
        final Intent intent = new IntentIntegrator(StockAdjustmentMainActivity.this).createScanIntent();
        // The scan intent supplies the decoder settings, and continuous decoding then sends every
        // read to barcodeCallback.
        barcodeView.initializeFromIntent(intent);
        barcodeView.decodeContinuous(barcodeCallback);

        inputLock = new InputFeedback(StockAdjustmentMainActivity.this);

        // initialize repositories/dao from the settings provider
        realm = StockAdjustmentRealms.open(getSettings());
        // These are created from getSettings() and all of them are released in onDestroy.
        itemScanHandler = new DataManager(getSettings());
        itemRepository = new ItemRepository(getSettings());
        adjustmentRepository = new PackageItemDao(getSettings());

        // initialize API access points
        final ItemApi itemApi = new ItemApi();
        final StockAdjustmentApi stockAdjustmentApi = new StockAdjustmentApi();
        final InventoryApi inventoryApi = new InventoryApi();

        // initialize persistence manager (i.e. caching etc).
        final StockAdjustmentCache stockAdjustmentCache = new StockAdjustmentCache();
        // The notifier gets this activity as its view, so manager progress and errors come back
        // through showLoading, showError and refresh.
        final AdjustmentNotifier stockAdjustmentNotifier = new AdjustmentNotifier(this,
                stockAdjustmentApi, stockAdjustmentCache);
        // This store is created here and passed to the manager below, so both share one instance.
        pendingAdjustmentStore = new PendingAdjustmentStore(getSettings());

        // initialize our StockAdjustment Manager
        adjustmentManager = new StockAdjustmentManager(getSettings().getOutlet(),
                itemApi,
                stockAdjustmentApi,
                inventoryApi,
                pendingAdjustmentStore,
                stockAdjustmentCache,
                stockAdjustmentNotifier,
                isWastage,
                isDtMode);

        // force refresh of menu buttons and views
        invalidateOptionsMenu();

        // The manager was just constructed, so its adjustment is normally null here and the
        // adapter starts with an empty list.
        final List<StockAdjustmentItem> items;
        if (getManager().getAdjustment() == null) {
            items = new ArrayList<>();
        } else {
            items = getManager().getAdjustment().getItems();
        }
        // The cost columns depend on the AllowCostView setting; details start hidden because
        // simplifiedView is still true at this point.
        itemsAdapter = new StockAdjustmentAdapter(this, items, getSettings().isEnabled("AllowCostView"),
                !simplifiedView, isWastage);
        // Quantities are hidden in the list for wastage adjustments.
        itemsAdapter.setHideQuantities(isWastage);
        itemsAdapter.setAvailableListener(this);
        itemsAdapter.setOnHandListener(this);
        itemsAdapter.setRestrictedListener(this);
        // Every list tap opens the item dialog with the line's unit cost and pauses the scanner.
        // Both status branches open the same dialog.
        itemsAdapter.setOnItemClickListener(new StockAdjustmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final StockAdjustmentItem item) {

                // The dialog's price argument takes the line's unit cost.
                final double unitCost = item.getUnitCost();
                // getManager().getAdjustment() is dereferenced here; taps come only from rows
                // bound from a non-null adjustment.
                if (!"COMPLETED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                        && !"CANCELLED".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                        && !"CONFIRMED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                    StockAdjustmentItemDialog.newInstance(getManager().getAdjustment().getId(),
                            getManager().getAdjustment().getStatus(),
                            unitCost,
                            item.getPackUnit(),
                            getManager().isWastage(),
                            item, false, true)
                            .show(getSupportFragmentManager(), null);
                    pauseScanner();
                } else {
                    StockAdjustmentItemDialog.newInstance(getManager().getAdjustment().getId(),
                            getManager().getAdjustment().getStatus(),
                            unitCost,
                            item.getPackUnit(),
                            getManager().isWastage(),
                            item, false, true)
                            .show(getSupportFragmentManager(), null);
                    pauseScanner();
                }
            }
        });
        // Attached after the adapter is fully configured, so the first layout already has its
        // listeners.
        itemsRecyclerView.setAdapter(itemsAdapter);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemsRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The summary cost views follow the same setting as the adapter's cost columns.
        if (!getSettings().isEnabled("AllowCostView")) {
            totalCostOnHandView.setVisibility(View.GONE);
            totalCostAdjustedView.setVisibility(View.GONE);
        } else {
            totalCostOnHandView.setVisibility(View.VISIBLE);
            totalCostAdjustedView.setVisibility(View.VISIBLE);
        }

        // The id extra defaults to -1L. DT mode with a uid loads by uid; otherwise a positive id
        // loads by id; otherwise the stored previous id, if any, offers resume or new.
        final String intentReceivedId = getIntent().getStringExtra("stockAdjustmentVo.extra.uid");
        final long intentReceivedAdjustmentId = getIntent().getLongExtra("stockAdjustmentVo.extra.id", -1L);
        // In this branch the inner isDtMode check is always true, so the list toggles and the item
        // list dialog always opens.
        if (isDtMode && !TextUtils.isEmpty(intentReceivedId)) {
            // retrieve the adjustment by its uid from the intent
            loadAdjustmentByUid(intentReceivedId);

            if (isDtMode) {
                toggleItemDisplay();
                refresh();
                showItemListDialog();
            }
        } else if (intentReceivedAdjustmentId > 0L) {
            // retrieve the adjustment from intent if exists
            loadAdjustment(intentReceivedAdjustmentId);

            if (isDtMode) {
                toggleItemDisplay();
                refresh();
                showItemListDialog();
            }
        } else {
            // A stored id of 0 means there is nothing to resume, and a new adjustment starts at
            // once.
            final long aId = getSettings().getPreferences().getLong("cp.lt.wg.sk.at.id", 0L);
            // The dialog cannot be cancelled, so the user must pick continue or new before
            // anything else happens.
            if (aId != 0L) {
                final String adjustId = String.valueOf(aId);
                AlertDialog.Builder builder = new AlertDialog.Builder(StockAdjustmentMainActivity.this);
                builder.setTitle(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_continuePreviousStockAdjustment));
                builder.setMessage(getString(R.string.com_obtevia_xilnex_module_stockadjustment_stockAdjustmentId_withId, adjustId));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.general_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continuing loads the stored id and then toggles the view and
                                // refreshes the screen right away.
                                loadAdjustment(aId);

                                toggleItemDisplay();

                                refresh();

                                if (isDtMode) {
                                    showItemListDialog();
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.com_obtevia_xilnex_module_stockAdjustment_newStockAdjustment),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starting fresh clears the stored id first, so this prompt does
                                // not reappear, then creates an adjustment under the intent's uid,
                                // which may be null.
                                clearLastAdjustment();

                                startNewAdjustment(intentReceivedId);

                                toggleItemDisplay();

                                refresh();

                                if (isDtMode) {
                                    showItemListDialog();
                                }
                            }
                        });
                builder.show();
            } else {
                // With nothing to resume, the new adjustment starts under the intent's uid with
                // the same follow-up steps as the other paths.
                startNewAdjustment(intentReceivedId);

                toggleItemDisplay();

                refresh();

                if (isDtMode) {
                    showItemListDialog();
                }
            }
        }
    }

    /**
     * The quantity-editor entry starts hidden; onPrepareOptionsMenu decides which entries are
     * visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.com_obtevia_xilnex_module_stockadjustment_menu_activity_stock_adjustment_main, menu);
        menu.findItem(R.id.action_enableQtyEditor).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the manager and each resource opened in onCreate, after the superclass call, and
     * dismisses any progress dialog so it does not outlive the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adjustmentManager != null) {
            adjustmentManager.release();
        }
        realm.close();
        itemRepository.close();
        itemScanHandler.dispose();
        adjustmentRepository.close();
        pendingAdjustmentStore.close();

        // dismiss any opened progress dialog
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same leave confirmation as the back button.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        if (R.id.action_enableQtyEditor == item.getItemId()) {
            // The new checked state is saved in app preferences and copied into qtyEditorEnabled,
            // which addReceivingLine reads for the next line.
            item.setChecked(!item.isChecked());
            getSettings().getAppPreferences().edit().putBoolean("wastageAdjustment.enableQtyEditor",
                    item.isChecked()).apply();
            qtyEditorEnabled = item.isChecked();
        } else if (R.id.action_newStockAdjustment == item.getItemId()) {
            // Offered only for adjustments that are no longer NEW or SAVED; the dialog must be
            // answered.
            AlertDialog.Builder builder = new AlertDialog.Builder(StockAdjustmentMainActivity.this);
            builder.setTitle(getString(R.string.com_obtevia_xilnex_module_stockAdjustment_newStockAdjustment));
            builder.setMessage(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_startNewStockAdjustment));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.com_obtevia_xilnex_module_stockAdjustment_newStockAdjustment),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The old adjustment is forgotten and a new one is started in the
                            // current manager before the activity is rebuilt.
                            clearLastAdjustment();

                            startNewAdjustment(UUID.randomUUID().toString());

                            // Fragments from the old screen are dropped so they receive no further
                            // notifications.
                            itemListeners = new ArrayList<>();

                            // recreate runs onCreate again with the same intent, now without the
                            // id extra and with the stored id removed. Unless the DT uid path
                            // applies, the new instance starts a new adjustment in its own
                            // manager.
                            StockAdjustmentMainActivity.this.recreate();
                        }
                    });
            builder.setNegativeButton(getString(R.string.general_dismiss),
                    null);
            builder.show();
            return true;
        } else if (R.id.action_save == item.getItemId()) {
            // The save permission is checked for stock and wastage adjustments alike.
            if (!getSettings().hasPermission("AllowToSaveStockadjustment")) {
                // As with Complete, the checks run as permission, then a current adjustment, then
                // at least one item.
                DialogHelper.alert(StockAdjustmentMainActivity.this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_noPermission),
                        true, getString(R.string.general_dismiss),
                        null)
                        .show();
                return true;
            }
            if (getManager().getAdjustment() == null) {
                DialogHelper.alert(StockAdjustmentMainActivity.this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_saveStockAdjustmentWithEmptyObject),
                        true, getString(R.string.general_dismiss),
                        null)
                        .show();
                return true;
            }
            if (getManager().getAdjustment().getItems().size() < 1) {
                DialogHelper.alert(StockAdjustmentMainActivity.this,
                        null,
                        getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_addItemToProceed),
                        true, getString(R.string.general_dismiss),
                        null)
                        .show();
                return true;
            }
            DialogHelper.confirm(StockAdjustmentMainActivity.this,
                    null,
                    getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_saveThisStockAdjustment),
                    true, getString(R.string.general_save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A plain save sends isCompleted false with a fresh random uid.
                            saveAdjustment(UUID.randomUUID().toString(), getSettings().getOutlet(), false);
                        }
                    }, getString(R.string.general_cancel),
                    null)
                    .show();
            return true;
        } else if (R.id.action_delete == item.getItemId()) {
            // Removal happens only after confirmation; removeAdjustment then finishes the
            // activity.
            DialogHelper.confirm(StockAdjustmentMainActivity.this,
                    null,
                    getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_confirmRemoveThisStockAdjustment),
                    true, getString(R.string.general_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeAdjustment();
                        }
                    }, getString(R.string.general_cancel),
                    null)
                    .show();
        }
        // The quantity-editor toggle and delete have no early return, so they fall through to the
        // superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The camera is always paused when the screen leaves the foreground; onResume restarts it only
     * in scanner mode.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseScanner();
    }

    /**
     * Hides every optional entry first, then shows entries by status. Example: a SAVED stock
     * adjustment shows the quantity editor and, when enabled, Save, but not Delete or New; a
     * CONFIRMED one shows only New.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Starting from all hidden means an entry shown for the previous status never stays
        // visible after the status changes.
        menu.findItem(R.id.action_enableQtyEditor).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_newStockAdjustment).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);

        // No adjustment is open while the "continue?" dialog waits or a load is pending.
        if (getManager().getAdjustment() != null && ("NEW".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                || "SAVED".equalsIgnoreCase(getManager().getAdjustment().getStatus()))) {
            // Reading the preference here keeps qtyEditorEnabled in step with the stored choice
            // every time the menu is rebuilt, defaulting to true.
            qtyEditorEnabled = getSettings().getAppPreferences().getBoolean(
                    "wastageAdjustment.enableQtyEditor",
                    true);
            menu.findItem(R.id.action_enableQtyEditor).setChecked(qtyEditorEnabled);
            menu.findItem(R.id.action_enableQtyEditor).setVisible(true);

            // Wastage and stock adjustments read separate settings to show Save.
            if (getManager().isWastage()) {
                // Wastage Adjustment
                menu.findItem(R.id.action_save).setVisible(getSettings().isEnabled("Mobility_Show_WastageAdjustment_SaveAdjustment", true));
            } else {
                // Stock Adjustment
                menu.findItem(R.id.action_save).setVisible(getSettings().isEnabled("Mobility_Show_StockAdjustment_Save", true));
            }

            // Delete is offered only while the adjustment is NEW, never once it has been saved.
            if ("NEW".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                if (getManager().isWastage()) {
                    // Wastage Adjustment
                    menu.findItem(R.id.action_delete).setVisible(getSettings().isEnabled("Mobility_Show_WastageAdjustment_RemoveAdjustment", true));
                } else {
                    // Stock Adjustment
                    menu.findItem(R.id.action_delete).setVisible(getSettings().isEnabled("Mobility_Show_StockAdjustment_Remove", true));
                }
            }
        }

        // A null status shows nothing extra, so New appears only for a known status other than NEW
        // or SAVED.
        if (getManager().getAdjustment() != null && getManager().getAdjustment().getStatus() != null) {// View Stock Adjustment information
            if (!"NEW".equalsIgnoreCase(getManager().getAdjustment().getStatus())
                    && !"SAVED".equalsIgnoreCase(getManager().getAdjustment().getStatus())) {
                // new adjustment
                menu.findItem(R.id.action_newStockAdjustment).setVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request code resumes the camera.
        if (requestCode == 65484 && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            resumeScanner();
        } else {
            Toast.makeText(StockAdjustmentMainActivity.this,
                    getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_permissionCameraRequired),
                    Toast.LENGTH_LONG)
                    .show();
            // In every other case, including an empty result, a toast explains that the camera is
            // required and input switches to text search.
            setInputMode(InputMode.TEXT_INPUT);
        }
    }

    /**
     * Rebinds the current adjustment so edits made elsewhere show up, then resumes the camera when
     * in scanner mode.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A null adjustment, such as while the continue dialog waits, skips binding rather than
        // resetting the views.
        if (getManager().getAdjustment() != null) {
            bindAdjustment(getManager().getAdjustment());
        }

        // resumeScanner checks the mode itself, so this call is harmless outside scanner mode.
        resumeScanner();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start returns to DEFAULT, which hides a scanner left visible and pauses the camera.
        setInputMode(InputMode.DEFAULT);
    }

    /**
     * Wires listeners as fragments attach, so dialogs restored after a configuration change get
     * them as well. Only ItemListDialog, QuickItemDialog and StockAdjustmentItemDialog are
     * handled.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Clearing the item list dialog empties itemListeners, so fragments must register again
        // through registerFragment.
        if (fragment instanceof ItemListDialog) {
            ((ItemListDialog) fragment).setOnClearListener(new ItemListDialog.OnClearListener() {
                @Override
                public void onClear() {
                    // A new list is assigned rather than cleared, so any loop in progress keeps
                    // iterating the old list.
                    itemListeners = new ArrayList<>();
                }
            });
        }
        // Quick-item results are added one by one, each with its own stock check. The screen is
        // refreshed, notified and the scanner resumed once after the loop.
        if (fragment instanceof QuickItemDialog) {
            ((QuickItemDialog) fragment).setListener(new QuickItemDialog.OnItemsSelectedListener() {
                @Override
                public void cancel() {
                    // enable user interaction (ie. barcode)
                    resumeScanner();
                }

                @Override
                public void onItemsSelected(final List<ReceivingLine> receivingLines) {
                    // Each line's on-hand quantity is its picked quantity.
                    for (final ReceivingLine receivingLine : receivingLines) {
                        Double onHandQty = receivingLine.getQuantity(),
                                availableQty;
                        AddItemResult result;
                        String msg = null;
                        boolean success;

                        // check if the the user available to continue adding or
                        // updating this item
                        StockDao db = new StockDao(getSettings());
                        // The stock row is read per line and closed before adding, so each line
                        // opens its own StockDao.
                        Stock stock = db.findForItemAndOutlet(receivingLine.getItemId(),
                                getSettings().getOutlet().getId(), false);

                        // Wastage sets available to the picked quantity and skips the stock rule.
                        // A disallowed stock row produces a ready-made error result, so the
                        // manager is never called for that line.
                        if (isWastage) { // wastage adjustment
                            availableQty = receivingLine.getQuantity();
                            result = null;
                        } else if (stock != null && !stock.isAdjustmentAllowed()) {
                            final String itemName = receivingLine.getItemName();
                            final String resourceName = getString(R.string.com_obtevia_xilnex_module_stockadjustment_adjustment);
                            final String outletName = getSettings().getOutlet().getName();

                            // refuse to continue adding or updating this item
                            result = AddItemResult.error(getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_rejectActionAddItem_notAllowPerformAction, itemName, resourceName, outletName));
                            availableQty = null;
                        } else {
                            result = null;
                            availableQty = null;
                        }
                        // Closed before the manager call so no stock handle stays open across the
                        // add.
                        db.close();

                        // A null result means the line passed; it is added with pricing-based pack
                        // size and remark, the same way as in addItem.
                        if (result == null) {
                            final ProductPricing item = itemRepository.findPricing(receivingLine.getItemId());
                            double packSize = item != null && item.getPackSize() > 0.0 ? item.getPackSize() : 1.0;
                            String remark = null;
                            if (item != null && !TextUtils.isEmpty(item.getPackUnit())) {
                                remark = item.getPackUnit();
                            }
                            result = adjustmentManager.addItem(receivingLine,
                                    availableQty,
                                    onHandQty,
                                    null,
                                    null,
                                    -1L,
                                    remark,
                                    packSize,
                                    null,
                                    true,
                                    false,
                                    true);
                        }

                        // display event log message
                        if (result.isSuccess()) {
                            // Successful lines are named by matrix code for matrix items and by
                            // item code otherwise.
                            if (ItemType.MATRIX == receivingLine.getItemType()) {
                                msg = "Item " + receivingLine.getItemName() + "(" + receivingLine.getMatrixCode() + ") added.";
                            } else {
                                msg = "Item " + receivingLine.getItemName() + "(" + receivingLine.getItemCode() + ") added.";
                            }
                            success = true;
                        } else {
                            // failed to add or update item
                            if (result.getMessage() != null) {
                                msg = result.getMessage();
                            } else if (result.getError() != null) {
                                msg = result.getError().toString(); // just fallback
                            }
                            success = false;
                        }
                        // A failure with no message and no error shows nothing for that line.
                        if (msg != null) {
                            showMessage(msg, success);
                        }
                    }
                    // Runs even for an empty selection, so the screen always reflects the
                    // manager's state when the picker closes.
                    refresh();

                    // The explicit call reaches fragments even when refresh skipped it for an
                    // empty adjustment.
                    onAdjustmentChanged(getManager().getAdjustment());

                    // enable user interaction (ie. barcode)
                    resumeScanner();
                }
            });
        } else if (fragment instanceof StockAdjustmentItemDialog) {
            ((StockAdjustmentItemDialog) fragment).setListener(new StockAdjustmentItemDialog.StockAdjustmentListener() {
                // After a deletion the action uid and message go through applyItemAction, and
                // scanning resumes.
                @Override
                public void onItemDeleted(final StockAdjustmentItem item, final String message) {
                    // add or update into the compile list
                    onItemActionCompleted(item.getUid(), message);

                    // enable user interaction (ie. barcode)
                    resumeScanner();
                }

                // Re-adds a line returned by the dialog, keeping its values. Control then follows
                // the usual pattern: message, refresh, fragment notify and scanner resume.
                @Override
                public void onItemAdded(final StockAdjustmentItem item) {
                    // The anonymous source reads each field from the returned item when called, so
                    // the ReceivingLine mirrors that item.
                    final ReceivingLine receivingLine = new ReceivingLine(new ReceivingLineSource() {

                        @Override
                        public Date getBatchDate() {
                            return item.getBatchDate();
                        }

                        @Override
                        public String getBatchCode() {
                            return item.getBatchCode();
                        }

                        @Override
                        public boolean isBatch() {
                            return item.isBatch();
                        }

                        @Override
                        public ItemType getItemType() {
                            return item.getItemType();
                        }

                        @Override
                        public String getBatchNumber() {
                            return item.getBatchNumber();
                        }

                        @Override
                        public String getCategoryName() {
                            return item.getCategoryName();
                        }

                        @Override
                        public String getSerialNumber() {
                            return item.getSerialNumber();
                        }

                        @Override
                        public String getItemCode() {
                            return item.getItemCode();
                        }

                        @Override
                        public String getItemName() {
                            return item.getItemName();
                        }

                        @Override
                        public String getItemDescription() {
                            return item.getItemDescription();
                        }

                        @Override
                        public long getItemId() {
                            return item.getItemId();
                        }

                        @Override
                        public String getMatrixCode() {
                            return item.getMatrixCode();
                        }

                        @Override
                        public String getUnitOfMeasure() {
                            return item.getUnitOfMeasure();
                        }

                        @Override
                        public String getBrandName() {
                            return item.getBrandName();
                        }

                        @Override
                        public String getDepartmentName() {
                            return item.getDepartmentName();
                        }
                    },
                            null, 1.0);

                    final String message;

                    // Example: the "-1" set by addReceivingLine parses to -1L, and an empty source
                    // id also gives -1L. A non-numeric source id makes Long.valueOf throw.
                    long stockTakeItemId = !TextUtils.isEmpty(item.getSourceId()) ? Long.valueOf(item.getSourceId()).longValue() : -1L;

                    // The copy keeps the source item's quantities, cost, remark, pack size and
                    // reason.
                    final Double availableQty = item.getAvailableQuantity();
                    final Double onHandQty = item.getOnHandQuantity();
                    final Double cost = item.getCost();
                    final Double restrictedQty = item.getRestrictedQuantity();
                    final double packSize = item.getPackSize();

                    // Unlike the other add paths, this one passes the item's own cost, restricted
                    // quantity, source id, remark, pack size and reason.
                    final AddItemResult result = adjustmentManager.addItem(receivingLine,
                            availableQty,
                            onHandQty,
                            cost,
                            restrictedQty,
                            stockTakeItemId,
                            item.getRemark(),
                            packSize,
                            item.getReason(),
                            true,
                            false,
                            true);
                    // The message follows the same matrix-code or item-code naming, with the same
                    // result message and error fallback on failure.
                    final boolean success = result.isSuccess();
                    if (success) {
                        if (ItemType.MATRIX == receivingLine.getItemType()) {
                            message = "Item " + receivingLine.getItemName() + "(" + receivingLine.getMatrixCode() + ") added.";
                        } else {
                            message = "Item " + receivingLine.getItemName() + "(" + receivingLine.getItemCode() + ") added.";
                        }
                    } else {
                        String errMsg = null;
                        if (result.getMessage() != null) {
                            errMsg = result.getMessage();
                        } else if (result.getError() != null) {
                            errMsg = result.getError().toString(); // just fallback
                        }
                        message = errMsg;
                    }

                    if (message != null) {
                        showMessage(message, success);
                    }

                    refresh();

                    onAdjustmentChanged(getManager().getAdjustment());

                    // enable user interaction (ie. barcode)
                    resumeScanner();
                }

                // An edited line goes through submitItem and updateItem, after which scanning
                // resumes.
                @Override
                public void onItemUpdated(final StockAdjustmentItem item) {
                    submitItem(item);

                    // enable user interaction (ie. barcode)
                    resumeScanner();
                }

                // Cancelling the dialog only resumes scanning; no line is changed.
                @Override
                public void onCancelled() {
                    // enable user interaction (ie. barcode)
                    resumeScanner();
                }
            });
        }
    }

    /**
     * Sends a message to every registered fragment; with no fragments registered it does nothing.
     */
    public void notifyMessage(final String message, final boolean success) {
        for (final AdjustmentFragment listener : itemListeners) {
            listener.onMessage(message, success);
        }
    }

    /**
     * Rebuilds the menu, closes any progress dialog and rebinds the current adjustment. Most
     * changes in this activity end with this call.
     */
    @Override
    public void refresh() {
        invalidateOptionsMenu();

        dismissProgressDialog();

        // A null adjustment leaves the views at their defaults plus whatever list and totals they
        // already showed.
        bindAdjustment(getManager().getAdjustment());
    }

    /**
     * These two process hooks have empty bodies; process progress is shown only through
     * showLoading and hideLoading.
     */
    @Override
    public void onProcessStarted() {
    }

    @Override
    public void onProcessFinished() {
    }

    /**
     * The single manager created in onCreate; every add, update, save, confirm and cancel goes
     * through it.
     */
    public StockAdjustmentManager getManager() {
        return adjustmentManager;
    }

    /**
     * Safe to call before any progress dialog exists, because of the null check.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Describes which input control is showing. getInputMode derives the value from view
     * visibility instead of storing it.
     */
    protected enum InputMode {
        SCANNER,
        TEXT_INPUT,
        DEFAULT
    }
}
