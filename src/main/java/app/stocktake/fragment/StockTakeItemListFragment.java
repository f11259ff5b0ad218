/*
 * Runs the item list screen of a stock take inside StockTakeActivity. Items from search, barcode
 * broadcasts, the quick picker, the lookup dialog and entry sheets become ReceivingLine objects,
 * which go to the activity's StockTakeController, with each write wrapped in a transaction on
 * transactionRealm. searchResultListener routes each search result by kind: most kinds first pass
 * the empty-shelf check, then addItemByType opens the quantity editor or splits postpack and
 * recipe items into their content items. Two adapters over the same item list show the good-stock
 * and bad-stock views, and refreshUi reloads both and recomputes the totals. The stores and realm
 * opened in onViewCreated are closed in onDestroyView.
 */
package app.stocktake.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.feedback.InputFeedback;
import app.core.result.AddItemResult;
import model.Batch;
import common.core.feature.item.model.Item;
import app.core.inventory.stock.model.ItemType;
import app.core.inventory.stock.model.Variant;
import model.Product;
import model.ReceivingLine;
import model.Recipe;
import com.core.retail.module.item.RecipeUtil;
import model.Storage;
import com.core.retail.module.item.StorageLocation;
import app.inventory.cache.BatchLookup;
import app.inventory.cache.CellStore;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.PackageItem;
import app.inventory.cache.PackageItemDao;
import app.inventory.cache.AltSerialRecord;
import app.inventory.cache.SerialLookup;
import app.core.inventory.stock.model.cache.ItemSerial;
import app.inventory.cache.SerialRecordLookup;
import app.inventory.entry.ItemAddHandler;
import app.inventory.entry.ItemEntryFragment;
import app.inventory.lookup.ItemLookupDialog;
import app.stock.item.BundleItem;
import app.stock.item.DataManager;
import app.stock.item.WeightedItem;
import app.stock.item.ItemResult;
import app.stock.item.ItemResultUtil;
import app.stock.item.ItemSource;
import app.stock.item.SerialItem;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import app.stock.item.NormalItem;
import app.stock.item.PostpackItem;
import app.stock.item.PrepackItem;
import app.stock.item.RecipeItem;
import com.core.retail.module.quickitem.view.dialog.picker.ItemQuickPickerDialog;
import com.obtevia.xilnex.mobilityeraman.R;
import app.stocktake.session.MessageCallback;
import app.stocktake.session.StockTakeController;
import app.storage.model.StockTakeEntity;
import app.storage.model.StockTakeInvalidItem;
import app.storage.model.StorageItem;
import app.stocktake.view.StockTakeItemCallback;
import c.f.e.c.g.n.stocktake.ui.StockTakeAdapter;
import util.ActivityHelper;
import common.lib.util.DialogHelper;
import util.NumberFormatter;
import app.core.util.LogHelper;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.widget.EventLogView;
import com.obtevia.widget.log.EventLogEntry;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.item.widget.StockRestrictView;
import com.obtevia.xilnex.module.item.widget.StorageInputView;
import com.obtevia.xilnex.module.stocktake.internal.StockTakeRealms;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.BarcodeScannerActivity;
import com.obtevia.xilnex.module.stocktake.presentation.view.activity.StockTakeActivity;

import io.realm.Realm;

import java.math.BigDecimal;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StockTakeItemListFragment extends SessionFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener, StockTakeItemCallback, StockTakeAdapter.ItemChangeListener, StockTakeAdapter.ItemLongClickListener {
    /**
     * Used as the key when this fragment registers itself with the activity's Callbacks in
     * onAttach.
     */
    public static final String TAG = LogHelper.tag("StockTakeItemListFragment");

    /**
     * Both adapters receive the same item list in refreshUi. The constructor flag (false here,
     * true for badStockAdapter) picks which quantity each one shows, and showBadStockList puts one
     * of them on the recycler view at a time.
     */
    private StockTakeAdapter goodStockAdapter;
    private StockTakeAdapter badStockAdapter;
    private MaterialButton quickItemButton;
    private MaterialButton scanBarcodeButton;
    /**
     * Assigned in onViewCreated to the cell, remote cell or shelf input view, depending on the
     * segment scan settings. Each change is saved as the stock take's last storage.
     */
    private StorageInputView storageInputView;
    private RecyclerView itemRecyclerView;
    private LinearLayoutManager layoutManager;
    private TextView totalDifferencesText, totalPhysicalText, totalOnHandText;
    private TabLayout tabLayout;
    private LinearLayout buttonsContainer;
    private LinearLayout searchViewLayout;
    private EventLogView eventLogView;
    private Chip listTitleChip;
    private TextView differencesTitleText;
    private TextView onHandQtyTitleText;
    private LinearLayout totalDifferencesContainer, totalOnHandContainer;
    private DataManager searchHelper;

    /**
     * These three stores and transactionRealm are opened in onViewCreated and closed in
     * onDestroyView, so item handling relies on the view being alive.
     */
    private ItemRepository shelfStore;
    private CellStore cellStore;
    private PackageItemDao recipeStore;
    private Realm transactionRealm;

    /**
     * Read as a double from the globalQuantityDecimalPoint setting and cast to int each time a
     * quantity is formatted.
     */
    private double decimalPoint;

    /**
     * One-shot pass for the empty-shelf warning. It is set by the proceed button and cleared by
     * addSingleItem and addItems unless shelf control is off, so the next item without a shelf is
     * asked about again.
     */
    private boolean emptyShelfProceeded = false;
    /**
     * Cleared only by the "proceed and don't warn" button of the empty-shelf dialog. Nothing in
     * this class sets it back to true, so the warning stays off for the rest of the fragment's
     * life.
     */
    private boolean warnEmptyShelf = true;
    /**
     * Follows the shelf control menu item. When false, getSelectedStorage returns null and
     * addSingleItem leaves emptyShelfProceeded set to true, so the empty-shelf dialog never
     * appears.
     */
    private boolean useStorage = true;
    /**
     * Chooses whether updateTotals shows the bad-stock totals or the good-stock totals.
     */
    private boolean badStockShown = false;
    /**
     * Created in onViewCreated. Each add reports success or error through it, along with the event
     * log entry.
     */
    private InputFeedback inputFeedback;
    private Callbacks callbacks;
    /**
     * Builds the entry sheets used for batch-tracked items and serial items.
     */
    private final ItemAddHandler itemAddHandler = new ItemAddHandler();

    private SharedPreferences preferences;

    /**
     * Read from the theme's colorOnPositive and colorOnNegative attributes in onViewCreated.
     * showBadStockList uses them for the list title chip's text.
     */
    private int goodStockTextColor, badStockTextColor;
    /**
     * Starts false. onPrepareOptionsMenu loads it from preferences (default true) only when the
     * stock take status is 1 or 2, and the menu toggle saves it. While true, addItemByType opens
     * QuantityEditorFragment instead of adding the item directly.
     */
    private boolean qtyEditorEnabled;

    /**
     * Built fresh for every entry sheet. The shelf control menu item toggles its shelf flag, and a
     * positive restricted limit becomes its quantity limit.
     */
    private ItemEntryFragment.ShelfFilterSpec.Builder shelfFilter = new ItemEntryFragment.ShelfFilterSpec.Builder();
    private StockRestrictView restrictStockView;
    /**
     * Set in onViewCreated. The stock-take-specific value wins when it is positive. A value of 0
     * disables the limit check in the edit dialog.
     */
    private double restrictedLimit;
    /**
     * Set when the adapter reports a row over the restricted limit and cleared by the next
     * quantity change. While it is set, the quick item button shows an alert instead of opening
     * the picker.
     */
    private boolean qtyErrorPending = false;

    /**
     * Entry sheets call this before they submit. Returning false blocks the submit. Example:
     * storage null, no pass and warnings on opens the empty-shelf dialog, whose proceed buttons
     * call the sheet's resubmit.
     */
    private ItemEntryFragment.StorageCallback storageCallback = new ItemEntryFragment.StorageCallback() {
        @Override
        public boolean validateStorage(ItemEntryFragment sheet, Item item, Storage storage) {
            if (!emptyShelfProceeded && storage == null && warnEmptyShelf) {
                confirmEmptyShelf(null, sheet);
                return false;
            } else {
                // Copies the sheet's chosen storage into the screen's storage input, so later adds
                // default to it.
                if (storage != null) storageInputView.setStorage(storage);
                return true;
            }
        }
    };

    /**
     * Accepts a batch in two ways. A serial number with an empty key must be a known serial of the
     * item. Otherwise, a key plus a number must match an alternate serial record, whose serial
     * must equal the batch serial after trimming. A null batch, or a batch without a key that
     * fails the first check, gets "serial number required". The lookups are opened on every call
     * and closed before each return.
     */
    private ItemEntryFragment.SerialValidator serialCallback = new ItemEntryFragment.SerialValidator() {
        @Override
        public boolean validateSerial(ItemEntryFragment sheet, Item item, Batch batch) {
            SerialRecordLookup serialLookup = new SerialRecordLookup(getConfig());

            if (batch != null) {
                if (batch.getSerialNumber() != null && TextUtils.isEmpty(batch.getSerialKey())
                        && serialLookup.find(batch.getSerialNumber(), item.getItemId()) != null) {
                    serialLookup.close();
                    return true;
                }
                // Reached also when the first check's lookup found nothing but a key is present. A
                // failed match here reports item not found, not a missing serial.
                if (batch.getSerialKey() != null && batch.getSerialNumber() != null) {
                    SerialLookup serialResultLookup = new SerialLookup(getConfig());
                    AltSerialRecord entry = serialResultLookup.find(batch.getSerialKey(), batch.getSerialNumber());
                    if (entry != null) {
                        ItemSerial s = serialLookup.find(entry.getSerialNumber(), item.getItemId());
                        // Both sides are trimmed, so surrounding spaces in either serial do not
                        // cause a mismatch.
                        if (s != null && s.getSerialNumber().trim().equals(batch.getSerialNumber().trim())) {
                            serialResultLookup.close();
                            serialLookup.close();
                            return true;
                        }
                    }
                    sheet.showError(getString(R.string.com_obtevia_xilnex_module_stockTake_itemNotFound));
                    serialResultLookup.close();
                    serialLookup.close();
                    return false;
                }
            }
            // Reached with a null batch, or with a batch whose serial key is null and which was
            // not accepted above.
            serialLookup.close();
            sheet.showError(getString(R.string.com_obtevia_xilnex_module_stockTake_serialNumberRequired));
            return false;
        }
    };

    /**
     * Rejects a recipe without batch info. Otherwise it requires a stored batch for this item,
     * batch code, expiry and the configured outlet. requireNonNull throws if the code or expiry is
     * null at this point.
     */
    private ItemEntryFragment.BatchValidator batchCallback = new ItemEntryFragment.BatchValidator() {
        @Override
        public boolean validateBatch(ItemEntryFragment sheet, Item item, Recipe recipe) {
            boolean valid = true;
            if (!RecipeUtil.hasBatchInfo(recipe)) {
                sheet.showError(getString(R.string.com_obtevia_xilnex_module_stockTake_batchInfoRequired));
                valid = false;
            } else {
                BatchLookup batchResultDao = new BatchLookup(getConfig());
                if (batchResultDao.findBatch(item.getItemId(), Objects.requireNonNull(recipe.getBatchCode()), Objects.requireNonNull(recipe.getExpiry()), getConfig().getOutlet().getId()) == null) {
                    batchResultDao.close();
                    sheet.showError(getString(R.string.com_obtevia_xilnex_module_stockTake_itemNotFound));
                    return false;
                }
                batchResultDao.close();
            }
            return valid;
        }
    };


    /**
     * Receives every search result and dispatches it by item kind. The local broadcast receiver
     * and the empty-shelf dialog's replay also feed into it. Each new line starts at quantity 1.0.
     */
    private ItemSource.ItemVisitor searchResultListener = new ItemSource.ItemVisitor() {
        @Override
        public void visitBundle(BundleItem item) {
            // Bundles skip the empty-shelf check and go straight to addItemByType.
            addItemByType(new ReceivingLine(item, null, null, null, getSelectedStorage(), 1.0));
        }

        @Override
        public void visitMessage(String keyword) {
            // A miss is logged in red, and a non-empty keyword is also recorded as an invalid
            // stock take item with quantity 1.
            showEventLog(getString(R.string.com_obtevia_xilnex_module_stockTake_itemNotFound_withKeyword, keyword), false);
            if (!TextUtils.isEmpty(keyword)) {
                addKeywordEntry(keyword);
            }
        }

        @Override
        public void visitMatrix(MatrixItem item) {
            if (!emptyShelfProceeded && storageInputView.getStorage() == null && warnEmptyShelf) {
                confirmEmptyShelf(item, null);
                return;
            }
            // Matrix parents open the lookup dialog for choosing variants. The chosen lines come
            // back through onItemsSelected into addItems.
            final ItemLookupDialog picker = ItemLookupDialog.newInstance(item.getLabel(), item.getItemId(), null);
            picker.show(getChildFragmentManager(), null);
        }

        @Override
        public void visitMatrixVariant(MatrixVariantItem item) {
            if (!emptyShelfProceeded && storageInputView.getStorage() == null && warnEmptyShelf) {
                confirmEmptyShelf(item, null);
                return;
            }
            addItemByType(new ReceivingLine(item, null, item, null, getSelectedStorage(), 1.0));
        }

        @Override
        public void visitNormal(NormalItem item) {
            // Batch-tracked items go to an entry sheet before the empty-shelf check, because the
            // sheet's storageCallback runs that check at submit. The item is passed as the recipe
            // only when it is a Recipe instance.
            if (item.isBatchTracked()) {
                itemAddHandler.createEntryFragment(shelfFilter.build(), new ReceivingLine(
                        item, null, null, item instanceof Recipe ? (Recipe) item : null, getSelectedStorage(), 1.0
                )).show(getChildFragmentManager(), null);
                return;
            }
            if (!emptyShelfProceeded && storageInputView.getStorage() == null && warnEmptyShelf) {
                confirmEmptyShelf(item, null);
                return;
            }

            addItemByType(new ReceivingLine(item, null, null, null, getSelectedStorage(), 1.0));
        }

        @Override
        public void visitPostpack(PostpackItem item) {
            if (!emptyShelfProceeded && storageInputView.getStorage() == null && warnEmptyShelf) {
                confirmEmptyShelf(item, null);
                return;
            }
            addItemByType(new ReceivingLine(item, null, null, null, getSelectedStorage(), 1.0));
        }

        @Override
        public void visitPrepack(PrepackItem item) {
            if (!emptyShelfProceeded && storageInputView.getStorage() == null && warnEmptyShelf) {
                confirmEmptyShelf(item, null);
                return;
            }
            addItemByType(new ReceivingLine(item, null, null, null, getSelectedStorage(), 1.0));
        }

        @Override
        public void visitRecipe(RecipeItem recipeItem) {
            if (!emptyShelfProceeded && storageInputView.getStorage() == null && warnEmptyShelf) {
                confirmEmptyShelf(recipeItem, null);
                return;
            }
            addItemByType(new ReceivingLine(recipeItem, null, null, null, getSelectedStorage(), 1.0));
        }

        @Override
        public void visitSerial(SerialItem item) {
            // Serial items always go through an entry sheet, with the item as the batch and no
            // storage. The sheet's validators then check the serial and the shelf.
            itemAddHandler.createEntryFragment(shelfFilter.build(), new ReceivingLine(item, item, null, null, null, 1.0)).show(getChildFragmentManager(), null);
        }

        @Override
        public void visitOther(ItemResult result) {
            // Unclassified results skip both the empty-shelf check and the quantity editor, and
            // are added directly.
            addSingleItem(new ReceivingLine(result, null, null, null, getSelectedStorage(), 1.0),
                    restrictStockView.isRestrictStock());
        }

        @Override
        public void visitWeighted(WeightedItem item) {
            if (!emptyShelfProceeded && storageInputView.getStorage() == null && warnEmptyShelf) {
                confirmEmptyShelf(item, null);
                return;
            }
            addItemByType(new ReceivingLine(item, null, null, null, getSelectedStorage(), 1.0));
        }
    };

    /**
     * Example: with the editor off, a POSTPACK line goes to addPostpackItem, a RECIPE line to
     * addRecipeItems, and any other type to addSingleItem. With the editor on, every type first
     * goes through QuantityEditorFragment, whose onApply routes it the same way.
     */
    private void addItemByType(ReceivingLine rl) {
        if (qtyEditorEnabled) {
            QuantityEditorFragment cein = QuantityEditorFragment.newInstance(rl, restrictStockView.isRestrictStock(), restrictedLimit);
            cein.show(getChildFragmentManager(), null);
        } else if (ItemType.POSTPACK == rl.getItemType()) {
            addPostpackItem(rl, restrictStockView.isRestrictStock());
        } else if (ItemType.RECIPE == rl.getItemType()) {
            addRecipeItems(rl, restrictStockView.isRestrictStock());
        } else {
            addSingleItem(rl, restrictStockView.isRestrictStock());
        }
    }

    private void addPostpackItem(ReceivingLine postpackReceivingLine, boolean enforceLimit) {
        // A postpack maps to a single content item. The added quantity is the line quantity times
        // the package quantity: 2 packs of 12 become 24 of the content item, kept on the postpack
        // line's storage.
        PackageItem postpackItem = recipeStore.findByPackageId(postpackReceivingLine.getItemId());
        if (postpackItem == null) {
            showMessage(String.format("Sub item for postpack item '%s' not found.", postpackReceivingLine.getItemName()), false);
        } else {
            // The content item found is passed as batch, variant or recipe only when it is an
            // instance of that type.
            ItemResult subItem = searchHelper.findItem(postpackItem.getContentItemId());
            // BigDecimal does the multiplication before converting back to double, which avoids
            // binary rounding in the product itself.
            BigDecimal quantity = BigDecimal.valueOf(postpackReceivingLine.getQuantity()).multiply(BigDecimal.valueOf(postpackItem.getQuantity()));
            ReceivingLine subReceivingLine = new ReceivingLine(
                    subItem, subItem instanceof Batch ? (Batch) subItem : null, subItem instanceof Variant ? (Variant) subItem : null,
                    subItem instanceof Recipe ? (Recipe) subItem : null, postpackReceivingLine.getStorage(), quantity.doubleValue()
            );
            addSingleItem(subReceivingLine, enforceLimit);
        }
    }

    /**
     * Adds all components of a recipe in one transaction. A single failure cancels the whole
     * transaction, logs the recipe name and code with the failure message, and returns without a
     * refresh. Example: 3 recipes with components of 0.5 and 2 add 1.5 and 6.
     */
    private void addRecipeItems(ReceivingLine recipeReceivingLine, boolean enforceLimit) {
        List<PackageItem> subItems = recipeStore
                .listByPackageId(recipeReceivingLine.getItemId());
        if (subItems != null && subItems.size() >= 1) {
            // Success messages wait in this list until after the commit, so nothing is logged as
            // added when a later component cancels the batch.
            List<String> messages = new ArrayList<>();
            transactionRealm.beginTransaction();
            for (PackageItem subItem : subItems) {
                ItemResult subItemResult = searchHelper.findItem(subItem.getContentItemId());
                BigDecimal quantity = BigDecimal.valueOf(recipeReceivingLine.getQuantity()).multiply(BigDecimal.valueOf(subItem.getQuantity()));
                ReceivingLine subReceivingLine = new ReceivingLine(
                        subItemResult, subItemResult instanceof Batch ? (Batch) subItemResult : null, subItemResult instanceof Variant ? (Variant) subItemResult : null,
                        subItemResult instanceof Recipe ? (Recipe) subItemResult : null, recipeReceivingLine.getStorage(), quantity.doubleValue());
                AddItemResult itemResult = getStockTakeController().addItem(subReceivingLine, enforceLimit);
                if (!itemResult.isSuccess()) {
                    transactionRealm.cancelTransaction();
                    showEventLog(getString(R.string.com_obtevia_xilnex_module_stockTake_failedToAddRecipeItem, recipeReceivingLine.getItemName(), recipeReceivingLine.getItemCode()) + itemResult.getMessage(), false);
                    inputFeedback.showError();
                    return;
                }
                String subItemCode = subReceivingLine.getItemCode();
                // The logged code depends on the line: matrix lines show the matrix code, serial
                // lines the serial number, and all others the item code.
                if (ItemType.MATRIX == subReceivingLine.getItemType()) {
                    subItemCode = subReceivingLine.getMatrixCode();
                } else if (ItemType.SERIAL == subReceivingLine.getItemType()) {
                    subItemCode = subReceivingLine.getSerialNumber();
                }
                messages.add(getString(R.string.com_obtevia_xilnex_module_stockTake_itemAddedMsg, subReceivingLine.getItemName(), subItemCode));
            }
            transactionRealm.commitTransaction();
            for (String message : messages) {
                showEventLog(message, true);
            }
            inputFeedback.showSuccess();
            refreshUi();
            // Like addItems, and unlike addSingleItem, this also calls ActivityHelper.update on
            // the host activity after a success.
            ActivityHelper.update(requireActivity());
        } else {
            // An empty or null component list ends here, with an untranslated message and no
            // transaction.
            showMessage(String.format("Sub item(s) for recipe item '%s' not found", recipeReceivingLine.getItemName()), false);
        }
    }

    /**
     * The empty-shelf pass is consumed first, so it carries over to the next item only while
     * shelf control is off.
     */
    private void addSingleItem(ReceivingLine rl, boolean enforceLimit) {
        emptyShelfProceeded = !useStorage;
        // Each single add gets its own transaction. A commit keeps the write, and a cancel on
        // failure drops any partial changes made by addItem.
        transactionRealm.beginTransaction();
        AddItemResult itemResult = getStockTakeController().addItem(rl, enforceLimit);
        if (itemResult.isSuccess()) {
            transactionRealm.commitTransaction();
            String message;
            // The added message uses the matrix code for matrix lines, the serial number for
            // serial lines and the item code for others.
            if (ItemType.MATRIX == rl.getItemType()) {
                message = "Item " + rl.getItemName() + " (" + rl.getMatrixCode() + ") added.";
            } else if (ItemType.SERIAL == rl.getItemType()) {
                message = "Item " + rl.getItemName() + " (" + rl.getSerialNumber() + ") added.";
            } else {
                message = "Item " + rl.getItemName() + " (" + rl.getItemCode() + ") added.";
            }
            inputFeedback.showSuccess();
            showEventLog(message, true);
            refreshUi();
        } else {
            // Prefers the result's message, then the error's string form. If both are null,
            // showEventLog gets null and shows the "add item to continue" prompt instead of an
            // error entry.
            String message = null;
            if (itemResult.getMessage() != null) {
                message = itemResult.getMessage();
            } else if (itemResult.getError() != null) {
                message = itemResult.getError().toString();
            }
            transactionRealm.cancelTransaction();
            inputFeedback.showError();
            showEventLog(message, false);
            refreshUi();
        }
    }

    /**
     * Each line has its own transaction, so some lines can succeed while others fail, unlike
     * addRecipeItems. Every line is rebuilt with the storage input's current storage, read
     * directly rather than through getSelectedStorage.
     */
    private void addItems(List<ReceivingLine> receivingLines, boolean enforceLimit) {
        emptyShelfProceeded = !useStorage;
        List<String> messages = new ArrayList<>();
        List<String> failedMessages = new ArrayList<>();
        for (ReceivingLine rl : receivingLines) {
            transactionRealm.beginTransaction();
            AddItemResult itemResult = getStockTakeController().addItem(
                    new ReceivingLine(rl, storageInputView.getStorage(), rl.getQuantity()), enforceLimit);
            if (!itemResult.isSuccess()) {
                transactionRealm.cancelTransaction();
                failedMessages.add(itemResult.getMessage());
                continue;
            }

            String message;
            String itemCode = rl.getItemCode();
            if (ItemType.MATRIX == rl.getItemType()) {
                itemCode = rl.getMatrixCode();
            } else if (ItemType.SERIAL == rl.getItemType()) {
                itemCode = rl.getSerialNumber();
            }
            // The resource is fetched as a plain pattern and filled with the item name and the
            // chosen code.
            message = String.format(getString(R.string.com_obtevia_xilnex_module_stockTake_itemAddedMsg), rl.getItemName(), itemCode);
            messages.add(message);
            transactionRealm.commitTransaction();
        }

        // All success messages are logged before any failure messages, whatever order the lines
        // came in. Error feedback is shown if at least one line failed.
        if (messages.size() > 0) {
            for (String message : messages) {
                showMessage(message, true);
            }
        }

        if (failedMessages.size() > 0) {
            for (String message : failedMessages) {
                showMessage(message, false);
            }
            inputFeedback.showError();
        } else {
            inputFeedback.showSuccess();
        }
        refreshUi();
        ActivityHelper.update(requireActivity());
    }

    /**
     * Sets the physical quantity of every non-null item to 0.0 in one transaction, then refreshes.
     * Restrict quantities are left unchanged. Each entry is cast to StorageItem.
     */
    private void assignZeroQuantities() {
        transactionRealm.beginTransaction();
        if (getStockTakeController().getStockTake().getItems().size() > 0) {
            for (int i = 0; i < getStockTakeController().getStockTake().getItems().size(); i++) {
                if (getStockTakeController().getStockTake().getItems().get(i) == null) {
                    continue;
                }
                ((StorageItem) getStockTakeController().getStockTake().getItems().get(i)).setQuantity(0.0);
            }
        }
        transactionRealm.commitTransaction();
        this.refreshUi();

    }


    private StockTakeController getStockTakeController() {
        // onAttach only accepts a StockTakeActivity, so this cast holds while the fragment is
        // attached.
        return ((StockTakeActivity) getActivity()).getStockTakeController();
    }

    private Storage getSelectedStorage() {
        // Returns null when shelf control is off, so new lines carry no storage.
        if (useStorage) return storageInputView.getStorage();
        else return null;
    }

    private void openBarcodeScanner() {
        // The integrator is built on the activity, so the scan result goes back through the
        // activity, not this fragment. The custom scanner activity runs with a locked orientation
        // and no beep.
        IntentIntegrator options = new IntentIntegrator(requireActivity());
        options.setCaptureActivity(BarcodeScannerActivity.class);
        options.setOrientationLocked(true);
        options.setBeepEnabled(false);
        options.initiateScan();

    }


    public static StockTakeItemListFragment newInstance() {
        // No arguments are stored. All configuration comes from getConfig and the host activity.
        StockTakeItemListFragment fragment = new StockTakeItemListFragment();

        return fragment;
    }

    // Records a scanned keyword that matched no item.
    private void addKeywordEntry(String keyword) {
        // The invalid item records the keyword, quantity 1.0, and the current storage's code or
        // null.
        transactionRealm.beginTransaction();
        getStockTakeController().getStockTake().getInvalidItems().add(new StockTakeInvalidItem(keyword, 1.0,
                storageInputView.getStorage() != null ? storageInputView.getStorage().getCode() : null
        ));
        transactionRealm.commitTransaction();
    }

    private void showEventLog(String text, boolean success) {
        // Null or blank text replaces the log with the "add item to continue" prompt. Other text
        // is added as a timestamped entry, in the default color on success and red on failure.
        if (text == null || TextUtils.isEmpty(text.trim())) {
            eventLogView.setText(getString(R.string.com_obtevia_xilnex_module_stockTake_addItemToContinue));
        } else {
            if (success) {
                eventLogView.addEntry(new EventLogEntry(new Date(), text), true);
            } else {
                eventLogView.addEntry(new EventLogEntry(new Date(), Color.RED, text), true);
            }
        }
    }

    // Asks whether to continue without a shelf; the item or the entry sheet is resubmitted on proceed.
    private void confirmEmptyShelf(final ItemResult item, final ItemEntryFragment fragment) {
        // The dialog has three buttons. Proceed grants a one-time pass and replays the item or
        // resubmits the sheet. Cancel drops the pass. Proceed-and-don't-warn turns the warning off
        // for good and replays the same way.
        DialogHelper.choose(requireContext(),
                getString(R.string.com_obtevia_xilnex_module_stockTake_emptyShelfWarning_title),
                getString(R.string.com_obtevia_xilnex_module_stockTake_emptyShelfWarning_message),
                false,
                getString(R.string.com_obtevia_xilnex_module_stockTake_emptyShelfWarning_proceed),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emptyShelfProceeded = true;
                        // The replayed item goes through the visitor again, and this time the pass
                        // lets it through the empty-shelf check.
                        if (item != null) ItemResultUtil.dispatchItem(item, searchResultListener);
                        if (fragment != null) {
                            fragment.resubmit();
                        }
                    }
                },
                getString(R.string.com_obtevia_xilnex_module_stockTake_general_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        emptyShelfProceeded = false;
                    }
                },
                getString(R.string.com_obtevia_xilnex_module_stockTake_emptyShelfWarning_proceedAndDontWarn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        warnEmptyShelf = false;
                        // The pass stays false because warnEmptyShelf being false already lets
                        // every later check through.
                        emptyShelfProceeded = false;
                        if (item != null) ItemResultUtil.dispatchItem(item, searchResultListener);
                        if (fragment != null) {
                            fragment.resubmit();
                        }
                    }
                }).show();

    }

    @Override
    public void onItemLongClicked(final StorageItem item, final boolean isBadStock) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.com_obtevia_xilnex_module_stocktake_dialog_stock_take_item_edit, null);
        final QuantitySelectorView quantitySelectorView = dialogLayout.findViewById(R.id.vQuantitySelector);
        if (isBadStock) {
            quantitySelectorView.setCurrentValue(item.getRestrictQuantity() != null ? item.getRestrictQuantity() : 0);
        } else {
            quantitySelectorView.setCurrentValue(item.getQuantity() != null ? item.getQuantity() : 0);
        }
        final StorageInputView shelfInputView = dialogLayout.findViewById(R.id.vShelfInputView);
        shelfInputView.setStorage(item.getStorageName() == null ? null : new StorageLocation(-1L, item.getStorageName(), item.getStorageName()));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
        dialogBuilder.setTitle(getString(R.string.com_obtevia_xilnex_module_stockTake_editStockTakeItem));
        dialogBuilder.setView(dialogLayout);
        dialogBuilder.setPositiveButton(R.string.com_obtevia_xilnex_module_stockTake_general_apply, null);
        dialogBuilder.setNegativeButton(R.string.com_obtevia_xilnex_module_stockTake_general_cancel, null);
        dialogBuilder.setNeutralButton(R.string.com_obtevia_xilnex_module_stockTake_general_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                transactionRealm.beginTransaction();
                item.deleteFromRealm();
                transactionRealm.commitTransaction();
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshUi();
            }
        });
        final AlertDialog editDialog = dialogBuilder.show();
        // The positive listener is attached after show, through getButton. This replaces the
        // builder's default, which would close the dialog even when the value is rejected.
        editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only applies when a limit is set. Example: limit 10 and value 12 shows the alert
                // and keeps the dialog open. Value 8 is saved. The same limit applies to
                // good-stock and bad-stock rows.
                if (restrictedLimit > 0.0 && quantitySelectorView.getCurrentValue() > restrictedLimit) {
                    DialogHelper.alert(
                            requireContext(), null,
                            getString(R.string.com_obtevia_xilnex_module_stockTake_qtyExceedLimit, NumberFormatter.format(restrictedLimit, (int) decimalPoint)),
                            true, getString(R.string.general_dismiss), null).show();
                } else {
                    transactionRealm.beginTransaction();
                    if (isBadStock) {
                        item.setRestrictQuantity(quantitySelectorView.getCurrentValue());
                    } else {
                        item.setQuantity(quantitySelectorView.getCurrentValue());
                    }
                    // The storage name is replaced only when a storage with a non-empty code is
                    // chosen. Clearing the shelf field keeps the old name.
                    if (shelfInputView.getStorage() != null && !TextUtils.isEmpty(shelfInputView.getStorage().getCode())) {
                        item.setStorageName(shelfInputView.getStorage().getCode());
                    }
                    transactionRealm.commitTransaction();
                    editDialog.dismiss();
                }
            }
        });
    }

    private void showBadStockList(boolean enable) {
        // Swaps the recycler's adapter and sets the title chip's text, background and text color
        // to match. The flag set here decides which totals updateTotals shows next.
        if (enable) {
            itemRecyclerView.setAdapter(badStockAdapter);
            badStockShown = true;
            listTitleChip.setText(getString(R.string.com_obtevia_xilnex_module_stockTake_badStock));
            listTitleChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_item_color_stockRestriction_badStock);
            listTitleChip.setTextColor(badStockTextColor);
        } else {
            itemRecyclerView.setAdapter(goodStockAdapter);
            badStockShown = false;
            listTitleChip.setText(getString(R.string.com_obtevia_xilnex_module_stockTake_goodStock));
            listTitleChip.setChipBackgroundColorResource(R.color.com_obtevia_xilnex_module_item_color_stockRestriction_goodStock);
            listTitleChip.setTextColor(goodStockTextColor);
        }
    }

    // A stock take without an id is still editable, so input views and list listeners are enabled.
    private void updateTotals(StockTakeEntity stockTake) {
        if (this.getStockTakeController().getStockTake().getId() <= 0L) {
            tabLayout.setVisibility(View.GONE);
            searchViewLayout.setVisibility(View.VISIBLE);
            quickItemButton.setOnClickListener(this);
            restrictStockView.setOnClickListener(this);

            scanBarcodeButton.setOnClickListener(this);

            goodStockAdapter.setLongClickListener(this);
            goodStockAdapter.setChangeListener(this);

            badStockAdapter.setLongClickListener(this);
            badStockAdapter.setChangeListener(this);
        } else {
            // A stored stock take shows the good/bad tabs instead of the search bar, and removes
            // the adapter listeners so its rows cannot be edited or long-clicked.
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addOnTabSelectedListener(this);
            searchViewLayout.setVisibility(View.GONE);
            goodStockAdapter.setLongClickListener(null);
            goodStockAdapter.setChangeListener(null);

            badStockAdapter.setLongClickListener(null);
            badStockAdapter.setChangeListener(null);
        }

        // Each total uses the bad-stock or the good-stock figure depending on badStockShown,
        // formatted to the configured number of decimals.
        totalDifferencesText.setText(NumberFormatter.format(badStockShown ? getStockTakeController().getStockTake().getBadTotalDifferences() : getStockTakeController().getStockTake().getTotalDifferences(), (int) decimalPoint));
        totalOnHandText.setText(NumberFormatter.format(badStockShown ? getStockTakeController().getStockTake().getBadTotalOnHand() : getStockTakeController().getStockTake().getTotalOnHand(), (int) decimalPoint));
        totalPhysicalText.setText(NumberFormatter.format(badStockShown ? getStockTakeController().getStockTake().getBadTotalPhysical() : getStockTakeController().getStockTake().getTotalPhysical(), (int) decimalPoint));
        // Without this permission, the differences and on-hand titles and totals are hidden.
        // Nothing in this class shows them again.
        boolean usePermission = getConfig().hasPermission("AllowToViewOnhandquantityInStocktake");
        if (!usePermission) {
            differencesTitleText.setVisibility(View.GONE);
            onHandQtyTitleText.setVisibility(View.GONE);
            totalDifferencesContainer.setVisibility(View.GONE);
            totalOnHandContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStockTakeChanged(StockTakeEntity stockTake) {
        refreshUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each option flips its own checked state first and then acts on the new state.
        if (item.getItemId() == R.id.action_useTextInput) {
            item.setChecked(!item.isChecked());
            if (item.isChecked()) {
                scanBarcodeButton.setVisibility(View.GONE);
            } else {
                scanBarcodeButton.setVisibility(View.VISIBLE);
            }
            return true;
        } else if (item.getItemId() == R.id.action_stockRestriction) {
            item.setChecked(!item.isChecked());
            // Hiding the restriction toggle also switches it off, so later adds do not keep
            // enforcing the limit.
            restrictStockView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
            if (!item.isChecked()) {
                restrictStockView.setRestrictStock(false);
            }
            return true;
        } else if (item.getItemId() == R.id.action_shelfControl) {
            item.setChecked(!item.isChecked());
            storageInputView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
            if (item.isChecked()) {
                shelfFilter.setShelfEnabled(true);
                emptyShelfProceeded = false;
                useStorage = true;
            } else {
                shelfFilter.setShelfEnabled(false);
                // Turning shelf control off grants a standing pass. addSingleItem and addItems
                // then keep it set, because useStorage is false.
                emptyShelfProceeded = true;
                useStorage = false;
            }
            return true;
        } else if (item.getItemId() == R.id.action_itemListAccess) {
            item.setChecked(!item.isChecked());
            quickItemButton.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
            return true;
        } else if (item.getItemId() == R.id.action_enableQtyEditor) {
            item.setChecked(!item.isChecked());
            // The editor choice is saved under the same key that onPrepareOptionsMenu reads.
            getConfig().getPreferences().edit().putBoolean("stockTake.enableQtyEditor", item.isChecked()).apply();
            qtyEditorEnabled = item.isChecked();
            return true;
        } else if (R.id.action_autoAssignZeroQty == item.getItemId()) {
            assignZeroQuantities();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adapter listeners are removed while paused. onResume calls refreshUi, whose updateTotals
        // attaches them again for an editable stock take.
        goodStockAdapter.setLongClickListener(null);
        goodStockAdapter.setChangeListener(null);

        badStockAdapter.setLongClickListener(null);
        badStockAdapter.setChangeListener(null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only status 1 or 2 shows menu group vGroup1 and reloads the quantity editor setting. For
        // other statuses, qtyEditorEnabled keeps its current value.
        if (getStockTakeController().getStockTake().getStatus() == 1 ||
                2 == getStockTakeController().getStockTake().getStatus()) {
            qtyEditorEnabled = getConfig().getPreferences().getBoolean("stockTake.enableQtyEditor", true);
            menu.setGroupVisible(R.id.vGroup1, true);
            menu.findItem(R.id.action_enableQtyEditor).setChecked(qtyEditorEnabled);
        }
    }

    /**
     * Public entry point to the event log, used by addItems and addPostpackItem.
     */
    public void showMessage(String message, boolean successful) {
        showEventLog(message, successful);
    }

    @Override
    public void onResume() {
        // Refreshing on every resume reloads both lists and re-applies the editability rules after
        // a pause.
        super.onResume();
        refreshUi();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. The realm, stores and adapters must all exist before onResume's
        // refreshUi runs, and storageInputView must be chosen before its listener is attached.
        super.onViewCreated(view, savedInstanceState);
        ItemSearchView searchView = view.findViewById(R.id.vItemSearchView);
        quickItemButton = view.findViewById(R.id.vBtnQuickItem);
        restrictStockView = view.findViewById(R.id.vBtnRestrictStock);
        scanBarcodeButton = view.findViewById(R.id.vBtnScanBarcode);
        itemRecyclerView = view.findViewById(R.id.vRecyclerView);
        totalDifferencesText = view.findViewById(R.id.vTotalDifferencesQty);
        totalOnHandText = view.findViewById(R.id.vTotalOnHand);
        totalPhysicalText = view.findViewById(R.id.vTotalPhysical);
        tabLayout = view.findViewById(R.id.vTabLayout);
        buttonsContainer = view.findViewById(R.id.vButtonsContainer);
        searchViewLayout = view.findViewById(R.id.vSearchViewLayout);
        eventLogView = view.findViewById(R.id.vEventLogView);
        listTitleChip = view.findViewById(R.id.vListTitle);
        differencesTitleText = view.findViewById(R.id.vDifferencesTitle);
        onHandQtyTitleText = view.findViewById(R.id.vOnHandQtyTitle);
        totalDifferencesContainer = view.findViewById(R.id.vTotalDifferencesContainer);
        totalOnHandContainer = view.findViewById(R.id.vTotalOnHandContainer);

        setHasOptionsMenu(true);

        TypedValue typedValue = new TypedValue();
        // Reads the two on-color attributes from the current theme, falling back to the given dark
        // and light colors when an attribute is missing.
        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorOnPositive, R.attr.colorOnNegative});
        goodStockTextColor = a.getColor(0, ContextCompat.getColor(getContext(), R.color.black_alpha87));
        badStockTextColor = a.getColor(1, ContextCompat.getColor(getContext(), R.color.white_alpha87));
        a.recycle();


        preferences = getConfig().getPreferences();
        transactionRealm = StockTakeRealms.open(getConfig());

        // Pick the storage input matching the segment scan settings and hide the others.
        if (getConfig().getPreferences().getBoolean(getString(R.string.setting_stockTake_segmentScan_useCell), false)) {
            if (preferences.getBoolean(getString(R.string.setting_stockTake_segmentScan_localCellValidation), false)) {
                storageInputView = view.findViewById(R.id.vCellInputView);
                view.findViewById(R.id.vShelfInputView).setVisibility(View.GONE);
                view.findViewById(R.id.vRemoteCellInputView).setVisibility(View.GONE);
            } else {
                storageInputView = view.findViewById(R.id.vRemoteCellInputView);
                view.findViewById(R.id.vCellInputView).setVisibility(View.GONE);
                view.findViewById(R.id.vShelfInputView).setVisibility(View.GONE);
            }
        } else {
            storageInputView = view.findViewById(R.id.vShelfInputView);
            view.findViewById(R.id.vCellInputView).setVisibility(View.GONE);
            view.findViewById(R.id.vRemoteCellInputView).setVisibility(View.GONE);
        }

        // Example: general limit 5 and stock-take limit 8 gives 8. Stock-take limit 0 keeps 5.
        // Both at 0 leaves no limit and no quantity limit on the shelf filter.
        decimalPoint = getConfig().getSetting("globalQuantityDecimalPoint", 0.0);
        this.restrictedLimit = getConfig().getSetting("inventoryRestrictedValue", 0.0);
        double restrictedLimit_stockTake = getConfig().getSetting("inventoryRestrictedValue_StockTake", 0.0);
        if (restrictedLimit_stockTake > 0.0) {
            restrictedLimit = restrictedLimit_stockTake;
        }
        if (restrictedLimit > 0.0) {
            shelfFilter.setQuantityLimit(restrictedLimit);
        }

        searchView.setOutletFilter(getConfig().getOutlet());
        searchView.setFilterIsActiveItem(true);
        searchView.setResultCallback(searchResultListener);
        // Whether postpack items appear in search is controlled by a setting that defaults to
        // true.
        searchView.setEnablePostpackItem(getConfig().getSetting("enablePostpackInLokup", Boolean.TRUE));
        searchView.clearFocus();

        searchHelper = new DataManager(getConfig());
        searchHelper.setOutlet(getConfig().getOutlet());
        inputFeedback = new InputFeedback(requireActivity());

        // The action buttons hide while the search field is expanded and come back on close.
        // Returning false lets the default close behavior run.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonsContainer.setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                buttonsContainer.setVisibility(View.VISIBLE);
                return false;
            }
        });

        shelfStore = new ItemRepository(getConfig());
        cellStore = new CellStore(getConfig());
        recipeStore = new PackageItemDao(getConfig());

        goodStockAdapter = new StockTakeAdapter(shelfStore, cellStore, false);
        badStockAdapter = new StockTakeAdapter(shelfStore, cellStore, true);
        // Only the bad-stock adapter gets a change listener here. updateTotals sets or clears the
        // listeners of both adapters on every refresh.
        badStockAdapter.setChangeListener(this);

        storageInputView.setOnChangeListener(new StorageInputView.OnChangeListener() {
            @Override
            public void onChanged(Storage storage) {
                // Every storage change is written to the stock take's last storage in its own
                // transaction.
                transactionRealm.beginTransaction();
                getStockTakeController().getStockTake().setLastStorage(storage);
                transactionRealm.commitTransaction();
            }
        });

        // showBadStockList(false) right below replaces this adapter with the good-stock one and
        // styles the title chip.
        itemRecyclerView.setAdapter(restrictStockView.isRestrictStock() ? badStockAdapter : goodStockAdapter);
        layoutManager = new LinearLayoutManager(getContext());
        itemRecyclerView.setLayoutManager(layoutManager);
        itemRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        showBadStockList(false);
        // A null text puts the "add item to continue" prompt into the empty log.
        showEventLog(null, false);
    }

    @Override
    public void onQuantityChanged(StorageItem item, Double difference, boolean restrict) {
        // The incoming value is written as the restrict quantity or the physical quantity,
        // depending on the flag. Only the totals are refreshed, not the adapters.
        transactionRealm.beginTransaction();
        if (restrict) item.setRestrictQuantity(difference);
        else item.setQuantity(difference);
        transactionRealm.commitTransaction();

        updateTotals(getStockTakeController().getStockTake());

        qtyErrorPending = false;
    }

    @Override
    public void onItemRestrictionExceeded(final View itemView, final int position) {
        // Scrolls the row to 20 pixels from the top, then requests focus on its physical quantity
        // field in a posted task so the request runs after the scroll. The alert shows the
        // formatted limit.
        qtyErrorPending = true;
        layoutManager.scrollToPositionWithOffset(position, 20);
        itemView.post(new Runnable() {
            @Override
            public void run() {
                itemView.findViewById(R.id.vPhysicalQty).requestFocus();
            }
        });

        DialogHelper.alert(requireContext(), null,
                getString(R.string.com_obtevia_xilnex_module_stockTake_qtyExceedLimit, NumberFormatter.format(restrictedLimit, (int) decimalPoint)),
                true, getString(R.string.general_dismiss), null).show();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab 0 shows good stock, and any other tab shows bad stock.
        if (tab.getPosition() == 0) {
            showBadStockList(false);
        } else {
            showBadStockList(true);
        }
        refreshUi();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }



    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejecting any other host here is what makes the StockTakeActivity casts in this class
        // hold. A host that does not implement Callbacks only gets a printed stack trace.
        if (!(context instanceof StockTakeActivity)) {
            throw new IllegalStateException("base activity is not StockTakeActivity");
        }

        // Search events from this local broadcast are handled by stockEventReceiver, which is
        // unregistered in onDetach.
        IntentFilter filter = new IntentFilter("bt.an.re.rt.sn.be");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(stockEventReceiver, filter);
        try {
            callbacks = (Callbacks) context;
            callbacks.register(TAG, this);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachFragment(final Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof ItemQuickPickerDialog) {
            ItemQuickPickerDialog picker = (ItemQuickPickerDialog) childFragment;
            picker.setListener(new ItemQuickPickerDialog.Listener() {
                @Override
                public void onItemsAdded(List<ReceivingLine> receivingLines) {
                    // Each picked line is rebuilt with the current storage and added separately,
                    // with its own transaction, feedback and log entry.
                    for (ReceivingLine rl : receivingLines) {
                        ReceivingLine receivingLine = new ReceivingLine(rl, storageInputView.getStorage(), rl.getQuantity());
                        addSingleItem(receivingLine, restrictStockView.isRestrictStock());
                    }
                }

                @Override
                public void cancel() {

                }
            });
        }

        if (childFragment instanceof ItemEntryFragment) {
            ItemEntryFragment cein = (ItemEntryFragment) childFragment;
            cein.setSerialValidator(serialCallback);
            cein.setBatchValidator(batchCallback);
            cein.setStorageCallback(storageCallback);
            cein.setItemValidator(new ItemEntryFragment.ItemValidator() {
                @Override
                public boolean validateItem(ItemEntryFragment sheet, Item item, Product product, Batch batch, Recipe recipe, Storage storage, double quantity) {
                    if (item.getStockType() == ItemType.SERIAL) {
                        if (!serialCallback.validateSerial(sheet, item, batch)) {
                            return false;
                        }
                    }
                    if (!storageCallback.validateStorage(sheet, item, storage)) return false;
                    if (!item.isBatchTracked()) return true;
                    else if (!batchCallback.validateBatch(sheet, item, recipe)) return false;
                    return true;
                }
            });
            cein.setSubmitListener(new ItemEntryFragment.ItemSubmitListener() {
                @Override
                public void onSubmit(ReceivingLine entry, Bundle itemAddContext) {
                    // Submitted sheet entries go straight to addSingleItem, with no quantity
                    // editor and no postpack or recipe splitting.
                    addSingleItem(entry, restrictStockView.isRestrictStock());
                }
            });

        }

        if (childFragment instanceof ItemLookupDialog) {
            ItemLookupDialog entryListSheet = (ItemLookupDialog) childFragment;
            entryListSheet.setCallback(new ItemLookupDialog.LookupCallback() {
                @Override
                public void onItemsSelected(List<ReceivingLine> receivingLines, String supplierId) {
                    // Lookup selections go to addItems. The supplier id is not used here.
                    addItems(receivingLines, restrictStockView.isRestrictStock());
                }

                @Override
                public void onCancelled() {
                }
            });
        }

        if (childFragment instanceof QuantityEditorFragment) {
            QuantityEditorFragment cein = (QuantityEditorFragment) childFragment;
            cein.setListener(new QuantityEditorFragment.QuantityEditorListener() {
                @Override
                public void onApply(ReceivingLine rl, boolean enforceLimit, final Double rowQty) {
                    // Routes the edited line the same way as addItemByType without the editor,
                    // using the enforce flag chosen in the editor.
                    if (ItemType.POSTPACK == rl.getItemType()) {
                        addPostpackItem(rl, enforceLimit);
                    } else if (ItemType.RECIPE == rl.getItemType()) {
                        addRecipeItems(rl, enforceLimit);
                    } else {
                        addSingleItem(rl, enforceLimit);
                    }
                }

                @Override
                public void onCancelled() {

                }


            });

        }
    }

    @Override
    public void onClick(View v) {
        // Barcode opens the scanner. Quick item is blocked while a quantity error is pending, and
        // otherwise opens the picker full screen with the restricted limit. The restrict toggle
        // switches the list to bad stock when restriction is on.
        if (v.getId() == R.id.vBtnScanBarcode) {
            openBarcodeScanner();
        } else if (v.getId() == R.id.vBtnQuickItem) {
            if (qtyErrorPending) {
                DialogHelper.alert(requireContext(), null,
                        getString(R.string.com_obtevia_xilnex_module_stockTake_pleaseFixQtyError),
                        true,
                        getString(R.string.general_dismiss),
                        null).show();
            } else {
                ItemQuickPickerDialog sheet = ItemQuickPickerDialog.newInstance(false, true, false, false, restrictedLimit);
                sheet.setStyle(0, R.style.FullScreenDialogFragment);
                sheet.show(getChildFragmentManager(), "tg.sk.te.im.lt.st.at");
            }
        } else if (v.getId() == R.id.vBtnRestrictStock) {
            showBadStockList(restrictStockView.isRestrictStock());
        }
    }

    /**
     * Item codes and barcode requests from the session are passed on to the host activity.
     */
    @Override
    public void onItemCodeSubmitted(String code) {
        ((StockTakeActivity) getActivity()).submitItemCode(code);
    }

    @Override
    public void onBarcodeRequested() {
        ((StockTakeActivity) getActivity()).startBarcodeScan();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_obtevia_xilnex_module_stocktake_fragment_stock_take_item_list, container, false);
    }

    @Override
    public void refreshUi() {
        // Both adapters get the same item list, and updateTotals then recomputes the totals and
        // sets which rows can be edited.
        goodStockAdapter.updateItems(getStockTakeController().getStockTake().getItems());
        badStockAdapter.updateItems(getStockTakeController().getStockTake().getItems());
        updateTotals(getStockTakeController().getStockTake());
    }

    @Override
    public void onDestroyView() {
        // Each store, the realm and the search helper are released before super. onViewCreated
        // opens new ones when the view is created again.
        shelfStore.close();
        cellStore.close();
        recipeStore.close();
        transactionRealm.close();
        searchHelper.dispose();
        super.onDestroyView();
    }

    @Override
    public void onStatusChanged(String title, boolean successful) {
        showEventLog(title, successful);
    }

    /**
     * The remaining session callbacks have empty bodies, so this fragment ignores those events.
     */
    @Override
    public void onMessage(String title, String message, MessageCallback callback, boolean cancelable) {

    }

    @Override
    public void onStockTakeLoaded(StockTakeEntity stockTake) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onError(String message) {

    }

    /**
     * Handles the local broadcast registered in onAttach. It checks the action, reads the event id
     * extra, and fetches the matching items into searchResultListener with a temporary DataManager
     * that is disposed right after.
     */
    private BroadcastReceiver stockEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && "bt.an.re.rt.sn.be".equals(intent.getAction())) {
                String eventId = intent.getStringExtra("bt.an.re.rt.sn.be.rt");
                DataManager lookup = new DataManager(getConfig());
                lookup.fetchItems(requireContext(), eventId, searchResultListener);
                lookup.dispose();
            }
        }

    };

    @Override
    public void onDetach() {
        // Unregisters the receiver before the fragment leaves its context, matching the
        // registration in onAttach.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(stockEventReceiver);
        super.onDetach();
    }
}
