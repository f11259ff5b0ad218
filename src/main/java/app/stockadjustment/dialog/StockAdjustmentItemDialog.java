/*
 * Shows a form dialog for adding, editing or deleting one stock adjustment line, and hands the
 * result to a StockAdjustmentListener. newInstance packs the line as JSON together with the
 * document status, the wastage and edit flags, a preset unit cost and a UOM name. onAttach opens
 * the repositories, onCreate unpacks the arguments, and onCreateDialog builds the views, may
 * replace a postpack line with its content item, loads the UOM options and calls bindItem to fill
 * and lock the form. The positive button runs the serial, batch and quantity checks, and
 * collectItem then copies the form back into the shared stockAdjustmentItem before onItemAdded or
 * onItemUpdated is called. A document whose status is CONFIRMED, CANCELLED or COMPLETED gets a
 * read-only form with only a dismiss button, and onDetach closes the repositories that onAttach
 * opened.
 */
package app.stockadjustment.dialog;

import com.obtevia.xilnex.mobilityeraman.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.inventory.stock.model.ItemType;
import app.core.inventory.stock.model.cache.ItemSerial;
import app.inventory.cache.AltSerialRecord;
import app.inventory.cache.BarcodeItem;
import app.inventory.cache.BarcodeRepository;
import app.inventory.cache.BatchLookup;
import app.inventory.cache.BatchRecord;
import app.inventory.cache.CellEntry;
import app.inventory.cache.CellStore;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.PackageItem;
import app.inventory.cache.PackageItemDao;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.SerialLookup;
import app.inventory.cache.SerialRecordLookup;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.stockadjustment.model.CostInfo;
import app.stockadjustment.model.StockAdjustmentItem;
import util.ActivityHelper;
import util.DateUtils;
import common.lib.util.DialogHelper;
import util.NumberFormatter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.widget.SmartTextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Acts as its own click listener for the batch expiry, adjust type, matrix filter and UOM views,
 * and as the item-click listener for the UOM dropdown, so onClick and onItemClick dispatch on the
 * view id or on the selected adapter entry.
 */
public class StockAdjustmentItemDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back; a
     * key changed in one place and not the other makes onCreate read nothing for it.
     */
    protected static final String ARG_STOCK_ADJUSTMENT_ID = "stockAdjustmentVo.extra.id";
    protected static final String ARG_STOCK_ADJUSTMENT_STATUS = "stockAdjustmentVo.extra.status";
    protected static final String ARG_STOCK_ADJUSTMENT_ITEM = "stockAdjustmentItemVo.extra";
    protected static final String ARG_IS_WASTAGE = "arg.is.we.me";
    protected static final String ARG_IS_MATRIX_GROUP = "ars.is.mx.gp.im";
    protected static final String ARG_IS_EDIT = "ars.is.an.et";
    protected static final String ARG_UNIT_COST = "ars.ps.ct";
    protected static final String ARG_UOM_NAME = "ars.ps.um";

    /**
     * Taken from the host context in onAttach when it implements the interface, or set later
     * through setListener. It is cleared in onDetach, so every callback path checks it for null
     * first.
     */
    private StockAdjustmentListener listener;
    /**
     * Repositories opened in onAttach with the current settings and closed in onDetach; the dialog
     * must not touch them outside that window.
     */
    private BatchLookup batchRepository;
    private ItemRepository itemRepository;
    /**
     * Supplies the per-outlet sale price and cost that bindItem prefers over the item pricing
     * record.
     */
    private CellStore costRepository;
    private BarcodeRepository barcodeRepository;
    private StockDao stockRepository;
    private PackageItemDao uomRepository;
    private Settings settings;

    /**
     * Package items that passed the enabled and in-stock filter in loadUomOptions. It stays null
     * until loadUomOptions runs, and the UOM click handlers use that null to decide whether to
     * load or only reopen the dropdown.
     */
    private List<PackageItem> uomItems;
    private TextInputLayout uomSelectionLayout;
    private AutoCompleteTextView uomSelectionField;
    private TextView uomInfoText;

    private Chip stockTypeChip;
    private TextInputLayout itemNameLayout;
    private SmartTextInputEditText itemNameField;

    private TextInputLayout itemCodeLayout;
    private SmartTextInputEditText itemCodeField;

    private View salesPriceView;
    private TextInputLayout salesPriceLayout;
    private SmartTextInputEditText salesPriceField;

    private TextInputLayout currentOnHandLayout;
    private SmartTextInputEditText currentOnHandField;

    private View costView;
    private TextInputLayout costLayout;
    private SmartTextInputEditText costField;
    private TextView totalCostText;

    private View uomSelectionView;

    private View batchInfoView;
    private TextInputLayout batchNoLayout;
    private SmartTextInputEditText batchNoField;
    private MaterialButton batchExpiryButton;
    private View batchExpiryView;
    private TextInputLayout batchExpiryLayout;
    private SmartTextInputEditText batchExpiryField;

    private View serialInfoView;
    private TextInputLayout serialNoLayout;
    private SmartTextInputEditText serialNoField;
    private TextInputLayout altSerialNoLayout;
    private SmartTextInputEditText altSerialNoField;

    private View matrixInfoView;
    private TextInputLayout matrixBarcodeLayout;
    private SmartTextInputEditText matrixBarcodeField;
    private TextInputLayout matrixXLayout;
    private SmartTextInputEditText matrixXField;
    private TextInputLayout matrixYLayout;
    private SmartTextInputEditText matrixYField;

    private TextInputLayout itemRemarkLayout;
    private SmartTextInputEditText itemRemarkField;

    private TextView selectedAdjustTypeText;
    private MaterialButton adjustTypeButton;
    /**
     * Created once and reused by showAdjustTypeDialog; its result comes back through the listener
     * attached in onAttachFragment.
     */
    private AdjustTypeDialog adjustTypeDialog = null;

    private View qtyAvailableInfoView;
    private QuantitySelectorView qtyAdjustAvailable;
    private TextView qtyActualAvailableText;

    private View qtyOnHandInfoView;
    private QuantitySelectorView qtyAdjustOnHand;
    private TextView qtyActualOnHandText;

    private View qtyRestrictedInfoView;
    private QuantitySelectorView qtyAdjustRestricted;
    private TextView qtyActualRestrictedText;

    private View matrixGroupInfoView;
    private ImageView matrixFilterButton;

    /**
     * The line being edited. It is decoded in onCreate, may be replaced in onCreateDialog for
     * postpack items, and is then mutated in place by collectItem and updateQuantityLabels, so
     * every read sees the latest form values.
     */
    private StockAdjustmentItem stockAdjustmentItem;
    /**
     * UOM name to preselect in the dropdown. It comes from the arguments and is overwritten with
     * the package description when a postpack line is replaced.
     */
    private String presetUomName = null;
    /**
     * Chosen package item, or null for the base unit. Its getPrice value serves as the UOM factor
     * in every factor calculation in this class.
     */
    private PackageItem selectedUom = null;
    /**
     * Pricing record of the item in stockAdjustmentItem, loaded after any postpack replacement so
     * that it matches the item the form shows; it is null if the repository has no record.
     */
    private ProductPricing currentItem;

    /**
     * Alpha levels for the adjust type button in its enabled and locked states.
     */
    private float enabledAlpha = 1.0f;
    private float disabledAlpha = .3f;

    /**
     * Time of the last accepted click, used by onClick to drop repeated taps.
     */
    private long lastClickTime = 0;
    /**
     * Expiry date held apart from the expiry text field. bindItem seeds it, the date picker
     * replaces it, and collectItem and the batch lookups read it.
     */
    private Date expiryDate;

    /**
     * Copied from the allowUomFunction setting in onCreateDialog; it gates the postpack
     * replacement and leaves the UOM dropdown disabled when off.
     */
    private boolean allowUomFunction;

    /**
     * True when the line records wastage. It hides the available and restricted quantity rows,
     * makes the on-hand quantity the total adjustment and makes "Wastage" the default adjust type.
     */
    private boolean isWastage;
    private boolean showMatrixGroup;
    private boolean editMode;

    /**
     * Decimal places from settings, kept as doubles and cast to int at each use. They are read in
     * onCreateDialog before bindItem, which formats with them.
     */
    double quantityDecimalPoint;
    double priceDecimalPoint;
    /**
     * Document status from the arguments; CONFIRMED, CANCELLED and COMPLETED, compared
     * case-insensitively, lock the form.
     */
    private String status;
    /**
     * Unit cost passed to newInstance. Only a value above zero overrides the cost that bindItem
     * looks up.
     */
    private double unitCost = 0;

    /**
     * Builds the dialog with its arguments. The line is serialized to JSON with Gson because a
     * Bundle only carries simple values, and onCreate decodes it with the same library; price is
     * stored under the unit cost key.
     */
    public static StockAdjustmentItemDialog newInstance(long caId, String status, double price, String uomName, boolean isWastage, StockAdjustmentItem caItem, boolean isMatrixGroup, boolean isAnEdit) {
        StockAdjustmentItemDialog dialog = new StockAdjustmentItemDialog();
        Bundle args = new Bundle();
        Gson mapper = new Gson();
        String jsonItem = mapper.toJson(caItem);
        args.putLong(StockAdjustmentItemDialog.ARG_STOCK_ADJUSTMENT_ID, caId);
        args.putString(StockAdjustmentItemDialog.ARG_STOCK_ADJUSTMENT_STATUS, status);
        args.putString(StockAdjustmentItemDialog.ARG_STOCK_ADJUSTMENT_ITEM, jsonItem);
        args.putBoolean(StockAdjustmentItemDialog.ARG_IS_WASTAGE, isWastage);
        args.putBoolean(StockAdjustmentItemDialog.ARG_IS_MATRIX_GROUP, isMatrixGroup);
        args.putBoolean(StockAdjustmentItemDialog.ARG_IS_EDIT, isAnEdit);
        args.putDouble(StockAdjustmentItemDialog.ARG_UNIT_COST, price);
        args.putString(StockAdjustmentItemDialog.ARG_UOM_NAME, uomName);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Fills the form from the line and sets what is visible and editable. It reads the settings,
     * the repositories and currentItem, so it has to run after onAttach and after currentItem is
     * loaded in onCreateDialog. It ends by refreshing the quantity labels, which read the matrix
     * barcode and batch fields filled here.
     */
    private void bindItem(final StockAdjustmentItem item) {
        // A null result is allowed; the price and cost steps below then fall back to the pricing
        // record.
        CellEntry cell = costRepository.findByItemAndOutlet(item.getItemId(), settings.getOutlet().getId());
        qtyAvailableInfoView.setVisibility(View.VISIBLE);
        qtyOnHandInfoView.setVisibility(View.VISIBLE);
        qtyRestrictedInfoView.setVisibility(View.VISIBLE);

        // Wastage works on on-hand stock only, so the available and restricted quantity rows are
        // hidden.
        if (isWastage) {
            qtyAvailableInfoView.setVisibility(View.GONE);
            qtyRestrictedInfoView.setVisibility(View.GONE);
        }

        // The descriptive fields are always read-only; only the cost, UOM, batch, serial, remark
        // and quantity inputs can stay editable.
        itemNameLayout.setEnabled(false);
        itemNameField.setEnabled(false);
        itemCodeLayout.setEnabled(false);
        itemCodeField.setEnabled(false);
        salesPriceLayout.setEnabled(false);
        salesPriceField.setEnabled(false);
        currentOnHandLayout.setEnabled(false);
        currentOnHandField.setEnabled(false);
        batchExpiryLayout.setEnabled(false);
        batchExpiryField.setEnabled(false);
        matrixBarcodeLayout.setEnabled(false);
        matrixBarcodeField.setEnabled(false);
        matrixXLayout.setEnabled(false);
        matrixXField.setEnabled(false);
        matrixYLayout.setEnabled(false);
        matrixYField.setEnabled(false);

        // The AllowCostView setting shows or hides the cost and sales price sections together.
        if (settings.isEnabled("AllowCostView")) {
            costView.setVisibility(View.VISIBLE);
            salesPriceView.setVisibility(View.VISIBLE);
        } else {
            costView.setVisibility(View.GONE);
            salesPriceView.setVisibility(View.GONE);
        }

        // The batch section starts hidden and disabled, and is opened only for batch-tracked
        // items, so a reused view never keeps stale batch state.
        batchInfoView.setVisibility(View.GONE);
        batchNoLayout.setEnabled(false);
        batchNoField.setEnabled(false);
        batchExpiryButton.setVisibility(View.GONE);
        if (item.isBatchTracked()) {
            batchInfoView.setVisibility(View.VISIBLE);
            batchNoLayout.setEnabled(true);
            batchNoField.setEnabled(true);
            batchExpiryButton.setVisibility(View.VISIBLE);
            // expiryDate must be seeded here because collectItem and the batch lookups read the
            // field, not the formatted text.
            expiryDate = item.getExpiryDate();
            batchNoField.setText(item.getBatchNo());
            batchExpiryField.setText(item.getExpiryDate() != null ? DateUtils.formatDate(item.getExpiryDate()) : null);
        }

        // The serial fields are cleared first so that a non-serial item never shows serial text.
        serialInfoView.setVisibility(View.GONE);
        serialNoLayout.setEnabled(false);
        serialNoField.setEnabled(false);
        altSerialNoLayout.setEnabled(false);
        altSerialNoField.setEnabled(false);
        serialNoField.setText(null);
        altSerialNoField.setText(null);
        // A serial item identifies one unit, so each quantity selector is capped at 1.
        if (ItemType.SERIAL == item.getItemType()) {
            serialInfoView.setVisibility(View.VISIBLE);
            serialNoLayout.setEnabled(true);
            serialNoField.setEnabled(true);
            altSerialNoLayout.setEnabled(true);
            altSerialNoField.setEnabled(true);
            serialNoField.setText(item.getSerialNo());
            altSerialNoField.setText(item.getAltSerialNo());

            // With a maximum of 1 on all three selectors, any value above 1 cannot be set for a
            // serial item.
            qtyAdjustAvailable.setMaxValue(1);
            qtyAdjustOnHand.setMaxValue(1);
            qtyAdjustRestricted.setMaxValue(1);

            if (!settings.isEnabled("AllowCostView")) {
                listener.onItemAdded(item);
                this.dismiss();
            }
        }

        // The matrix group section is shown only when showMatrixGroup is set; it then hides the
        // per-quantity rows and collects one zero-quantity entry for each variant of the matrix
        // item.
        matrixInfoView.setVisibility(View.GONE);
        matrixGroupInfoView.setVisibility(View.GONE);
        if (showMatrixGroup) {
            qtyAvailableInfoView.setVisibility(View.GONE);
            qtyOnHandInfoView.setVisibility(View.GONE);
            qtyRestrictedInfoView.setVisibility(View.GONE);
            matrixInfoView.setVisibility(View.GONE);

            matrixGroupInfoView.setVisibility(View.VISIBLE);

            long itemId = item.getItemId();
            if (itemId > 0) {
                DataManager dataCreator = new DataManager(Objects.requireNonNull(SettingsProvider.getInstance().getSettings()));
                dataCreator.setOutlet(SettingsProvider.getInstance().getSettings().getOutlet());
                ItemResult prdItem = dataCreator.findItem(itemId);
                if (prdItem != null) {
                    if (ItemType.MATRIX == prdItem.getStockType() && prdItem instanceof MatrixItem) {
                        List<MatrixItemInfo> matrixInfoItems = new ArrayList<>();
                        MatrixItem matrixItem = (MatrixItem) prdItem;
                        if (matrixItem.getVariants().size() > 0) {
                            for (MatrixVariantItem mItem : matrixItem.getVariants()) {
                                if (mItem != null) {
                                    MatrixItemInfo.Builder infoBuilder = new MatrixItemInfo.Builder();
                                    infoBuilder.setBarcode(mItem.getBarcode());
                                    infoBuilder.setMatrixX(mItem.getVariantCode());
                                    infoBuilder.setMatrixY(mItem.getVariantName());
                                    infoBuilder.setQty(0);
                                    infoBuilder.setActualQty(0);
                                    infoBuilder.setItemId(mItem.getItemId());
                                    matrixInfoItems.add(infoBuilder.build());
                                }
                            }
                        }

                    }
                }
            }
        }

        // The matrix barcode, X and Y values are shown only for a matrix line that carries a
        // barcode; updateQuantityLabels later reads the barcode from this field.
        if (ItemType.MATRIX == item.getItemType() && !TextUtils.isEmpty(item.getMatrixBarcode())) {
            matrixInfoView.setVisibility(View.VISIBLE);
            matrixBarcodeField.setText(item.getMatrixBarcode());
            matrixXField.setText(item.getMatrixX());
            matrixYField.setText(item.getMatrixY());
        }

        // Recipe items hide the cost section even when AllowCostView is on.
        if (ItemType.RECIPE == item.getItemType()) {
            costView.setVisibility(View.GONE);
        }

        // The adjust type button is re-enabled first, so only the locked-status branch below
        // leaves it disabled.
        adjustTypeButton.setEnabled(true);
        adjustTypeButton.setAlpha(enabledAlpha);
        // In a locked document every input is disabled, the expiry picker button is hidden and the
        // quantity selectors ignore touch and their plus and minus buttons.
        if (    "CONFIRMED".equalsIgnoreCase(status) ||
                "CANCELLED".equalsIgnoreCase(status) ||
                "COMPLETED".equalsIgnoreCase(status)) {
            itemNameLayout.setEnabled(false);
            itemNameField.setEnabled(false);
            itemCodeLayout.setEnabled(false);
            itemCodeField.setEnabled(false);
            salesPriceLayout.setEnabled(false);
            salesPriceField.setEnabled(false);
            currentOnHandLayout.setEnabled(false);
            currentOnHandField.setEnabled(false);
            costLayout.setEnabled(false);
            costField.setEnabled(false);
            uomSelectionLayout.setEnabled(false);
            uomSelectionField.setEnabled(false);
            batchNoLayout.setEnabled(false);
            batchNoField.setEnabled(false);
            batchExpiryLayout.setEnabled(false);
            batchExpiryField.setEnabled(false);
            batchExpiryButton.setVisibility(View.GONE);
            serialNoLayout.setEnabled(false);
            serialNoField.setEnabled(false);
            altSerialNoLayout.setEnabled(false);
            altSerialNoField.setEnabled(false);
            matrixBarcodeLayout.setEnabled(false);
            matrixBarcodeField.setEnabled(false);
            matrixXLayout.setEnabled(false);
            matrixXField.setEnabled(false);
            matrixYLayout.setEnabled(false);
            matrixYField.setEnabled(false);
            itemRemarkLayout.setEnabled(false);
            itemRemarkField.setEnabled(false);
            adjustTypeButton.setEnabled(false);
            adjustTypeButton.setAlpha(disabledAlpha);

            qtyAdjustAvailable.setTouchEditable(false);
            qtyAdjustAvailable.getIncrementButton().setClickable(false);
            qtyAdjustAvailable.getDecrementButton().setClickable(false);

            qtyAdjustOnHand.setTouchEditable(false);
            qtyAdjustOnHand.getIncrementButton().setClickable(false);
            qtyAdjustOnHand.getDecrementButton().setClickable(false);

            qtyAdjustRestricted.setTouchEditable(false);
            qtyAdjustRestricted.getIncrementButton().setClickable(false);
            qtyAdjustRestricted.getDecrementButton().setClickable(false);
        }

        // Label for the item type chip; a type without a branch here leaves the chip empty.
        String itemType = "";
        if (ItemType.NORMAL == item.getItemType()) itemType = "Normal Item";
        if (ItemType.MATRIX == item.getItemType()) itemType = "Matrix Item";
        if (ItemType.SERIAL == item.getItemType()) itemType = "Serial Item";
        if (ItemType.BUNDLE == item.getItemType()) itemType = "Bundle Item";
        if (ItemType.POSTPACK == item.getItemType()) itemType = "Postpack Item";
        if (ItemType.PREPACK == item.getItemType()) itemType = "Prepack Item";
        if (ItemType.SERVICE == item.getItemType()) itemType = "Service Item";
        if (ItemType.WEIGHTED == item.getItemType()) itemType = "Weighted Item";
        if (ItemType.VOUCHER == item.getItemType()) itemType = "Voucher Item";
        if (ItemType.RECIPE == item.getItemType()) itemType = "Recipe Item";

        stockTypeChip.setText(itemType);

        itemNameField.setText(item.getItemName());
        itemCodeField.setText(item.getItemCode());

        // Sales price precedence: per-outlet cell price, then the pricing record, then 0. For
        // example, pricing 10.00 and cell 9.50 show 9.50.
        double salesPrice = 0;
        if(currentItem != null) {
            salesPrice = currentItem.getSalesPrice();
        }

        if(cell != null) {
           salesPrice = cell.getSalePrice();
        }
        salesPriceField.setText(NumberFormatter.format(salesPrice, (int) priceDecimalPoint));

        // Stored adjustments may be signed, but the selectors show magnitudes; an adjustOnHand of
        // -3 shows as 3, and a null shows as 0.
        qtyAdjustAvailable.setCurrentValue(item.getAdjustAvailable() != null ? Math.abs(item.getAdjustAvailable().doubleValue()) : 0);
        qtyAdjustOnHand.setCurrentValue(item.getAdjustOnHand() != null ? Math.abs(item.getAdjustOnHand().doubleValue()) : 0);
        qtyAdjustRestricted.setCurrentValue(item.getAdjustRestricted() != null ? Math.abs(item.getAdjustRestricted().doubleValue()) : 0);
        // Current on hand is shown from the line's actual on-hand value, formatted to the quantity
        // decimal places.
        currentOnHandField.setText(NumberFormatter.format(item.getActualOnHand(), (int) quantityDecimalPoint));

        // This local unitCost shadows the field, which is read explicitly as this.unitCost below.
        double unitCost = 0;
        double costPrice = 0;

        if(this.currentItem != null) {
            costPrice = this.currentItem.getCostPrice();
        }

        if(cell != null) {
            costPrice = cell.getCost();
        }

        // Cost precedence: the unit cost argument when above zero, then the cell cost, then the
        // pricing cost. With pricing 5, cell 6 and an argument of 7 the field shows 7; with an
        // argument of 0 it shows 6.
        if (this.unitCost > 0) {
            costPrice = this.unitCost;
        }
        costField.setText(NumberFormatter.format(costPrice, (int) priceDecimalPoint));
        // In edit mode the cost already saved on the line replaces every other source, and shows 0
        // when the line has no cost info.
        if(editMode) {
            unitCost = 0;
            if(item.getCostInfo() != null) {
                unitCost = item.getCostInfo().getUnitCost();
            }

            costField.setText(NumberFormatter.format(unitCost, (int) priceDecimalPoint));
        }

        itemRemarkField.setText(item.getRemark());
        selectedAdjustTypeText.setText(item.getAdjustTypeName());

        // Must come last because it reads the matrix barcode and batch number fields filled above.
        updateQuantityLabels();
    }

    /**
     * Refreshes the three "Actual ... Qty" labels. For a matrix line with a barcode, or a
     * batch-tracked line with a batch number and expiry date, it first copies the stock of that
     * barcode or batch into the line's actual available and actual on-hand values. It is called
     * again when the batch number text or the expiry date changes.
     */
    private void updateQuantityLabels() {
        // The barcode lookup overwrites both actual values with the barcode's quantity; the
        // restricted value is left as it is.
        if(stockAdjustmentItem.getItemType() == ItemType.MATRIX) {
            if (matrixBarcodeField.getText() != null && !TextUtils.isEmpty(matrixBarcodeField.getText().toString().trim())) {
                BarcodeItem item = barcodeRepository.findByBarcode(matrixBarcodeField.getText().toString());
                if(item != null) {
                    stockAdjustmentItem.setActualAvailable(item.getQuantity());
                    stockAdjustmentItem.setActualOnHand(item.getQuantity());
                }
            }
        }

        // Both the batch number and expiryDate are needed, so typing a batch number before
        // choosing a date leaves the actual values unchanged.
        if(stockAdjustmentItem.isBatchTracked()) {
            if (batchNoField.getText() != null && !TextUtils.isEmpty(batchNoField.getText().toString().trim()) && expiryDate != null) {
                BatchRecord batch = batchRepository.findBatch(stockAdjustmentItem.getItemId(), batchNoField.getText().toString(), expiryDate, settings.getOutlet().getId());
                if (batch != null) {
                    stockAdjustmentItem.setActualAvailable(batch.getQty());
                    stockAdjustmentItem.setActualOnHand(batch.getQty());
                }
            }
        }

        // Quantities are stored in base units and shown divided by the item's UOM factor; a factor
        // of 0 or below, or no pricing record, falls back to 1, which avoids dividing by zero.
        double uomFactor = 1;
        if(currentItem != null) {
            if(currentItem.getUomFactor() > 0) {
                uomFactor = currentItem.getUomFactor();
            }
        }
        // Example: an actual available of 24 with a UOM factor of 12 shows 2.
        double availableQty = stockAdjustmentItem.getActualAvailable();
        double value = availableQty / uomFactor;

        String qtyStringAvailable = "Actual Available Qty : " + NumberFormatter.format(value, (int) quantityDecimalPoint);
        // When the factor is above 1 a second line also shows the undivided base quantity, so the
        // example above shows 2 and then 24 after "(UOM)".
        if(currentItem != null) {
            if(currentItem.getUomFactor() > 1) {
                qtyStringAvailable = "Actual Available Qty : " + NumberFormatter.format(value, (int) quantityDecimalPoint) + "\n(UOM) : " + NumberFormatter.format(availableQty, (int) quantityDecimalPoint);
            }
        }

        qtyActualAvailableText.setText(qtyStringAvailable);

        // The on-hand and restricted labels follow the same division and formatting as the
        // available label.
        availableQty = stockAdjustmentItem.getActualOnHand();
        value = availableQty / uomFactor;
        String qtyString = "Actual On Hand Qty : " + NumberFormatter.format(value, (int) quantityDecimalPoint);
        if(currentItem != null) {
            if(currentItem.getUomFactor() > 1) {
                qtyString = "Actual On Hand Qty : " + NumberFormatter.format(value, (int) quantityDecimalPoint) + "\n(UOM) : " + NumberFormatter.format(availableQty, (int) quantityDecimalPoint);
            }
        }
        qtyActualOnHandText.setText(qtyString);

        availableQty = stockAdjustmentItem.getActualRestricted();
        value = availableQty / uomFactor;
        qtyString = "Actual Restricted Qty : " + NumberFormatter.format(value, (int) quantityDecimalPoint);
        if(currentItem != null) {
            if(currentItem.getUomFactor() > 1) {
                qtyString = "Actual Restricted Qty : " + NumberFormatter.format(value, (int) quantityDecimalPoint) + "\n(UOM) : " + NumberFormatter.format(availableQty, (int) quantityDecimalPoint);
            }
        }

        qtyActualRestrictedText.setText(qtyString);
    }

    /**
     * Copies the form into stockAdjustmentItem and returns that same object, not a copy. Empty
     * text becomes null, which the validation in onCreateDialog relies on to detect missing serial
     * and batch numbers. Each call may also query the batch repository and rewrite the actual
     * quantities, and the button handlers call it several times in a row, each time reapplying the
     * current form values.
     */
    private StockAdjustmentItem collectItem() {

        String batchNo = null;
        if (!TextUtils.isEmpty(batchNoField.getText().toString())) {
            batchNo = batchNoField.getText().toString();
        }

        String serialNo = null;
        if (!TextUtils.isEmpty(serialNoField.getText().toString())) {
            serialNo = serialNoField.getText().toString();
        }

        String altSerialNo = null;
        if (!TextUtils.isEmpty(altSerialNoField.getText().toString())) {
            altSerialNo = altSerialNoField.getText().toString();
        }

        // The selectors always return a value, so these adjustments are never null despite the
        // boxed type.
        Double adjustOnHand = null;
        adjustOnHand = qtyAdjustOnHand.getCurrentValue();

        Double adjustAvailable = null;
        adjustAvailable = qtyAdjustAvailable.getCurrentValue();

        // The total adjustment follows the visible quantity: on-hand for wastage, available
        // otherwise.
        Double totaladjust = null;
        if (isWastage) {
            totaladjust = adjustOnHand;
        } else {
            totaladjust = adjustAvailable;
        }

        Double adjustRestricted = null;
        adjustRestricted = qtyAdjustRestricted.getCurrentValue();

        // Parsed with Double.parseDouble, so text that is not a plain number throws here instead
        // of being skipped.
        Double unitCost = null;
        if (!TextUtils.isEmpty(costField.getText().toString())) {
            unitCost = Double.parseDouble(costField.getText().toString());
        }

        // The default adjust type follows the mode, and any text chosen through AdjustTypeDialog
        // replaces it; the same string is stored as both type and type name.
        String adjustType = null;
        if (isWastage) {
            adjustType = "Wastage";
        } else {
            adjustType = "Adjust Up";
        }

        // The selected adjust type label is empty only until bindItem or the adjust type dialog
        // fills it.
        if (!TextUtils.isEmpty(selectedAdjustTypeText.getText().toString())) {
            adjustType = selectedAdjustTypeText.getText().toString();
        }

        String remark = null;
        if (!TextUtils.isEmpty(itemRemarkField.getText().toString())) {
            remark = itemRemarkField.getText().toString();
        }

        // Refreshes the actual quantities from the batch record, as updateQuantityLabels does, so
        // the returned line matches the chosen batch even if the labels were not refreshed.
        if (batchNo != null && expiryDate != null) {
            BatchRecord batch = batchRepository.findBatch(stockAdjustmentItem.getItemId(), batchNo, expiryDate, settings.getOutlet().getId());
            if (batch != null) {
                stockAdjustmentItem.setActualAvailable(batch.getQty());
                stockAdjustmentItem.setActualOnHand(batch.getQty());
            }
        }

        // The batch expiry comes from expiryDate, not from the formatted text field.
        stockAdjustmentItem.setBatchNo(batchNo);
        stockAdjustmentItem.setBatchExpiry(expiryDate);
        stockAdjustmentItem.setSerialNo(serialNo);
        stockAdjustmentItem.setAltSerialNo(altSerialNo);
        stockAdjustmentItem.setOutletId(settings.getOutlet().getId());
        stockAdjustmentItem.setTotalAdjust(totaladjust);
        stockAdjustmentItem.setAdjustOnHand(adjustOnHand);
        stockAdjustmentItem.setAdjustRestricted(adjustRestricted);
        stockAdjustmentItem.setAdjustTypeName(adjustType);
        stockAdjustmentItem.setAdjustType(adjustType);
        stockAdjustmentItem.setRemark(remark);

        // An existing cost info keeps its other values and only its unit cost changes; otherwise a
        // new one is made with the unit cost and seven zero values.
        if (unitCost != null) {
            if (stockAdjustmentItem.getCostInfo() != null) {
                stockAdjustmentItem.getCostInfo().setUnitCost(unitCost);
            } else {
                stockAdjustmentItem.setCostInfo(new CostInfo(unitCost, 0, 0, 0, 0, 0, 0, 0));
            }
        }

        return stockAdjustmentItem;

    }

    /**
     * Shows on-hand quantity times unit cost, formatted to the price decimal places. It reads
     * settings afresh through SettingsProvider rather than the field, and shows zero when either
     * factor is zero or the cost field is empty. Example: quantity 3 and cost 2.5 with two decimal
     * places show 7.50.
     */
    private void updateTotalCost() {
        Settings settings = Objects.requireNonNull(SettingsProvider.getInstance().getSettings());
        double globalQuantityDecimalPoint = settings.getDouble("globalQuantityDecimalPoint", 0.0).doubleValue();
        int unitCostDecimalPoint = (int) Objects.requireNonNull(SettingsProvider.getInstance().getSettings()).getDouble("priceDecimalPoint", 0.0).doubleValue();
        // Only the on-hand selector feeds the total, whatever the mode.
        double qty = qtyAdjustOnHand.getCurrentValue();
        double cost = 0;
        if (costField.getText() != null && !TextUtils.isEmpty(costField.getText().toString().trim()))
            cost = Double.parseDouble(costField.getText().toString().trim());
        if (qty != 0 && cost != 0) {
            double total = qty * cost;
            totalCostText.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_editor_totalCost, NumberFormatter.format(total, unitCostDecimalPoint)));
        } else {
            totalCostText.setText(getString(R.string.com_obtevia_xilnex_module_stockadjustment_editor_totalCost, NumberFormatter.format(0, unitCostDecimalPoint)));
        }

    }

    /**
     * Rebuilds uomItems from the package items that contain this line's item and then refreshes
     * the dropdown. A package is kept when its pricing is missing or not disabled and it has
     * stock: if the outlet-specific stock record exists, that record must be in stock; if not, the
     * record from the lookup made with an empty outlet id must be in stock.
     */
    private void loadUomOptions() {
        long pkgItemId = stockAdjustmentItem.getItemId();
        // A null list from the repository is treated like an empty one and leaves only the base
        // unit option.
        List<PackageItem> pkgItems = uomRepository.listByContentItemId(pkgItemId);
        List<PackageItem> activeUoms = new ArrayList<>();
        if (pkgItems != null) {
            for (PackageItem pkgItem : pkgItems) {
                ProductPricing pricing = itemRepository.findPricing(pkgItem.getContentItemId());
                Stock stockVoById = this.stockRepository.findForItemAndOutlet(pkgItem.getContentItemId(), settings.getOutlet().getId(), false);
                Stock stockVoByAll = this.stockRepository.findForItemAndOutlet(pkgItem.getContentItemId(), "", false);
                boolean matchFoundOutlet = false;
                boolean stockInFoundById = false;
                boolean stockInFound = false;
                // A disabled pricing record drops the package regardless of stock.
                if (pricing == null || !pricing.isDisabledFlag()) {
                    if (stockVoById != null) {
                        matchFoundOutlet = true;
                        stockInFoundById = stockVoById.isInStock();
                    }
                    if (stockVoByAll != null) {
                        stockInFound = stockVoByAll.isInStock();
                    }
                    // Once an outlet record exists its stock flag decides alone; the second record
                    // is consulted only when the outlet has no record.
                    if (matchFoundOutlet && stockInFoundById) {
                        activeUoms.add(pkgItem);
                    } else if (!matchFoundOutlet && stockInFound) {
                        activeUoms.add(pkgItem);
                    }
                }
            }
        }
        // uomItems becomes non-null here even when empty, which switches the click handlers to
        // just reopening the dropdown.
        uomItems = activeUoms;
        populateUomDropdown();
    }

    /**
     * Builds the dropdown options with the base unit first and the filtered packages after it,
     * then selects either the preset UOM name or the base unit and writes the factor and UOM
     * quantity line. The base option carries id 0, which onItemClick uses to tell it apart from a
     * package.
     */
    private void populateUomDropdown() {
        List<UomOption> options = new ArrayList<>();

        // The base unit name falls back to EACH when there is no pricing record or it has no unit
        // of measurement.
        String baseUnit = "EACH";

        if(currentItem != null) {
            if(!TextUtils.isEmpty(currentItem.getUnitOfMeasurement())) {
                baseUnit = currentItem.getUnitOfMeasurement();
            }
        }

        options.add(new UomOption(baseUnit, 1.0));

        // The adapter is set, and the list opened, only when at least one package passed the
        // filter, so an item without packages gets no adapter from this call.
        if ((uomItems != null) && (uomItems.size() > 0)) {
            for (PackageItem packageItem : uomItems) {
                options.add(new UomOption(packageItem));
            }

            ArrayAdapter<UomOption> arrayAdapter = new ArrayAdapter<>(requireContext(), R.layout.com_obtevia_xilnex_module_stockadjustment_dropdown_menu_popup_item, options);
            uomSelectionField.setAdapter(arrayAdapter);
            uomSelectionField.showDropDown();
        }

        // Matching is case-insensitive and stops at the first hit; a preset name that matches no
        // option leaves the field and the info text unchanged.
        if (!TextUtils.isEmpty(presetUomName)) {
            for (int i = 0; i < options.size(); i++) {
                String uomName = options.get(i).getName();
                if (presetUomName.equalsIgnoreCase(uomName)) {
                    uomSelectionField.setListSelection(i);
                    // Passing false sets the text without running the AutoCompleteTextView filter,
                    // so the list is not narrowed to the chosen name.
                    uomSelectionField.setText(uomName, false);
                    double qty = qtyAdjustOnHand.getCurrentValue();
                    double uomFactor = 1;
                    // The factor comes from the selected package price, else from the pricing
                    // factor when above 1, else 1. Example: quantity 2 with a factor of 12 gives a
                    // UOM quantity of 24.
                    if(selectedUom != null) {
                        uomFactor = selectedUom.getPrice();
                    } else if(currentItem != null) {
                        if(currentItem.getUomFactor() > 1) {
                            uomFactor = currentItem.getUomFactor();
                        }
                    }

                    String uomFactorText = "(Uom factor : " + uomFactor + " . Uom Qty : " + (qty * uomFactor) + ")";
                    uomInfoText.setText(uomFactorText);
                    break;
                }
            }


        } else {
            // Without a preset the base unit is selected and the factor is 1, so the UOM quantity
            // equals the on-hand quantity.
            String uomName = options.get(0).getName();
            uomSelectionField.setListSelection(0);
            uomSelectionField.setText(uomName, false);
            double uomFactor = 1;
            double qty = qtyAdjustOnHand.getCurrentValue();
            String uomFactorText = "(Uom factor : " + uomFactor + " . Uom Qty : " + (qty * uomFactor) + ")";
            uomInfoText.setText(uomFactorText);
        }

        // The unit of a saved line cannot be changed in edit mode.
        if(editMode) {
            uomSelectionField.setEnabled(false);
        }
    }

    /**
     * Shows the adjust type picker as a child fragment, which is why its listener is attached in
     * onAttachFragment. Making it non-cancelable means the picker closes only through its own
     * actions.
     */
    private void showAdjustTypeDialog(boolean isWastage) {
        if (adjustTypeDialog == null) {
            adjustTypeDialog = AdjustTypeDialog.newInstance(isWastage);
        }

        adjustTypeDialog.setCancelable(false);
        adjustTypeDialog.show(getChildFragmentManager(), "tag.sk.at.at.te.sn.dg");
    }

    /**
     * Builds the whole form, fills it and returns the AlertDialog. The order of steps matters: the
     * decimal settings are read before bindItem formats with them, a postpack line is replaced
     * before currentItem is loaded, and currentItem is loaded before loadUomOptions and bindItem
     * read it. settings is set in onAttach, which runs before this method.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated without a parent because the AlertDialog builder attaches it with
        // setView.
        final View view = requireActivity().getLayoutInflater().inflate(R.layout.com_obtevia_xilnex_module_stockadjustment_dialog_item_quantity_editor, null);

        stockTypeChip = view.findViewById(R.id.vStockType);
        view.findViewById(R.id.vItemNameView);
        itemNameLayout = view.findViewById(R.id.vItemNameLayout);
        itemNameField = view.findViewById(R.id.vItemNameField);
        view.findViewById(R.id.vItemCodeView);
        itemCodeLayout = view.findViewById(R.id.vItemCodeLayout);
        itemCodeField = view.findViewById(R.id.vItemCodeField);

        salesPriceView = view.findViewById(R.id.vSalesPriceView);
        salesPriceLayout = view.findViewById(R.id.vSalesPriceLayout);
        salesPriceField = view.findViewById(R.id.vSalesPriceField);

        view.findViewById(R.id.vCurrentOnHandView);
        currentOnHandLayout = (TextInputLayout) view.findViewById(R.id.vCurrentOnHandLayout);
        currentOnHandField = (SmartTextInputEditText) view.findViewById(R.id.vCurrentOnHandField);

        costView = view.findViewById(R.id.vCostView);
        costLayout = view.findViewById(R.id.vCostLayout);
        costField = view.findViewById(R.id.vCostField);
        totalCostText = view.findViewById(R.id.vTotalCostTxt);

        uomSelectionView = view.findViewById(R.id.vUomSelectionView);
        uomSelectionLayout = view.findViewById(R.id.vUomSelectionLayout);
        uomSelectionField = view.findViewById(R.id.vUomSelection);
        uomInfoText = view.findViewById(R.id.vUomInfoTxt);

        batchInfoView = view.findViewById(R.id.vBatchInfoView);
        view.findViewById(R.id.vBatchNoView);
        batchNoLayout = view.findViewById(R.id.vBatchNoLayout);
        batchNoField = view.findViewById(R.id.vBatchNoField);
        batchExpiryButton = view.findViewById(R.id.vBtnBatchExpiry);
        batchExpiryView = view.findViewById(R.id.vBatchExpiryView);
        batchExpiryLayout = view.findViewById(R.id.vBatchExpiryLayout);
        batchExpiryField = view.findViewById(R.id.vBatchExpiryField);

        serialInfoView = view.findViewById(R.id.vSerialInfoView);
        view.findViewById(R.id.vSerialNoView);
        serialNoLayout = view.findViewById(R.id.vSerialNoLayout);
        serialNoField = view.findViewById(R.id.vSerialNoField);
        view.findViewById(R.id.vAltSerialNoView);
        altSerialNoLayout = view.findViewById(R.id.vAltSerialNoLayout);
        altSerialNoField = view.findViewById(R.id.vAltSerialNoField);

        matrixInfoView = view.findViewById(R.id.vMatrixInfoView);
        matrixBarcodeLayout = view.findViewById(R.id.vMatrixBarcodeLayout);
        matrixBarcodeField = view.findViewById(R.id.vMatrixBarcodeField);
        view.findViewById(R.id.vMatrixXView);
        matrixXLayout = view.findViewById(R.id.vMatrixXLayout);
        matrixXField = view.findViewById(R.id.vMatrixXField);
        view.findViewById(R.id.vMatrixYView);
        matrixYLayout = view.findViewById(R.id.vMatrixYLayout);
        matrixYField = view.findViewById(R.id.vMatrixYField);

        view.findViewById(R.id.vItemRemarkView);
        itemRemarkLayout = view.findViewById(R.id.vItemRemarkLayout);
        itemRemarkField = view.findViewById(R.id.vItemRemarkField);

        selectedAdjustTypeText = view.findViewById(R.id.vSelectedAdjustType);
        adjustTypeButton = view.findViewById(R.id.vBtnAdjustType);

        qtyAvailableInfoView = view.findViewById(R.id.vQtyAvailableInfoView);
        qtyAdjustAvailable = view.findViewById(R.id.vQtyAdjustAvailable);
        qtyActualAvailableText = view.findViewById(R.id.vQtyActualAvailableInfo);

        qtyOnHandInfoView = view.findViewById(R.id.vQtyOnHandInfoView);
        qtyAdjustOnHand = view.findViewById(R.id.vQtyAdjustOnHand);
        qtyActualOnHandText = view.findViewById(R.id.vQtyActualOnHandInfo);

        qtyRestrictedInfoView = view.findViewById(R.id.vQtyRestrictedInfoView);
        qtyAdjustRestricted = view.findViewById(R.id.vQtyAdjustRestricted);
        qtyActualRestrictedText = view.findViewById(R.id.vQtyActualRestrictedInfo);

        matrixGroupInfoView = view.findViewById(R.id.vMatrixGroupInfoView);
        view.findViewById(R.id.vMatrixGroupFilterView);
        ImageView matrixXIcon = view.findViewById(R.id.vMatrixXIcon);
        TextView matrixXListText = view.findViewById(R.id.vSelectedMatrixXList);
        ImageView matrixYIcon = view.findViewById(R.id.vMatrixYIcon);
        TextView matrixYListText = view.findViewById(R.id.vSelectedMatrixYList);
        matrixFilterButton = view.findViewById(R.id.vBtnFilterMatrixXY);
        RecyclerView matrixGroupItemsRecyclerView = view.findViewById(R.id.vMatrixGroupItemsRecyclerView);

        itemRemarkField.getBackground();

        // The batch expiry row and button, the matrix filter button and the adjust type button all
        // go through onClick, where the two-second click guard applies.
        batchExpiryView.setOnClickListener(this);
        batchExpiryButton.setOnClickListener(this);
        matrixFilterButton.setOnClickListener(this);
        adjustTypeButton.setOnClickListener(this);

        // Each edit of the batch number reruns the batch lookup so the actual quantity labels
        // follow the typed batch.
        batchNoField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateQuantityLabels();
            }
        });

        // Reads settings before any step that formats numbers or checks whether the UOM function
        // is allowed.
        allowUomFunction = settings.isEnabled("allowUomFunction", false);
        quantityDecimalPoint = settings.getDouble("globalQuantityDecimalPoint", 0.0d).doubleValue();
        priceDecimalPoint = settings.getDouble("priceDecimalPoint", 0.0d).doubleValue();

        // The selectors allow as many fraction digits as the quantity decimal setting.
        qtyAdjustAvailable.setMaximumFractionDigits((int) quantityDecimalPoint);
        qtyAdjustOnHand.setMaximumFractionDigits((int) quantityDecimalPoint);
        qtyAdjustRestricted.setMaximumFractionDigits((int) quantityDecimalPoint);

        qtyAdjustAvailable.setOnValueChangeListener(new QuantitySelectorView.OnValueChangeListener() {
            @Override
            public void onValueChange(QuantitySelectorView quantitySelectorView, double lastValue, double newValue) {

            }
        });

        // A change to the on-hand quantity refreshes the UOM quantity line and the total cost,
        // since both are computed from it.
        qtyAdjustOnHand.setOnValueChangeListener(new QuantitySelectorView.OnValueChangeListener() {
            @Override
            public void onValueChange(QuantitySelectorView quantitySelectorView, double lastValue, double newValue) {
                // Uses the same factor precedence as populateUomDropdown: selected package price,
                // then the pricing factor when above 1, then 1.
                double qty = qtyAdjustOnHand.getCurrentValue();
                double uomFactor = 1;
                if(selectedUom != null) {
                    uomFactor = selectedUom.getPrice();
                } else if(currentItem != null) {
                    if(currentItem.getUomFactor() > 1) {
                        uomFactor = currentItem.getUomFactor();
                    }
                }

                String uomFactorText = "(Uom factor : " + uomFactor + " . Uom Qty : " + (qty * uomFactor) + ")";
                uomInfoText.setText(uomFactorText);
                StockAdjustmentItemDialog.this.updateTotalCost();
            }
        });
        qtyAdjustRestricted.setOnValueChangeListener(new QuantitySelectorView.OnValueChangeListener() {
            @Override
            public void onValueChange(QuantitySelectorView quantitySelectorView, double lastValue, double newValue) {

            }
        });

        // Cost edits recompute the total cost; empty text is ignored and leaves the last total on
        // screen.
        costField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StockAdjustmentItemDialog.this.costField.getText() != null && !TextUtils.isEmpty(StockAdjustmentItemDialog.this.costField.getText().toString().trim())) {
                    // A leading decimal point gets a zero in front; the resulting change triggers the total update.
                    if (".".equalsIgnoreCase(StockAdjustmentItemDialog.this.costField.getText().toString().substring(0, 1))) {
                        String fixedText = "0" + StockAdjustmentItemDialog.this.costField.getText().toString();
                        StockAdjustmentItemDialog.this.costField.setText(fixedText);
                    } else {
                        StockAdjustmentItemDialog.this.updateTotalCost();
                    }
                }
            }
        });

        // First fill of the UOM info line, using the line's own factor when no package is
        // selected; populateUomDropdown later replaces it.
        double qty = qtyAdjustOnHand.getCurrentValue();
        double uomFactor = 1;

        if(selectedUom != null) {
            uomFactor = selectedUom.getPrice();
        } else if(stockAdjustmentItem.getUomFactor() > 0) {
            uomFactor = stockAdjustmentItem.getUomFactor();
        }
        String uomFactorText = "(Uom factor : " + uomFactor + " . Uom Qty : " + (qty * uomFactor) + ")";
        uomInfoText.setText(uomFactorText);

        // The UOM section is always visible; whether it can be used is decided further down and in
        // populateUomDropdown.
        uomSelectionView.setVisibility(View.VISIBLE);

        uomSelectionField.setOnClickListener(this);
        uomSelectionField.setOnItemClickListener(this);
        // The end icon behaves like a tap on the field but skips the two-second click guard in
        // onClick.
        uomSelectionLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uomItems == null) {
                    uomItems = new ArrayList<>();
                    loadUomOptions();
                } else {
                    uomSelectionField.showDropDown();
                }
            }
        });

        // With the UOM function on, a postpack line is replaced with a new line for the content
        // item of its first package, so that stock and cost refer to that item and the package
        // becomes the preset UOM.
        if(allowUomFunction) {
            ItemType itemType = stockAdjustmentItem.getItemType();
            if(ItemType.POSTPACK == itemType) {
                long itemId = stockAdjustmentItem.getItemId();

                // A postpack item with no package record keeps the original line unchanged.
                PackageItem pkgItem = uomRepository.findFirstByPackageId(itemId);

                if(pkgItem != null) {
                    presetUomName = pkgItem.getDescription();
                    selectedUom = pkgItem;
                    long prpkgId = pkgItem.getContentItemId();
                    // The pricing record of the content item supplies the new line's identity,
                    // cost and stock type.
                    ProductPricing pricing = itemRepository.findPricing(prpkgId);

                    if (pricing != null) {
                        // Stock for the content item at the current outlet; a null record gives
                        // actual quantities of 0 below.
                        Stock stockByItemId = this.stockRepository.findForItemAndOutlet(pricing.getItemId(), settings.getOutlet().getId(), false);
                        CostInfo costInfo = null;

                        if(pricing != null) {
                            CostInfo.Builder costInfoBuilder = new CostInfo.Builder();
                            costInfoBuilder.setCostPrice(pricing.getCostPrice());
                            costInfoBuilder.setLastCost(pricing.getLastCost());
                            costInfoBuilder.setAverageCost(pricing.getAverageCost());
                            costInfoBuilder.setFirstCost(pricing.getFirstCost());
                            costInfoBuilder.setSalesPrice(pricing.getSalesPrice());
                            costInfoBuilder.setWeightedCost(pricing.getWeightedCost());
                            costInfoBuilder.setStandardCost(pricing.getStandardCost());
                            costInfoBuilder.setMarginCost(pricing.getMarginCost());
                            costInfo = costInfoBuilder.build();
                        }

                        // The stock type name is mapped to ItemType case-insensitively; a name
                        // that matches none of these yields UNKNOWN.
                        ItemType type = ItemType.UNKNOWN;
                        if ("Normal".equalsIgnoreCase(pricing.getStockTypeName())) {
                            type = ItemType.NORMAL;
                        } else if ("Matrix".equalsIgnoreCase(pricing.getStockTypeName())) {
                            type = ItemType.MATRIX;
                        } else if ("Bundle".equalsIgnoreCase(pricing.getStockTypeName())) {
                            type = ItemType.BUNDLE;
                        } else if ("Postpack".equalsIgnoreCase(pricing.getStockTypeName())) {
                            type = ItemType.POSTPACK;
                        } else if ("Prepack".equalsIgnoreCase(pricing.getStockTypeName())) {
                            type = ItemType.PREPACK;
                        } else if ("Service".equalsIgnoreCase(pricing.getStockTypeName())) {
                            type = ItemType.SERVICE;
                        } else if ("Serial".equalsIgnoreCase(pricing.getStockTypeName())) {
                            type = ItemType.SERIAL;
                        } else if ("Weighted".equalsIgnoreCase(pricing.getStockTypeName())) {
                            type = ItemType.WEIGHTED;
                        } else if ("Voucher".equalsIgnoreCase(pricing.getStockTypeName())) {
                            type = ItemType.VOUCHER;
                        } else if ("Recipe".equalsIgnoreCase(pricing.getStockTypeName())) {
                            type = ItemType.RECIPE;
                        }

                        // The new line gets a fresh random id; quantities, batch, serial, matrix,
                        // UOM and adjust type values are carried over from the original line,
                        // while the item identity, cost info and type come from the content item.
                        StockAdjustmentItem.Builder adjestmentItemBuilder = new StockAdjustmentItem.Builder(UUID.randomUUID().toString());
                        adjestmentItemBuilder.setAdjustAvailable(stockAdjustmentItem.getAdjustAvailable());
                        adjestmentItemBuilder.setAdjustOnHand(stockAdjustmentItem.getAdjustOnHand());
                        adjestmentItemBuilder.setAdjustTypeName(stockAdjustmentItem.getAdjustTypeName());
                        adjestmentItemBuilder.setParentId(pricing.getParentId());
                        adjestmentItemBuilder.setAltSerialNo(stockAdjustmentItem.getAltSerialNo());
                        adjestmentItemBuilder.setActualAvailable(stockByItemId != null ? stockByItemId.getTotalAvailable() : 0);
                        adjestmentItemBuilder.setUnitCost(stockAdjustmentItem.getUnitCost());
                        adjestmentItemBuilder.setExpiryDate(stockAdjustmentItem.getExpiryDate());
                        adjestmentItemBuilder.setBatchNo(stockAdjustmentItem.getBatchNo());
                        adjestmentItemBuilder.setOutletId(stockAdjustmentItem.getOutletId());
                        adjestmentItemBuilder.setDateCreated(new Date());
                        adjestmentItemBuilder.setDateModified(new Date());
                        adjestmentItemBuilder.setOwner(stockAdjustmentItem.getOwner());
                        adjestmentItemBuilder.setBaseUomId(pricing.getUomId());
                        adjestmentItemBuilder.setItemCode(pricing.getCode());
                        adjestmentItemBuilder.setItemId(pricing.getItemId());
                        adjestmentItemBuilder.setItemName(pricing.getName());
                        adjestmentItemBuilder.setItemDescription(pricing.getDescription());
                        adjestmentItemBuilder.setMatrixBarcode(stockAdjustmentItem.getMatrixBarcode());
                        adjestmentItemBuilder.setMatrixX(stockAdjustmentItem.getMatrixX());
                        adjestmentItemBuilder.setMatrixY(stockAdjustmentItem.getMatrixY());
                        adjestmentItemBuilder.setDateAdjusted(new Date());
                        adjestmentItemBuilder.setActualOnHand(stockByItemId != null ? stockByItemId.getTotalOnHand() : 0);
                        adjestmentItemBuilder.setRemoteId(String.valueOf(-1));
                        adjestmentItemBuilder.setAdjustTypeCode(stockAdjustmentItem.getAdjustTypeCode());
                        adjestmentItemBuilder.setCostInfo(costInfo);
                        adjestmentItemBuilder.setAdjustRestricted(stockAdjustmentItem.getAdjustRestricted());
                        adjestmentItemBuilder.setUom(stockAdjustmentItem.getUom());
                        adjestmentItemBuilder.setActualRestricted(stockByItemId != null ? stockByItemId.getTotalRestricted() : 0);
                        adjestmentItemBuilder.setUomId(stockAdjustmentItem.getUomId());
                        adjestmentItemBuilder.setItemType(type);
                        adjestmentItemBuilder.setSerialNo(stockAdjustmentItem.getSerialNo());
                        adjestmentItemBuilder.setUomName(stockAdjustmentItem.getUomName());
                        adjestmentItemBuilder.setUomFactor(stockAdjustmentItem.getUomFactor());

                        // For a batch-tracked original line, the batch quantity replaces the stock
                        // totals; the lookup uses the original line's item id because
                        // stockAdjustmentItem has not been replaced yet.
                        if(stockAdjustmentItem.isBatchTracked()) {
                            if(stockAdjustmentItem.getBatchNo() != null && stockAdjustmentItem.getExpiryDate() != null && stockAdjustmentItem.getOutletId() != null) {
                                BatchRecord batchRecord = batchRepository.findBatch(stockAdjustmentItem.getItemId(), stockAdjustmentItem.getBatchNo(), stockAdjustmentItem.getExpiryDate(), stockAdjustmentItem.getOutletId());
                                if(batchRecord != null) {
                                    adjestmentItemBuilder.setActualOnHand(batchRecord.getQty());
                                    adjestmentItemBuilder.setActualAvailable(batchRecord.getQty());
                                }
                            }
                        }

                        // From here on every method works on the content item's line.
                        stockAdjustmentItem = adjestmentItemBuilder.build();
                    }
                }
            }
        }

        // Loaded after any replacement so that pricing, UOM factor and unit name match the line
        // being shown.
        currentItem = itemRepository.findPricing(stockAdjustmentItem.getItemId());

        // Runs before bindItem, so the dropdown and the UOM info line are set before the form is
        // filled.
        loadUomOptions();

        // The dropdown stays disabled when the UOM function is off or the document is locked.
        if(!allowUomFunction || "CONFIRMED".equalsIgnoreCase(status) || "CANCELLED".equalsIgnoreCase(status) || "COMPLETED".equalsIgnoreCase(status)) {
            uomSelectionField.setEnabled(false);
        }

        // bindItem may enable or disable more fields, so it runs after the dropdown state is set.
        bindItem(stockAdjustmentItem);

        // The positive button reads update in edit mode and add to list otherwise.
        int titleRes = R.string.com_obtevia_xilnex_module_stockadjustment_addToList;
        if(editMode) {
            titleRes = R.string.com_obtevia_xilnex_module_stockadjustment_update;
        }

        // Three variants: a locked document gets only a dismiss button; edit mode adds cancel and
        // delete; a new line gets cancel only.
        AlertDialog dialog = null;
        // The dismiss button has no listener, so the default AlertDialog behaviour closes the
        // dialog without calling back.
        if("CONFIRMED".equalsIgnoreCase(status) || "CANCELLED".equalsIgnoreCase(status) || "COMPLETED".equalsIgnoreCase(status)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(null);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.general_dismiss, null);
            dialog = builder.create();
        } else {
            if (editMode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(null);
                builder.setView(view);
                builder.setCancelable(false);
                builder.setPositiveButton(titleRes,null);
                // The cancel and delete buttons use the builder's listeners, so the AlertDialog
                // closes after each by itself.
                builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });
                // Delete reports the line together with a message naming it by matrix barcode,
                // serial number or item code, depending on its type.
                builder.setNeutralButton(R.string.general_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Each collectItem call here writes the current form into the line again
                        // before the value is read.
                        String msg = null;
                        if (ItemType.MATRIX == collectItem().getItemType()) {
                            msg = "Item " + collectItem().getItemName() + "(" + collectItem().getMatrixBarcode() + ")" + " " + "removed.";
                        } else if (ItemType.SERIAL == collectItem().getItemType()) {
                            msg = "Item " + collectItem().getItemName() + "(" + collectItem().getSerialNo() + ")" + " " + "removed.";
                        } else {
                            msg = "Item " + collectItem().getItemName() + "(" + collectItem().getItemCode() + ")" + " " + "removed.";
                        }

                        if (listener != null) {
                            listener.onItemDeleted(collectItem(), msg);
                        }
                    }
                });

                dialog = builder.create();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(null);
                builder.setView(view);
                builder.setCancelable(false);
                builder.setPositiveButton(titleRes,null);
                builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });

                dialog = builder.create();
            }

            // A final copy of the dialog is needed for use inside the show listener.
            final AlertDialog finalDialog = dialog;

            // The positive button is wired here so that failed validation keeps the dialog open.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // -1 is the value of DialogInterface.BUTTON_POSITIVE; this listener replaces
                    // the default one, so the dialog closes only through the dismiss call at the
                    // end.
                    finalDialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no listener the checks are skipped and the dialog just closes.
                            if (listener != null) {
                                // Serial lines need a serial number that exists for the item. When
                                // an alternate serial is entered, it must resolve through the
                                // alternate serial record to that same serial number, compared
                                // after trimming.
                                if (collectItem().getItemType() == ItemType.SERIAL) {
                                    SerialRecordLookup serialRepository = new SerialRecordLookup(settings);

                                    // collectItem turns empty text into null, so this also catches
                                    // an empty serial field.
                                    if (collectItem().getSerialNo() == null) {
                                        serialNoField.setError(getString(R.string.search_missing_serialNo_dialog_warning_emptySerialNo));
                                        return;
                                    }

                                    // Without an alternate serial, the serial number alone must
                                    // exist for this item.
                                    if (collectItem().getSerialNo() != null && TextUtils.isEmpty(collectItem().getAltSerialNo())) {
                                        ItemSerial serialRecord = serialRepository.find(collectItem().getSerialNo(), collectItem().getItemId());
                                        if (serialRecord == null) {
                                            serialNoField.setError(getString(R.string.com_obtevia_xilnex_module_stockadjustment_invalidSerialNumber));
                                            return;
                                        }
                                    }

                                    // Both lookups must succeed; a mismatch between the two serial
                                    // numbers shows an item-not-found alert instead of a field
                                    // error.
                                    if (collectItem().getSerialNo() != null && collectItem().getAltSerialNo() != null) {
                                        SerialLookup altSerialRepository = new SerialLookup(settings);
                                        AltSerialRecord altSerialRecord = altSerialRepository.find(collectItem().getAltSerialNo(), collectItem().getSerialNo());

                                        if(altSerialRecord == null) {
                                            altSerialNoField.setError(getString(R.string.com_obtevia_xilnex_module_stockadjustment_invalidAlternateSerialNumber));
                                            return;
                                        }

                                        ItemSerial serialRecord = serialRepository.find(altSerialRecord.getSerialNumber(), collectItem().getItemId());
                                        if(serialRecord == null || !serialRecord.getSerialNumber().trim().equals(collectItem().getSerialNo().trim())) {
                                            DialogHelper.alert(requireContext(), null, getString(R.string.general_search_itemNotFound), true, getString(R.string.general_dismiss), null).show();
                                            return;
                                        }

                                        altSerialRepository.close();
                                    }

                                    serialRepository.close();
                                }

                                // Batch lines need a batch number and expiry, at least one batch
                                // record for the item and batch number at this outlet, and
                                // matching expiry dates.
                                if(collectItem().isBatchTracked()) {
                                    // Empty batch text is stored as null by collectItem, so this
                                    // covers an empty field.
                                    if(collectItem().getBatchNo() == null) {
                                        batchNoField.setError(getString(R.string.com_obtevia_xilnex_module_item_batchNumberRequired));
                                        return;
                                    }

                                    if(collectItem().getExpiryDate() == null) {
                                        batchExpiryField.setError(getString(R.string.com_obtevia_xilnex_module_item_batchExpiryRequired));
                                        return;
                                    }

                                    String itemCode = collectItem().getItemCode();
                                    String batchNoText = null;

                                    if (!TextUtils.isEmpty(batchNoField.getText().toString()))
                                        batchNoText = batchNoField.getText().toString();

                                    // Searches by item, batch number and outlet only; the expiry
                                    // is checked afterwards, so a wrong date gets its own warning.
                                    List<BatchRecord> batchRecords = batchRepository.findBatches(collectItem().getItemId(), batchNoText, null, settings.getOutlet().getId(), null, null, null, true);

                                    // No matching batch shows a warning and keeps the form open.
                                    if(batchRecords.size() == 0) {
                                        AlertDialog.Builder warningDialogBuilder = new AlertDialog.Builder(requireContext());
                                        String warningMessage = getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_batchNoRecordNotFound, batchNoText, itemCode);
                                        warningDialogBuilder.setMessage(warningMessage);
                                        warningDialogBuilder.setPositiveButton(R.string.general_dismiss, null);
                                        warningDialogBuilder.show();
                                        return;
                                    } else {
                                        // Dates are compared at the start of the day, so times
                                        // within a day do not count; any record with a non-null
                                        // expiry on another day stops the save, while records
                                        // without an expiry are skipped.
                                        Date expiryDate = DateUtils.startOfDay(collectItem().getExpiryDate());
                                        for(BatchRecord record : batchRecords) {
                                            if(record.getExpiryDate() != null) {
                                                int compare = expiryDate.compareTo(DateUtils.startOfDay(record.getExpiryDate()));
                                                if(compare != 0) {
                                                    String warningExpiryDateText = DateUtils.formatDate(collectItem().getExpiryDate());
                                                    String expiryDateText = DateUtils.formatDate(record.getExpiryDate());
                                                    AlertDialog.Builder warningDialogBuilder = new AlertDialog.Builder(requireContext());
                                                    String warningMessage = getString(R.string.com_obtevia_xilnex_module_stockadjustment_warning_batchExpiryDateNotSameWithExpected, warningExpiryDateText, itemCode, batchNoText, expiryDateText);
                                                    warningDialogBuilder.setMessage(warningMessage);
                                                    warningDialogBuilder.setPositiveButton(R.string.general_dismiss, null);
                                                    warningDialogBuilder.show();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Matches the field text to a filtered package by description,
                                // case-insensitively; no break is taken, so the last match wins,
                                // and the base unit text matches nothing and leaves null. uomItems
                                // is already set by loadUomOptions in onCreateDialog.
                                PackageItem selectedUom = null;

                                if(!TextUtils.isEmpty(uomSelectionField.getText())) {
                                    for(PackageItem packageItem : uomItems) {
                                        if(uomSelectionField.getText().toString().equalsIgnoreCase(packageItem.getDescription())) {
                                            selectedUom = packageItem;
                                        }
                                    }
                                }

                                // At least one of the three selectors must be above zero.
                                double qtyAdjustAvailable = StockAdjustmentItemDialog.this.qtyAdjustAvailable.getCurrentValue();
                                double qtyAdjustOnHand = StockAdjustmentItemDialog.this.qtyAdjustOnHand.getCurrentValue();
                                double qtyAdjustRestricted = StockAdjustmentItemDialog.this.qtyAdjustRestricted.getCurrentValue();

                                if(qtyAdjustAvailable <= 0 && qtyAdjustOnHand <= 0 && qtyAdjustRestricted <= 0) {
                                    String message = "Please enter quantity more than 0";
                                    DialogHelper.alert(requireContext(), null, message, false, getString(R.string.general_dismiss), null).show();
                                    return;
                                }

                                String uomName = currentItem.getUnitOfMeasurement();
                                StockAdjustmentItem item = collectItem();
                                // The package id is stored as text, and null when the base unit is
                                // chosen.
                                item.setPackageId(selectedUom != null ? String.valueOf(selectedUom.getId()) : null);
                                item.setUomName(selectedUom != null ? selectedUom.getDescription() : stockAdjustmentItem.getUomName());
                                // Factor precedence: package price, then the line's factor when
                                // above zero, then 1. Example: a package priced 6 gives 6; no
                                // package and a line factor of 0 give 1.
                                item.setUomFactor(selectedUom != null ? selectedUom.getPrice() : stockAdjustmentItem.getUomFactor() > 0 ? stockAdjustmentItem.getUomFactor() : 1);

                                // The item passed on is the same stockAdjustmentItem object held
                                // by this dialog.
                                if(editMode) {
                                    listener.onItemUpdated(item);
                                } else {
                                    listener.onItemAdded(item);
                                }
                            }

                            // Runs only after every check has passed, or when there is no
                            // listener.
                            dismiss();

                        }
                    });
                }
            });
        }

        // Hides the soft keyboard that the host activity may still show.
        ActivityHelper.hideKeyboard(requireActivity());

        return dialog;
    }

    /**
     * Runs before onCreate and onCreateDialog, so the settings and repositories used there are
     * ready. Each repository opened here is closed in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves the listener null unless setListener
        // provides one.
        if (context instanceof StockAdjustmentListener) {
            listener = (StockAdjustmentListener) context;
        }

        settings = SettingsProvider.getInstance().getSettings();
        batchRepository = new BatchLookup(settings);
        itemRepository = new ItemRepository(settings);
        costRepository = new CellStore(settings);
        barcodeRepository = new BarcodeRepository(settings);
        stockRepository = new StockDao(settings);
        uomRepository = new PackageItemDao(settings);
    }

    /**
     * Attaches the adjust type listener whenever the picker is attached, including when it is
     * attached again, so the selection always reaches this dialog.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        if (childFragment instanceof AdjustTypeDialog) {
            ((AdjustTypeDialog) childFragment).setListener(new AdjustTypeDialog.AdjustTypeListener() {
                @Override
                public void onAdjustTypeSelected(String selectedAdjustType) {
                    // An empty or null selection falls back to the default type for the mode.
                    if (selectedAdjustType != null && !TextUtils.isEmpty(selectedAdjustType)) {
                        selectedAdjustTypeText.setText(selectedAdjustType);
                    } else {
                        if (isWastage) {
                            selectedAdjustType = "Wastage";
                        } else {
                            selectedAdjustType = "Adjust Up";
                        }

                        selectedAdjustTypeText.setText(selectedAdjustType);
                    }
                }
            });
        }
    }

    /**
     * Restores the line and flags from the arguments. Without arguments these fields keep their
     * defaults, and stockAdjustmentItem stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            long stockAdjustmentItemId = getArguments().getLong(StockAdjustmentItemDialog.ARG_STOCK_ADJUSTMENT_ID);
            status = getArguments().getString(StockAdjustmentItemDialog.ARG_STOCK_ADJUSTMENT_STATUS);

            String caItemStr = getArguments().getString(StockAdjustmentItemDialog.ARG_STOCK_ADJUSTMENT_ITEM);
            Gson mapper = new Gson();
            // Decodes the JSON written by newInstance into a new object, so changes made here
            // never reach the caller's instance.
            stockAdjustmentItem = mapper.fromJson(caItemStr, StockAdjustmentItem.class);

            // A missing item string or the JSON literal null decode to null, which is rejected at
            // once.
            if (stockAdjustmentItem == null) {
                throw new AssertionError("A valid (non-null) adjustment item object is required to be passed from the caller activity.");
            }

            // A missing unit cost reads as 0, which bindItem ignores.
            unitCost = getArguments().getDouble(StockAdjustmentItemDialog.ARG_UNIT_COST);
            presetUomName = getArguments().getString(StockAdjustmentItemDialog.ARG_UOM_NAME, null);
            isWastage = getArguments().getBoolean(StockAdjustmentItemDialog.ARG_IS_WASTAGE, false);
            editMode = getArguments().getBoolean(StockAdjustmentItemDialog.ARG_IS_EDIT, false);
        }
    }

    /**
     * Handles the UOM field, the batch expiry controls and the adjust type button.
     */
    @Override
    public void onClick(View view) {
        // Ignore clicks that arrive within two seconds of the previous one.
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
            return;
        }
        // The time is recorded before dispatching, so the guard covers all handled views together.
        lastClickTime = SystemClock.elapsedRealtime();

        // The first tap loads the options; later taps only reopen the list.
        if (R.id.vUomSelection == view.getId()) {
            if (uomItems == null) {
                uomItems = new ArrayList<>();
                loadUomOptions();
            } else {
                uomSelectionField.showDropDown();
            }
        } else if (R.id.vBtnBatchExpiry == view.getId()) {
            // A locked document ignores the expiry picker.
            if ("CONFIRMED".equalsIgnoreCase(status) || "CANCELLED".equalsIgnoreCase(status) || "COMPLETED".equalsIgnoreCase(status)) {
                return;
            }

            // The picker opens on the current expiry date, or on today when none is set.
            Calendar calendar = Calendar.getInstance();
            if (expiryDate != null) {
                calendar.setTime(expiryDate);
            }

            // MaterialDatePicker works in UTC milliseconds, so the local date parts are converted
            // through the UTC helper to keep the shown day unchanged.
            MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            builder.setSelection(DateUtils.Utc.toMillis(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            ));

            final MaterialDatePicker<Long> datePickerDialog = builder.build();
            datePickerDialog.show(getChildFragmentManager(), datePickerDialog.toString());

            // The listener is added after show; it runs only when the user confirms a date.
            datePickerDialog.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
                @Override
                public void onPositiveButtonClick(Long selection) {
                    // Converting back from UTC keeps the chosen day; clearing the error removes a
                    // missing-expiry message, and the labels refresh for the new batch and date.
                    Date selectedDate = DateUtils.Utc.toDate(selection);
                    batchExpiryField.setText(DateUtils.formatDate(selectedDate));
                    expiryDate = selectedDate;
                    batchExpiryField.setError(null);
                    updateQuantityLabels();
                }
            });
        } else if (R.id.vBtnFilterMatrixXY != view.getId() && R.id.vBtnAdjustType == view.getId()) {
            showAdjustTypeDialog(isWastage);
        }
    }

    /**
     * Handles a choice from the UOM dropdown. The base unit option has id 0 and clears selectedUom
     * with a factor of 1; a package option is loaded again by id and its price becomes the factor.
     * Both paths refresh the UOM info line and the total cost.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StockAdjustmentItemDialog.UomOption uom = (StockAdjustmentItemDialog.UomOption) parent.getItemAtPosition(position);

        // Example: on-hand 3 with a package priced 12 shows a UOM quantity of 36.0.
        if (uom != null && uom.id != 0) {
            selectedUom = uomRepository.findById(uom.getId());
            double qty = qtyAdjustOnHand.getCurrentValue();
            double uomFactor = selectedUom.getPrice();
            String uomFactorText = "(Uom factor : " + uomFactor + " . Uom Qty : " + (qty * uomFactor) + ")";
            uomInfoText.setText(uomFactorText);
            updateTotalCost();
        } else {
            selectedUom = null;
            double qty = qtyAdjustOnHand.getCurrentValue();
            double uomFactor = 1;
            String uomFactorText = "(Uom factor : " + uomFactor + " . Uom Qty : " + (qty * uomFactor) + ")";
            uomInfoText.setText(uomFactorText);
            updateTotalCost();
        }
    }

    /**
     * Closes every repository opened in onAttach and drops the listener, so no callback runs after
     * the dialog leaves its host.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
        batchRepository.close();
        itemRepository.close();
        costRepository.close();
        barcodeRepository.close();
        stockRepository.close();
        uomRepository.close();
    }

    /**
     * Lets a caller that is not the host activity receive the results; onAttach replaces it when
     * the context implements the interface.
     */
    public void setListener(StockAdjustmentListener listener) {
        this.listener = listener;
    }

    /**
     * Results reported by the dialog: a deleted line with a removal message, an updated or added
     * line, or a cancel.
     */
    public interface StockAdjustmentListener {
        void onItemDeleted(StockAdjustmentItem item, String message);

        void onItemUpdated(StockAdjustmentItem item);

        void onItemAdded(StockAdjustmentItem stockAdjustmentItem);

        void onCancelled();
    }

    /**
     * Entry in the UOM dropdown. An id of 0 marks the base unit, which onItemClick relies on, and
     * a package option carries the package id and description.
     */
    public static class UomOption {
        private long id = 0;
        private String name;

        public UomOption(PackageItem uom) {
            this.id = uom.getId();
            this.name = uom.getDescription();
        }

        public UomOption(String uom, double factor) {
            this.id = 0;
            this.name = uom;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * ArrayAdapter shows each entry through toString, so the dropdown lists the names.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Value describing one matrix variant: item id, barcode, X and Y values, and a quantity with
     * its actual counterpart. It is created only through its Builder.
     */
    public static class MatrixItemInfo {
        private long itemId;
        private String barcode;
        private String matrixX;
        private String matrixY;
        private double qty;
        private double actualQty;

        @Override
        public String toString() {
            return "MatrixItemInfo{" +
                    "itemId='" + itemId +
                    "', \nbarcode='" + barcode +
                    "', \nx='" + matrixX +
                    "', \ny='" + matrixY +
                    "', \nqty='" + qty +
                    "', \nactualQty='" + actualQty + "}";
        }

        private MatrixItemInfo(long itemId, String barcode, String x, String y, double qty, double actualQty) {
            this.itemId = itemId;
            this.barcode = barcode;
            this.matrixX = x;
            this.matrixY = y;
            this.qty = qty;
            this.actualQty = actualQty;
        }

        /**
         * Fields left unset build with zero or null values.
         */
        public static class Builder {
            private long itemId;
            private String barcode;
            private String matrixX;
            private String matrixY;
            private double qty;
            private double actualQty;

            public Builder() {
            }

            public StockAdjustmentItemDialog.MatrixItemInfo build() {
                return new StockAdjustmentItemDialog.MatrixItemInfo(itemId, barcode, matrixX, matrixY, qty, actualQty);
            }

            public StockAdjustmentItemDialog.MatrixItemInfo.Builder setActualQty(double val) {
                actualQty = val;
                return this;
            }

            public StockAdjustmentItemDialog.MatrixItemInfo.Builder setBarcode(String val) {
                barcode = val;
                return this;
            }

            public StockAdjustmentItemDialog.MatrixItemInfo.Builder setItemId(long val) {
                itemId = val;
                return this;
            }

            public StockAdjustmentItemDialog.MatrixItemInfo.Builder setQty(double val) {
                qty = val;
                return this;
            }

            public StockAdjustmentItemDialog.MatrixItemInfo.Builder setMatrixX(String val) {
                matrixX = val;
                return this;
            }

            public StockAdjustmentItemDialog.MatrixItemInfo.Builder setMatrixY(String val) {
                matrixY = val;
                return this;
            }
        }
    }
}
