/*
 * A dialog fragment for adding or editing one line of a receiving. It shows the item's name, code,
 * sale price, on-hand stock, cost, unit of measure, discount, batch, serial and matrix details,
 * and hands the edited ReceivingItem back through ItemEditorListener. newInstance packs the item
 * as JSON together with its options into the fragment arguments. onAttach opens the data sources,
 * onCreate unpacks the arguments, and onCreateDialog builds the view, resolves the product and UOM
 * choices, picks a starting cost with findExistingCost, fills the fields with bindItem and wires
 * the buttons. Changes to quantity, cost, discount and UOM all feed updateTotals, and onDetach
 * closes the data sources that onAttach opened.
 */
package app.receiving.itemeditor;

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
import androidx.recyclerview.widget.RecyclerView;

import common.core.feature.item.model.Item;
import app.core.inventory.stock.model.ItemType;
import app.inventory.cache.BatchLookup;
import app.inventory.cache.BatchRecord;
import app.inventory.cache.CellStore;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.PackageItem;
import app.inventory.cache.PackageItemDao;
import app.inventory.cache.CellEntry;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import app.stock.item.DataManager;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import com.obtevia.xilnex.mobilityeraman.R;
import receiving.session.ItemSearch;
import receiving.session.ReceivingBatch;
import receiving.session.ReceivingSession;
import app.receiving.validation.ItemValidator;
import app.core.result.AddItemResult;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import util.ActivityHelper;
import util.DateUtils;
import util.NumberFormatter;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.widget.SmartTextInputEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Serves as the click listener for the UOM field, the batch expiry button and the matrix filter
 * button, and as the item-click listener for the UOM dropdown; the two interface methods tell
 * these apart by view id or by the adapter item.
 */
public class AddReceivingItemDialog extends DialogFragment
  implements View.OnClickListener, AdapterView.OnItemClickListener {
  /**
   * Checks quantity limits before a new line is added. It is consulted only in add mode, when
   * over-receiving is off and a positive tolerance was passed.
   */
  ItemValidator validator = new ItemValidator();
  private Settings settings;
  private BatchLookup batchRepository;
  private StockDao stockRepository;
  private PackageItemDao uomRepository;
  private ItemEditorListener listener;
  private Chip stockTypeChip;
  private View uomSelectionView;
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
  private AutoCompleteTextView uomSelection;
  private TextInputLayout uomSelectionLayout;
  private TextView uomInfoText;
  private TextInputLayout discountPercentageLayout;
  private SmartTextInputEditText discountPercentageField;
  private TextInputLayout discountAmountLayout;
  private SmartTextInputEditText discountAmountField;
  private View batchInfoView;
  private TextInputLayout batchNoLayout;
  private SmartTextInputEditText batchNoField;
  private TextInputLayout batchExpiryLayout;
  private SmartTextInputEditText batchExpiryField;
  private MaterialButton batchExpiryButton;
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
  private View qtyInfoView;
  private QuantitySelectorView quantitySelector;
  private TextView expectedQtyInfo;
  private View matrixGroupInfoView;
  private ImageView filterMatrixButton;
  /**
   * The line being edited. onCreate deserializes it, onCreateDialog may replace it for a postpack
   * item, and the confirm handler changes it in place before handing this same object to the
   * listener.
   */
  private ReceivingItem item;
  /**
   * When set, bindItem hides the quantity and matrix sections and shows the matrix group section
   * instead.
   */
  private boolean matrixGroupMode = false;
  /**
   * True when an existing line is edited. The UOM choice is locked, the cost comes from the line
   * itself, a clear-all button is offered and confirming calls onUpdateItem instead of onAddItem.
   */
  private boolean editMode = false;
  /**
   * When false, every input is disabled and the dialog offers only a dismiss button, so nothing is
   * sent to the listener.
   */
  private boolean editable = true;
  /**
   * Passed as the session key to findSession when an earlier cost is looked up, and to the
   * validator; an empty value skips the cost lookup entirely.
   */
  private String serialNumber = null;
  private Date receivedDate;
  /**
   * When false, together with a positive tolerance, new lines go through the validator, and in
   * edit mode the quantity selector is capped.
   */
  private boolean allowOverReceive = true;
  /**
   * Upper bound for the quantity selector. It applies only in edit mode, with over-receiving off
   * and a value above zero.
   */
  private Double maxQty = null;
  /**
   * Extra percentage allowed on top of maxQty; for example, 50 lets a maxQty of 9 stretch to 13.5
   * before rounding.
   */
  private Double tolerancePercent = null;
  /**
   * Chooses how the tolerated maximum is rounded: 1.0 rounds up to a whole number, 2.0 rounds
   * down, and any other value leaves it unrounded.
   */
  private Double roundingMode = null;
  /**
   * Read from the allowUomFunction setting in onCreateDialog. It enables UOM selection, postpack
   * substitution and the UOM-based cost matching in findExistingCost.
   */
  private boolean allowUomFunction = false;
  /**
   * Identifiers handed back unchanged to onClearAll and onUpdateItem.
   */
  private ArrayList<String> selectedUids = new ArrayList<>();
  /**
   * Null means the UOM packages have not been loaded yet. loadUomOptions always assigns a list, so
   * later clicks only reopen the dropdown instead of loading again.
   */
  private List<PackageItem> uomOptions;
  /**
   * The package chosen as the unit of measure. Its getPrice() value serves as the UOM factor in
   * the info text, in the totals and in the confirmed line; null means the base unit.
   */
  private PackageItem selectedUom = null;
  /**
   * UOM name to preselect in the dropdown, matched case-insensitively; a postpack substitution
   * overwrites it with the package description.
   */
  private String selectedUomName = null;
  /**
   * Expiry of the batch being received. It is seeded from the item in bindItem, changed by the
   * date picker, and required on confirm for batch-tracked items.
   */
  private Date batchExpiryDate = null;
  private ItemRepository productRepository;
  /**
   * Pricing of the current item. It is resolved in onCreateDialog before loadUomOptions,
   * findExistingCost and bindItem, all of which read it.
   */
  private ProductPricing product;
  private CellStore costRepository;
  /**
   * A value above zero lets findExistingCost fall back to the active outlet price for this version
   * at receivedDate.
   */
  private long versionId;
  /**
   * Cost passed by the caller; 0 when the argument is missing. It is used only when the item
   * carries no cost of its own and the value is above zero.
   */
  private double passedCost;
  /**
   * The cost, maxQty, tolerancePercent and roundingMode arguments are unboxed into the Bundle, so
   * they must be non-null, and date must be non-null because its time is read. Every value is read
   * back in onCreate under the same keys.
   */
  public static AddReceivingItemDialog newInstance(ReceivingItem item, String serialNumber,
                                                   long versionId, Date date,
                                                   Double cost, String selectedUomName,
                                                   Double maxQty, Double tolerancePercent,
                                                   Double roundingMode,
                                                   boolean allowOverReceive,
                                                   ArrayList<String> selectedUids,
                                                   boolean matrixGroupMode, boolean editMode, boolean editable) {
    AddReceivingItemDialog dlg = new AddReceivingItemDialog();
    Bundle args = new Bundle();

    Gson gson = new Gson();
    // The item travels as a Gson JSON string and onCreate turns it back into a ReceivingItem, so
    // the dialog works on a copy of the caller's object.
    args.putString("ars.im.io", gson.toJson(item));
    args.putString("ars.sn.id", serialNumber);
    args.putLong("ars.vr.id", versionId);
    args.putLong("ars.rg.de", date.getTime());
    args.putDouble("ars.ps.ct", cost);
    args.putString("ars.ps.um", selectedUomName);
    args.putDouble("ars.ps.mx.ed.qy", maxQty);
    args.putDouble("ars.ps.po.re.qy.ed.td.pt", tolerancePercent);
    args.putDouble("ars.ps.po.re.qy.ed.td.rg", roundingMode);
    args.putBoolean("ars.paw.or.lt", allowOverReceive);
    args.putStringArrayList("ars.rr.mt.im.uid.lt", selectedUids);
    args.putBoolean("ars.is.mx.gp.im", matrixGroupMode);
    args.putBoolean("ars.is.an.et", editMode);
    args.putBoolean("ars.is.ee", editable);
    dlg.setArguments(args);
    return dlg;
  }

  /**
   * Fills every field from the item and sets section visibility and enablement by item type and
   * mode. cost is the starting cost chosen in onCreateDialog; a positive value overrides the
   * stock-cell or product cost, but edit mode replaces both with the item's own cost.
   */
  private void bindItem(app.receiving.itemeditor.AddReceivingItemDialog.ReceivingItem item, Double cost) {
    StockDao sr = this.stockRepository;
    CellStore cr = this.costRepository;

    // The stock row gives the on-hand figure; the cell row, when present, takes priority over the
    // product for both sale price and cost.
    Stock stock = sr.findForItemAndOutlet(item.getId(), this.settings.getOutlet()
      .getId(), false);

    CellEntry cell = cr.findByItemAndOutlet(item.getId(), this.settings.getOutlet()
      .getId());

    // Name, code, price, on-hand, discount amount and matrix fields are display-only in every
    // mode; the discount amount is recomputed by updateTotals.
    this.itemNameLayout.setEnabled(false);
    this.itemNameField.setEnabled(false);

    this.itemCodeLayout.setEnabled(false);
    this.itemCodeField.setEnabled(false);

    this.salesPriceLayout.setEnabled(false);
    this.salesPriceField.setEnabled(false);

    this.currentOnHandLayout.setEnabled(false);
    this.currentOnHandField.setEnabled(false);

    this.discountAmountLayout.setEnabled(false);
    this.discountAmountField.setEnabled(false);

    this.matrixBarcodeLayout.setEnabled(false);
    this.matrixBarcodeField.setEnabled(false);

    this.matrixXLayout.setEnabled(false);
    this.matrixXField.setEnabled(false);

    this.matrixYLayout.setEnabled(false);
    this.matrixYField.setEnabled(false);

    // Decimal places come from the settings as doubles and are truncated to int before formatting,
    // so a stored 2.0 gives two decimals.
    Settings settings = Objects.requireNonNull(SettingsProvider.getInstance()
      .getSettings());
    double quantityDecimalPoint = settings.getSetting("receivingQuantityDecimalPoint", 0d);

    Settings settings2 = Objects.requireNonNull(SettingsProvider.getInstance()
      .getSettings());
    double priceDecimalPoint = settings2.getSetting("receivingPriceDecimalPoint", 0d);

    // Maps the item type to a label for the chip; any type not listed, including null, gives an
    // empty label.
    String stockType = ItemType.NORMAL == item.getItemType() ? "Normal Item" : ItemType.MATRIX == item.getItemType() ? "Matrix Item" : ItemType.SERIAL == item.getItemType() ? "Serial Item" : ItemType.BUNDLE == item.getItemType() ? "Bundle Item" : ItemType.POSTPACK == item.getItemType() ? "Postpack Item" : ItemType.PREPACK == item.getItemType() ? "Prepack Item" : ItemType.SERVICE == item.getItemType() ? "Service Item" : ItemType.WEIGHTED == item.getItemType() ? "Weighted Item" : ItemType.VOUCHER == item.getItemType() ? "Voucher Item" : ItemType.RECIPE == item.getItemType() ? "Recipe Item" : "";
    this.stockTypeChip.setText(stockType);

    this.itemNameField.setText(item.getName());
    this.itemCodeField.setText(item.getItemCode());
    // With no stock cell this reads the product's base price, so product must be resolved before
    // bindItem runs.
    double itemPrice = cell != null ? cell.getSalePrice() : this.product.getBasePrice();
    int priceDecimal = (int) priceDecimalPoint;
    SmartTextInputEditText itemPriceField = this.salesPriceField;
    itemPriceField.setText(NumberFormatter.format(itemPrice, priceDecimal));

    // A line with no quantity starts at 1.
    this.quantitySelector.setCurrentValue(item.getQuantity() != null ? item.getQuantity()
      .doubleValue() : 1d);
    // Without a stock row the on-hand field is left as it is.
    if (stock != null) {
      double totalOnHand = stock.getTotalOnHand();
      int qtyDecimal = (int) quantityDecimalPoint;


      SmartTextInputEditText field = this.currentOnHandField;
      field.setText(NumberFormatter.format(totalOnHand, qtyDecimal));
    }

    // The cost starts from the cell or product cost and is overridden by a positive passed cost.
    // For example, a cell cost of 4.00 with a passed cost of 5.5 shows 5.50 at two decimals, while
    // a passed null or 0 keeps 4.00.
    double itemCost = cell != null ? cell.getCost() : this.product.getCostPrice();
    if ((cost != null) && (cost.doubleValue() > 0.0D)) {
      itemCost = cost.doubleValue();
    }
    SmartTextInputEditText costField = this.costField;
    costField.setText(NumberFormatter.format(itemCost, priceDecimal));

    // In edit mode the line's own cost wins over everything above, and a line without a cost shows
    // 0.
    if (editMode) {
      itemCost = item.getExistingCost() != null ? item.getExistingCost()
        .doubleValue() : 0.0D;
      costField.setText(NumberFormatter.format(itemCost, priceDecimal));
    }

    double discountAmount = item.getDiscountAmount() != null ? item.getDiscountAmount()
      .doubleValue() : 0d;

    double discountPercentage = item.getDiscountPercent() != null ? item.getDiscountPercent()
      .doubleValue() : 0d;

    SmartTextInputEditText discountAmountField = this.discountAmountField;
    int amountDecimalPoint = (int) priceDecimalPoint;
    discountAmountField.setText(NumberFormatter.format(discountAmount, amountDecimalPoint));
    SmartTextInputEditText discountPercentField = this.discountPercentageField;
    discountPercentField.setText(NumberFormatter.format(discountPercentage, amountDecimalPoint));

    // AllowCostView controls both the cost and the sale price sections; a recipe item hides cost
    // again further down.
    if (this.settings.isEnabled("AllowCostView")) {
      this.costView.setVisibility(View.VISIBLE);
      this.salesPriceView.setVisibility(View.VISIBLE);
    } else {
      this.costView.setVisibility(View.GONE);
      this.salesPriceView.setVisibility(View.GONE);
    }

    // The batch section starts hidden and disabled; only batch-tracked items reopen it. The expiry
    // text field stays disabled either way, so dates are entered only through the picker button.
    this.batchInfoView.setVisibility(View.GONE);
    this.batchNoLayout.setEnabled(false);
    this.batchNoField.setEnabled(false);
    this.batchExpiryLayout.setEnabled(false);
    this.batchExpiryField.setEnabled(false);
    this.batchExpiryButton.setVisibility(View.GONE);
    if (item.isBatchTracked()) {
      this.batchInfoView.setVisibility(View.VISIBLE);
      this.batchNoLayout.setEnabled(true);
      this.batchNoField.setEnabled(true);
      this.batchExpiryButton.setVisibility(View.VISIBLE);
      this.batchExpiryDate = item.getBatchExpiryDate();
      this.batchNoField.setText(item.getBatchNo());
      this.batchExpiryField.setText(item.getBatchExpiryDate() != null ?
        DateUtils.format(item.getBatchExpiryDate()) : null);
    }

    // Serial fields are cleared and hidden first, so a non-serial item never shows serial values.
    this.serialInfoView.setVisibility(View.GONE);
    this.serialNoLayout.setEnabled(false);
    this.serialNoField.setEnabled(false);
    this.altSerialNoLayout.setEnabled(false);
    this.altSerialNoField.setEnabled(false);
    this.serialNoField.setText(null);
    this.altSerialNoField.setText(null);
    if (ItemType.SERIAL == item.getItemType()) {
      this.serialInfoView.setVisibility(View.VISIBLE);
      this.serialNoLayout.setEnabled(true);
      this.serialNoField.setEnabled(true);
      this.altSerialNoLayout.setEnabled(true);
      this.altSerialNoField.setEnabled(true);

      this.serialNoField.setText(item.getSerialNo());
      this.altSerialNoField.setText(item.getAltSerialNo());

      // A serial item always counts as one unit, so quantity is locked. Without cost view there is
      // nothing left to edit, so the item is handed to onAddItem unchanged and the fragment
      // dismisses itself before the dialog is even built.
      this.quantitySelector.setEnabled(false);
      if (!this.settings.isEnabled("AllowCostView")) {
        this.listener.onAddItem(item);

        dismiss();
      }
    }
    this.qtyInfoView.setVisibility(View.VISIBLE);
    this.matrixInfoView.setVisibility(View.GONE);
    this.matrixGroupInfoView.setVisibility(View.GONE);
    // Matrix group mode swaps the quantity section for the group section. For a stored matrix item
    // it builds one entry per non-null variant, with barcode, variant code, variant name and zero
    // quantities.
    if (this.matrixGroupMode) {
      this.qtyInfoView.setVisibility(View.GONE);
      this.matrixInfoView.setVisibility(View.GONE);
      this.matrixGroupInfoView.setVisibility(View.VISIBLE);
      if (item.getId() > 0) {
        DataManager manager = new DataManager(
          Objects.requireNonNull(SettingsProvider.getInstance()
            .getSettings()));

        manager.setOutlet(SettingsProvider.getInstance()
          .getSettings()
          .getOutlet());


        Item selectedItem = manager.findItem(item.getId());

        if ((selectedItem != null) && (ItemType.MATRIX == selectedItem.getStockType())
          && ((selectedItem instanceof MatrixItem))) {
          List<MatrixItemInfo> matrixItems = new ArrayList<>();
          MatrixItem matrixItem = (MatrixItem) selectedItem;
          if (matrixItem.getVariants().size() > 0) {
            for (MatrixVariantItem variant : matrixItem.getVariants()) {
              if (variant != null) {
                MatrixItemInfo.MatrixItemInfoBuilder builder = new MatrixItemInfo.MatrixItemInfoBuilder();
                builder.setBarcode(variant.getBarcode());
                builder.setX(variant.getVariantCode());
                builder.setY(variant.getVariantName());
                builder.setQty(0);
                builder.setExpectedQty(0);
                builder.setItemId(variant.getItemId());
                matrixItems.add(builder.build());
              }
            }
          }
        }
      }
    }

    // The matrix section appears only for a matrix item that already carries a barcode, and of its
    // fields only the barcode field is enabled.
    if ((ItemType.MATRIX == item.getItemType()) && (!TextUtils.isEmpty(item.getMatrixBarcode()))) {
      this.matrixInfoView.setVisibility(View.VISIBLE);
      this.matrixBarcodeLayout.setEnabled(true);
      this.matrixBarcodeField.setEnabled(true);
      this.matrixBarcodeField.setText(item.getMatrixBarcode());
      this.matrixXField.setText(item.getMatrixX());
      this.matrixYField.setText(item.getMatrixY());
    }

    if (ItemType.RECIPE == item.getItemType()) {
      this.costView.setVisibility(View.GONE);
    }

    // The expected quantity is the UOM quantity divided by a positive factor, with 1 used
    // otherwise. For example, a UOM quantity of 24 and a factor of 12 show "Expected Qty : 2"
    // followed by "(UOM) : 24"; a factor of 1 or less shows only the first line.
    double uomFactor = (item.getUomFactor() != null) && (item.getUomFactor()
      .doubleValue() > 0.0D) ? item.getUomFactor()
      .doubleValue() : 1.0D;
    double expectedQty = 0.0D;
    double expectedQtyUom = 0.0D;
    if (item.getUomQty() != null) {
      expectedQtyUom = item.getUomQty()
        .doubleValue();
      expectedQty = expectedQtyUom / uomFactor;
    }

    String expectedQtyInfo = "";
    if (uomFactor > 1.0D) {
      int qtyDecimal = (int) quantityDecimalPoint;

      expectedQtyInfo = "Expected Qty : " + NumberFormatter.format(expectedQty, qtyDecimal) + "\n(UOM) : " + NumberFormatter.format(expectedQtyUom, qtyDecimal);
    } else {
      int qtyDecimal = (int) quantityDecimalPoint;
      expectedQtyInfo = "Expected Qty : " + NumberFormatter.format(expectedQty, qtyDecimal);
    }
    this.expectedQtyInfo.setText(expectedQtyInfo);

    this.itemRemarkField.setText(item.getRemarks());

    // Read-only mode disables every input, hides the expiry picker and blocks typing and the plus
    // and minus buttons on the quantity selector.
    if (!this.editable) {
      this.itemNameLayout.setEnabled(false);
      this.itemNameField.setEnabled(false);
      this.itemCodeLayout.setEnabled(false);
      this.itemCodeField.setEnabled(false);
      this.salesPriceLayout.setEnabled(false);
      this.salesPriceField.setEnabled(false);
      this.currentOnHandLayout.setEnabled(false);
      this.currentOnHandField.setEnabled(false);
      this.costLayout.setEnabled(false);
      this.costField.setEnabled(false);
      this.uomSelectionLayout.setEnabled(false);
      this.uomSelection.setEnabled(false);
      this.discountPercentageLayout.setEnabled(false);
      this.discountPercentageField.setEnabled(false);
      this.discountAmountLayout.setEnabled(false);
      this.discountAmountField.setEnabled(false);
      this.batchNoLayout.setEnabled(false);
      this.batchNoField.setEnabled(false);
      this.batchExpiryLayout.setEnabled(false);
      this.batchExpiryField.setEnabled(false);
      this.batchExpiryButton.setVisibility(View.GONE);
      this.serialNoLayout.setEnabled(false);
      this.serialNoField.setEnabled(false);
      this.altSerialNoLayout.setEnabled(false);
      this.altSerialNoField.setEnabled(false);
      this.matrixBarcodeLayout.setEnabled(false);
      this.matrixBarcodeField.setEnabled(false);
      this.matrixXLayout.setEnabled(false);
      this.matrixXField.setEnabled(false);
      this.matrixYLayout.setEnabled(false);
      this.matrixYField.setEnabled(false);
      this.itemRemarkLayout.setEnabled(false);
      this.itemRemarkField.setEnabled(false);
      this.quantitySelector.setTouchEditable(false);
      this.quantitySelector.getIncrementButton().setClickable(false);
      this.quantitySelector.getDecrementButton().setClickable(false);
    }
  }

  /**
   * Looks in the receiving session found by key for an earlier line of the same item that had a
   * positive cost, and returns the first match in list order. Serial items match on code and
   * serial, matrix items on code and matrix barcode, and other items on code and batch, then on
   * UOM. If nothing matches and versionId is positive, it returns the active outlet price. It
   * returns null for a null item or an empty key.
   */
  private Double findExistingCost(app.receiving.itemeditor.AddReceivingItemDialog.ReceivingItem receivingItem, String key) {
    Double costVal = null;

    if ((receivingItem != null) && (!TextUtils.isEmpty(key))) {
      ItemSearch searcher = new ItemSearch(this.settings);
      ReceivingSession session = searcher.findSession(key);

      if ((session != null) && (session.getOrCreateItemsList() != null)) {
        for (ReceivingBatch batch : session.getOrCreateItemsList()) {
          // A batch whose quantity is null or not above zero is passed over. All code and number
          // comparisons that follow ignore case.
          if ((batch.getQuantity() == null) || (batch.getQuantity().longValue() <= 0L));
          else if (ItemType.SERIAL == receivingItem.getItemType()) {
            if ((!TextUtils.isEmpty(batch.getItemCode())) && (!TextUtils.isEmpty(receivingItem.getItemCode())) && (batch.getItemCode().equalsIgnoreCase(receivingItem.getItemCode())) && (!TextUtils.isEmpty(batch.getSerialNumber())) && (!TextUtils.isEmpty(receivingItem.getSerialNo())) && (batch.getSerialNumber().equalsIgnoreCase(receivingItem.getSerialNo())) && (batch.getCost() != null) && (batch.getCost().doubleValue() > 0.0D)) {
              costVal = batch.getCost();
              break;
            }
          } else if (ItemType.MATRIX == receivingItem.getItemType()) {
            // A matrix line matches on item code plus matrix code against the item's matrix
            // barcode.
            if ((!TextUtils.isEmpty(batch.getItemCode())) && (!TextUtils.isEmpty(receivingItem.getItemCode())) && (batch.getItemCode().equalsIgnoreCase(receivingItem.getItemCode())) && (!TextUtils.isEmpty(batch.getMatrixCode())) && (!TextUtils.isEmpty(receivingItem.getMatrixBarcode())) && (batch.getMatrixCode().equalsIgnoreCase(receivingItem.getMatrixBarcode())) && (batch.getCost() != null) && (batch.getCost().doubleValue() > 0.0D)) {
              costVal = batch.getCost();
              break;
            }
          } else {
            // A batched line with the same item code and batch number wins first. A line that
            // fails this test still goes on to the UOM checks below.
            if ((batch.isBatched()) && (!TextUtils.isEmpty(batch.getItemCode())) && (!TextUtils.isEmpty(receivingItem.getItemCode())) && (batch.getItemCode().equalsIgnoreCase(receivingItem.getItemCode())) && (!TextUtils.isEmpty(batch.getBatchNo())) && (!TextUtils.isEmpty(receivingItem.getBatchNo())) && (batch.getBatchNo().equalsIgnoreCase(receivingItem.getBatchNo())) && (batch.getCost() != null) && (batch.getCost().doubleValue() > 0.0D)) {
              costVal = batch.getCost();
              break;
            }if (this.allowUomFunction) {
              String enteredUom = this.uomSelection.getText().toString();
              // First case: the line's package id equals the selected package, and the typed UOM
              // equals the line's UOM, which must not be EACH.
              if ((!TextUtils.isEmpty(batch.getItemCode())) && (!TextUtils.isEmpty(receivingItem.getItemCode())) && (batch.getCost() != null) && (batch.getCost().doubleValue() > 0.0D) && (batch.getItemCode().equalsIgnoreCase(receivingItem.getItemCode())) && (batch.getPackageId() != null) && (batch.getPackageId().longValue() > 0L) && (this.selectedUom != null) && (batch.getPackageId().longValue() == this.selectedUom.getId()) && (!TextUtils.isEmpty(batch.getUom())) && (!TextUtils.isEmpty(enteredUom)) && (!"EACH".equalsIgnoreCase(batch.getUom())) && (enteredUom.equalsIgnoreCase(batch.getUom()))) {
                costVal = batch.getCost();
                break;
              }if ((!TextUtils.isEmpty(batch.getItemCode())) && (!TextUtils.isEmpty(receivingItem.getItemCode())) && (batch.getItemCode().equalsIgnoreCase(receivingItem.getItemCode())) && (batch.getCost() != null) && (batch.getCost().doubleValue() > 0.0D) && ((batch.getPackageId() == null) || (batch.getPackageId().longValue() < 1L)) && (this.selectedUom == null) && (!TextUtils.isEmpty(batch.getUom())) && (!"EACH".equalsIgnoreCase(batch.getUom())) && (!TextUtils.isEmpty(enteredUom)) && (!"EACH".equalsIgnoreCase(enteredUom)) && (batch.getUom().equalsIgnoreCase(enteredUom))) {
                costVal = batch.getCost();
                break;
              }if ((!TextUtils.isEmpty(batch.getItemCode())) && (!TextUtils.isEmpty(receivingItem.getItemCode())) && (batch.getItemCode().equalsIgnoreCase(receivingItem.getItemCode())) && (batch.getCost() != null) && (batch.getCost().doubleValue() > 0.0D) && ((batch.getPackageId() == null) || (batch.getPackageId().longValue() < 1L)) && (this.selectedUom == null) && (((TextUtils.isEmpty(enteredUom)) || ((!TextUtils.isEmpty(enteredUom)) && ("EACH".equalsIgnoreCase(enteredUom))))) && (((TextUtils.isEmpty(batch.getUom())) || ((!TextUtils.isEmpty(batch.getUom())) && ("EACH".equalsIgnoreCase(batch.getUom())))))) {
                costVal = batch.getCost();
                break;
              }
            } else {
              // Without the UOM function the product's own unit is compared instead of the typed
              // one, still only for lines without a package and with no package selected.
              String productUom = this.product.getUnitOfMeasurement();
              if ((!TextUtils.isEmpty(batch.getItemCode())) && (!TextUtils.isEmpty(receivingItem.getItemCode())) && (batch.getCost() != null) && (batch.getCost().doubleValue() > 0.0D) && (batch.getItemCode().equalsIgnoreCase(receivingItem.getItemCode())) && (this.selectedUom == null) && ((batch.getPackageId() == null) || (batch.getPackageId().longValue() < 1L)) && (!TextUtils.isEmpty(batch.getUom())) && (!TextUtils.isEmpty(productUom)) && (productUom.equalsIgnoreCase(batch.getUom()))) {
                costVal = batch.getCost();
                break;
              }if ((!TextUtils.isEmpty(batch.getItemCode())) && (!TextUtils.isEmpty(receivingItem.getItemCode())) && (batch.getCost() != null) && (batch.getCost().doubleValue() > 0.0D) && (batch.getItemCode().equalsIgnoreCase(receivingItem.getItemCode())) && (this.selectedUom == null) && ((batch.getPackageId() == null) || (batch.getPackageId().longValue() < 1L)) && (((TextUtils.isEmpty(productUom)) || ((!TextUtils.isEmpty(productUom)) && ("EACH".equalsIgnoreCase(productUom))))) && (((TextUtils.isEmpty(batch.getUom())) || ((!TextUtils.isEmpty(batch.getUom())) && ("EACH".equalsIgnoreCase(batch.getUom())))))) {
                costVal = batch.getCost();
                break;
              }
            }
          }
        }
      }

      // The searcher is closed after the loop, on both the matching and the non-matching path.
      searcher.close();

      // For example, with versionId 7 and no matching line, the outlet price for version 7 at
      // receivedDate is returned, and that may itself be null.
      if ((costVal == null) && (this.versionId > 0L)) {
        costVal = this.product.findActiveOutletPrice(this.settings.getOutlet().getId(), this.versionId, this.receivedDate);
      }
    }

    return costVal;
  }

  /**
   * Collects the packages whose content item is the current item and keeps those that can be
   * received at this outlet, then rebuilds the dropdown. Disabled products are dropped. An outlet
   * stock row keeps a package only when it is in stock; without one, a second lookup with an empty
   * outlet id must report stock.
   */
  private void loadUomOptions() {

    long productId = this.item.getId();
    List<PackageItem> uoms = this.uomRepository.listByContentItemId(productId);
    List<PackageItem> uomItems = new ArrayList<>();

    if (uoms != null) {
      for (PackageItem uom : uoms) {
        // Pricing and stock are looked up by each package's content item id.
        ProductPricing packagedProduct = this.productRepository.findPricing(uom.getContentItemId());

        Stock packageStock = this.stockRepository.findForItemAndOutlet(uom.getContentItemId(), this.settings
          .getOutlet()
          .getId(), false);
        boolean hasStock = false;
        boolean canSellPackage = false;
        // canSellPackage only records that an outlet stock row exists, and hasStock records
        // whether that row is in stock.
        if (packageStock != null) {
          hasStock = packageStock.isInStock();
          canSellPackage = true;
        }

        boolean packageInStock = false;
        // This second stock lookup passes an empty outlet id, and it only matters when no outlet
        // row exists.
        Stock sharedPackageStock = this.stockRepository.findForItemAndOutlet(uom.getContentItemId(), "", false);

        // A disabled product drops the package. When no pricing is found the package is not
        // counted as disabled.
        if ((packagedProduct != null) && (packagedProduct.isDisabledFlag())) {
        } else {
          if ((sharedPackageStock != null) && (sharedPackageStock.isInStock())) {
            packageInStock = true;
          }

          // For example, an outlet row that is out of stock drops the package even if the second
          // lookup reports stock.
          if ((canSellPackage) && (hasStock)) {
            uomItems.add(uom);
          } else if ((!canSellPackage) && (packageInStock)) {
            uomItems.add(uom);
          }
        }
      }
    }
    // Assigned even when empty, which marks the options as loaded for later clicks.
    this.uomOptions = uomItems;

    populateUomDropdown();
  }

  /**
   * Builds the dropdown with the base unit first, followed by one entry per kept package. It
   * preselects selectedUomName or, without one, the base unit, and updates the UOM info line. Edit
   * mode locks the choice.
   */
  private void populateUomDropdown() {
    List<UomOption> options = new ArrayList<>();
    ProductPricing productPricing = this.product;
    String baseUom = null;
    if ((productPricing != null) && (!TextUtils.isEmpty(productPricing.getUnitOfMeasurement()))) {
      baseUom = productPricing.getUnitOfMeasurement();
    } else {
      baseUom = "EACH";
    }
    // The base option carries item id 0, which onItemClick treats as clearing the package
    // selection; it is named after the product's unit, or EACH when that is missing.
    options.add(new UomOption(baseUom, 1.0));

    // The adapter is attached and opened only when at least one package exists, so an item without
    // packages shows just the preselected text.
    if ((this.uomOptions != null) && (this.uomOptions.size() > 0)) {
      for (PackageItem contained : this.uomOptions) {
        options.add(new UomOption(contained));
      }

      ArrayAdapter<UomOption> adapter = new ArrayAdapter<>(
        requireContext(),
        R.layout.com_obtevia_xilnex_module_receiving_dropdown_menu_popup_item,
        options);
      this.uomSelection.setAdapter(adapter);
      this.uomSelection.showDropDown();
    }

    // The name is compared case-insensitively against every option, and text is set without
    // filtering the list. A name that matches nothing leaves the field and the info line
    // untouched.
    if (!TextUtils.isEmpty(selectedUomName)) {
      for (int i = 0; i < options.size(); i++) {
        String name = options.get(i)
          .getName();
        if (selectedUomName.equalsIgnoreCase(name)) {
          this.uomSelection.setListSelection(i);
          this.uomSelection.setText(name, false);

          double qty = this.quantitySelector.getCurrentValue();
          double uomFactor = 1d;
          // The factor comes from the selected package, else from a positive item factor, else
          // stays 1, the same order updateTotals uses.
          if (this.selectedUom != null) {
            uomFactor = this.selectedUom.getPrice();
          } else if ((this.item.getUomFactor() != null) && (this.item.getUomFactor()
            .doubleValue() > 0.0D)) {
            uomFactor = this.item.getUomFactor()
              .doubleValue();
          }
          // For example, a quantity of 3 with a factor of 12.0 shows "(Uom factor : 12.0 . Uom Qty
          // : 36.0)".
          String uomFactorInfo = "(Uom factor : " + uomFactor + " . Uom Qty : " + qty * uomFactor + ")";
          this.uomInfoText.setText(uomFactorInfo);
          break;
        }
      }
    } else {
      // With no name to preselect the base unit is chosen and the factor shown is always 1.
      String name = options.get(0)
        .getName();
      this.uomSelection.setListSelection(0);
      this.uomSelection.setText(name, false);
      double qty = this.quantitySelector.getCurrentValue();
      double uomFactor = 1d;
      String uomFactorInfo = "(Uom factor : " + uomFactor + " . Uom Qty : " + qty * uomFactor + ")";
      this.uomInfoText.setText(uomFactorInfo);
    }

    if (this.editMode) {
      this.uomSelection.setEnabled(false);
    }
  }

  /**
   * Recomputes the total cost and the discount amount from the cost and discount percentage
   * fields, the UOM factor and the quantity, writing the total into the total text and the
   * discount into the discount amount field. It runs on every cost, discount, quantity and UOM
   * change.
   */
  private void updateTotals() {
    Settings settings = Objects.requireNonNull(SettingsProvider.getInstance()
      .getSettings());
    double quantityDecimalPoint = settings.getSetting("receivingQuantityDecimalPoint", 0d);

    Settings settings2 = Objects.requireNonNull(SettingsProvider.getInstance()
      .getSettings());
    double priceDecimalPoint = settings2.getSetting("receivingPriceDecimalPoint", 0d);

    int priceDecimal = (int) priceDecimalPoint;
    int qtyDecimal = (int) quantityDecimalPoint;

    // Partial input such as "." or "-" counts as zero.
    double price = 0;
    if (!TextUtils.isEmpty(this.costField.getText())) {
      try {
        price = Double.parseDouble(this.costField.getText().toString());
      } catch (NumberFormatException e) {
        price = 0;
      }
    }

    double discPercent = 0;
    if (!TextUtils.isEmpty(this.discountPercentageField.getText())) {
      try {
        discPercent = Double.parseDouble(this.discountPercentageField.getText().toString());
      } catch (NumberFormatException e) {
        discPercent = 0;
      }
    }

    // The unit cost is rounded to the price decimals before the discount is taken off.
    BigDecimal priceWithUom = BigDecimal.valueOf(price).setScale(priceDecimal, RoundingMode.HALF_UP);
    BigDecimal discValue = new BigDecimal(0).setScale(priceDecimal, RoundingMode.HALF_UP);
    if (discPercent > 0) {
      // The percentage is turned into a fraction by double division before the multiplication, so
      // the discount keeps the full binary fraction until a later rounding.
      discValue = priceWithUom.multiply(new BigDecimal(discPercent / 100));
    }
    // The factor is the selected package's price, else a positive item factor, else 1, the same
    // order used for the info text.
    double uomFactor = 1;
    if (this.selectedUom != null) {
      uomFactor = this.selectedUom.getPrice();
    } else if ((this.item.getUomFactor() != null) && (this.item.getUomFactor().doubleValue() > 0.0D)) {
      uomFactor = this.item.getUomFactor().doubleValue();
    }
    // The factor and quantity are rounded to the quantity decimals, so with 0 decimals a factor of
    // 1.5 becomes 2 and a quantity of 2.5 becomes 3.
    BigDecimal uomFactorBigDecimal = new BigDecimal(uomFactor).setScale(qtyDecimal, RoundingMode.HALF_UP);
    priceWithUom = priceWithUom
      .subtract(discValue)
      .setScale(priceDecimal, RoundingMode.HALF_UP);

    double qty = this.quantitySelector.getCurrentValue();
    BigDecimal qtyBigDecimal = new BigDecimal(qty).setScale(qtyDecimal, RoundingMode.HALF_UP);

    // For example, a cost of 10 with 10% off at two price decimals and zero quantity decimals, a
    // factor of 12 and a quantity of 3 gives 9.00 × 12 × 3 = 324.00.
    double totalCost = priceWithUom
      .multiply(uomFactorBigDecimal)
      .multiply(qtyBigDecimal)
      .setScale(priceDecimal, RoundingMode.HALF_UP)
      .doubleValue();

    this.totalCostText.setText(getString(
      R.string.com_obtevia_xilnex_module_receiving_editor_totalCost,
      NumberFormatter.format(totalCost)));

    // The discount shown is the per-unit discount times factor times quantity; in the example
    // above that is 1.00 × 12 × 3 = 36. It overwrites whatever the line carried as a discount
    // amount.
    BigDecimal discTotal = new BigDecimal(0).setScale(priceDecimal, RoundingMode.HALF_UP);
    if (discPercent > 0) {
      discTotal = discValue.multiply(uomFactorBigDecimal)
        .multiply(qtyBigDecimal);
    }
    double discValue2 = discTotal.doubleValue();
    this.discountAmountField.setText(NumberFormatter.format(discValue2, priceDecimal));
  }

  /**
   * Builds the dialog. It finds the views and wires the listeners, caps the quantity in edit mode,
   * substitutes a postpack with its content product when the UOM function is on, loads pricing and
   * UOM options, chooses the starting cost and binds the item. The order matters: product and UOM
   * state must exist before findExistingCost and bindItem read them. settings comes from onAttach,
   * which runs before this.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog alert;
    View rootView = requireActivity().getLayoutInflater()
      .inflate(R.layout.com_obtevia_xilnex_module_receiving_dialog_add_item_quantity_editor,
        null);

    // Some lookups discard their result; only the views kept in fields or locals are used later.
    this.stockTypeChip = (Chip) rootView.findViewById(R.id.vStockType);
    rootView.findViewById(R.id.vItemNameView);
    this.itemNameLayout = (TextInputLayout) rootView.findViewById(R.id.vItemNameLayout);
    this.itemNameField = (SmartTextInputEditText) rootView.findViewById(R.id.vItemNameField);
    rootView.findViewById(R.id.vItemCodeView);
    this.itemCodeLayout = (TextInputLayout) rootView.findViewById(R.id.vItemCodeLayout);
    this.itemCodeField = (SmartTextInputEditText) rootView.findViewById(R.id.vItemCodeField);
    this.salesPriceView = rootView.findViewById(R.id.vSalesPriceView);
    this.salesPriceLayout = (TextInputLayout) rootView.findViewById(R.id.vSalesPriceLayout);
    this.salesPriceField = (SmartTextInputEditText) rootView.findViewById(R.id.vSalesPriceField);
    rootView.findViewById(R.id.vCurrentOnHandView);
    this.currentOnHandLayout = (TextInputLayout) rootView.findViewById(R.id.vCurrentOnHandLayout);
    this.currentOnHandField = (SmartTextInputEditText) rootView.findViewById(R.id.vCurrentOnHandField);
    this.costView = rootView.findViewById(R.id.vCostView);
    this.costLayout = (TextInputLayout) rootView.findViewById(R.id.vCostLayout);
    this.costField = (SmartTextInputEditText) rootView.findViewById(R.id.vCostField);
    this.totalCostText = (TextView) rootView.findViewById(R.id.vTotalCostTxt);
    this.uomSelectionView = rootView.findViewById(R.id.vUomSelectionView);
    this.uomSelectionLayout = (TextInputLayout) rootView.findViewById(R.id.vUomSelectionLayout);
    this.uomSelection = (AutoCompleteTextView) rootView.findViewById(R.id.vUomSelection);
    this.uomInfoText = (TextView) rootView.findViewById(R.id.vUomInfoTxt);
    rootView.findViewById(R.id.vDiscountView);
    rootView.findViewById(R.id.vDiscountPercentageView);
    this.discountPercentageLayout = (TextInputLayout) rootView.findViewById(R.id.vDiscountPercentageLayout);
    this.discountPercentageField = (SmartTextInputEditText) rootView.findViewById(R.id.vDiscountPercentageField);
    rootView.findViewById(R.id.vDiscountAmountView);
    this.discountAmountLayout = (TextInputLayout) rootView.findViewById(R.id.vDiscountAmountLayout);
    this.discountAmountField = (SmartTextInputEditText) rootView.findViewById(R.id.vDiscountAmountField);
    this.batchInfoView = rootView.findViewById(R.id.vBatchInfoView);
    rootView.findViewById(R.id.vBatchNoView);
    this.batchNoLayout = (TextInputLayout) rootView.findViewById(R.id.vBatchNoLayout);
    this.batchNoField = (SmartTextInputEditText) rootView.findViewById(R.id.vBatchNoField);
    rootView.findViewById(R.id.vBatchExpiryView);
    this.batchExpiryLayout = (TextInputLayout) rootView.findViewById(R.id.vBatchExpiryLayout);
    this.batchExpiryField = (SmartTextInputEditText) rootView.findViewById(R.id.vBatchExpiryField);
    this.batchExpiryButton = (MaterialButton) rootView.findViewById(R.id.vBtnBatchExpiry);
    this.serialInfoView = rootView.findViewById(R.id.vSerialInfoView);
    rootView.findViewById(R.id.vSerialNoView);
    this.serialNoLayout = (TextInputLayout) rootView.findViewById(R.id.vSerialNoLayout);
    this.serialNoField = (SmartTextInputEditText) rootView.findViewById(R.id.vSerialNoField);
    rootView.findViewById(R.id.vAltSerialNoView);
    this.altSerialNoLayout = (TextInputLayout) rootView.findViewById(R.id.vAltSerialNoLayout);
    this.altSerialNoField = (SmartTextInputEditText) rootView.findViewById(R.id.vAltSerialNoField);
    this.matrixInfoView = rootView.findViewById(R.id.vMatrixInfoView);
    this.matrixBarcodeLayout = (TextInputLayout) rootView.findViewById(R.id.vMatrixBarcodeLayout);
    this.matrixBarcodeField = (SmartTextInputEditText) rootView.findViewById(R.id.vMatrixBarcodeField);
    rootView.findViewById(R.id.vMatrixXView);
    this.matrixXLayout = (TextInputLayout) rootView.findViewById(R.id.vMatrixXLayout);
    this.matrixXField = (SmartTextInputEditText) rootView.findViewById(R.id.vMatrixXField);
    rootView.findViewById(R.id.vMatrixYView);
    this.matrixYLayout = (TextInputLayout) rootView.findViewById(R.id.vMatrixYLayout);
    this.matrixYField = (SmartTextInputEditText) rootView.findViewById(R.id.vMatrixYField);
    rootView.findViewById(R.id.vItemRemarkView);
    this.itemRemarkLayout = (TextInputLayout) rootView.findViewById(R.id.vItemRemarkLayout);
    this.itemRemarkField = (SmartTextInputEditText) rootView.findViewById(R.id.vItemRemarkField);
    this.qtyInfoView = rootView.findViewById(R.id.vQtyInfoView);
    this.quantitySelector = (QuantitySelectorView) rootView.findViewById(R.id.vQty);
    this.expectedQtyInfo = (TextView) rootView.findViewById(R.id.vExpectedQtyInfo);
    this.matrixGroupInfoView = rootView.findViewById(R.id.vMatrixGroupInfoView);

    rootView.findViewById(R.id.vMatrixGroupFilterView);
    ImageView itemMatrixXIcon = (ImageView) rootView.findViewById(R.id.vMatrixXIcon);
    TextView selectedMatrixXList = (TextView) rootView.findViewById(R.id.vSelectedMatrixXList);
    ImageView itemMatrixYIcon = (ImageView) rootView.findViewById(R.id.vMatrixYIcon);
    TextView selectedMatrixYList = (TextView) rootView.findViewById(R.id.vSelectedMatrixYList);
    this.filterMatrixButton = (ImageView) rootView.findViewById(R.id.vBtnFilterMatrixXY);
    RecyclerView matrixXYRecyclerView = (RecyclerView) rootView.findViewById(R.id.vMatrixGroupItemsRecyclerView);

    this.itemRemarkField.getBackground();
    this.batchExpiryButton.setOnClickListener(this);
    this.filterMatrixButton.setOnClickListener(this);


    // Read before the postpack check below, which depends on it.
    this.allowUomFunction = this.settings.getSetting("allowUomFunction", false);

    // Without this permission the cost can be seen but not typed; the value shown is still
    // returned on confirm.
    if (!this.settings.isEnabled("AllowToModifyReceivingItemsCostInOpenAndSavedReceive")) {
      this.costField.setEnabled(false);
    }

    // Every quantity change refreshes the UOM info line and the totals, using the same factor
    // order as updateTotals.
    this.quantitySelector.setOnValueChangeListener(new QuantitySelectorView.OnValueChangeListener() {
      @Override
      public void onValueChange(QuantitySelectorView view, double oldValue, double newValue) {
        double itemFactor = 1.0D;
        double qty = quantitySelector.getCurrentValue();
        if (selectedUom != null) {
          itemFactor = selectedUom.getPrice();
        } else if ((item.getUomFactor() != null) && (item.getUomFactor().doubleValue() > 0.0D)) {
          itemFactor = item.getUomFactor().doubleValue();
        }
        String info = "(Uom factor : " + itemFactor + " . Uom Qty : " + qty * itemFactor + ")";
        uomInfoText.setText(info);

        updateTotals();
      }
    });

    // Each edit to cost or discount percentage recalculates totals. Programmatic setText in
    // bindItem also fires these watchers, so totals are filled in while binding.
    this.costField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        updateTotals();
      }
    });

    this.discountPercentageField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        updateTotals();
      }
    });

    // The plain cap applies only in edit mode, with over-receiving off and a positive maxQty.
    if ((this.editMode) && (!this.allowOverReceive) && (this.maxQty != null) && (this.maxQty.doubleValue() > 0.0D)) {
      this.quantitySelector.setMaxValue(this.maxQty.doubleValue());
    }

    if ((this.editMode) && (!this.allowOverReceive) && (this.maxQty != null) && (this.maxQty.doubleValue() > 0.0D)) {
      if ((this.tolerancePercent != null) && (this.tolerancePercent.doubleValue() > 0.0D)) {
        // With a positive tolerance the cap is widened. For example, maxQty 9 with 50% gives 9 ×
        // 1.5 = 13.5, which becomes 14 for rounding mode 1.0, 13 for 2.0, and stays 13.5
        // otherwise.
        double finalTol = this.maxQty.doubleValue() * ((this.tolerancePercent.doubleValue() + 100.0D) / 100.0D);

        if (Double.valueOf(1.0D)
          .equals(this.roundingMode)) {
          BigDecimal b = new BigDecimal(finalTol).setScale(0, RoundingMode.UP);
          finalTol = b.doubleValue();
        } else if (Double.valueOf(2.0D)
          .equals(this.roundingMode)) {
          BigDecimal b = new BigDecimal(finalTol).setScale(0, RoundingMode.DOWN);
          finalTol = b.doubleValue();
        }

        this.quantitySelector.setMaxValue(finalTol);
      }

    }

    // The info line is first drawn here with the item's factor, because selectedUom is still null
    // unless a postpack substitution follows.
    double qty = this.quantitySelector.getCurrentValue();
    double uomFactor = 1.0D;
    if (this.selectedUom != null) {
      uomFactor = this.selectedUom.getPrice();
    } else if ((this.item.getUomFactor() != null) && (this.item.getUomFactor()
      .doubleValue() > 0.0D)) {
      uomFactor = this.item.getUomFactor()
        .doubleValue();
    }
    String uomFactorInfo = "(Uom factor : " + uomFactor + " . Uom Qty : " + qty * uomFactor + ")";
    this.uomInfoText.setText(uomFactorInfo);

    this.uomSelectionView.setVisibility(View.VISIBLE);

    this.uomSelection.setOnClickListener(this);
    this.uomSelection.setOnItemClickListener(this);
    // The end icon behaves like tapping the field but skips the two-second click guard in onClick.
    this.uomSelectionLayout.setEndIconOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (uomOptions == null) {
          uomOptions = new ArrayList<>();
          loadUomOptions();
        } else {
          uomSelection.showDropDown();
        }
      }
    });


    // With the UOM function on, a postpack item is replaced by the first package found for its id.
    // That package becomes the selected UOM, and its description overrides any UOM name passed in.
    // Its content product becomes the received item, keeping the original quantity and taking factor 1.
    // Type names not listed map to UNKNOWN. The original quantity is unboxed, so it must be
    // non-null.
    if ((this.allowUomFunction) && (ItemType.POSTPACK == this.item.getItemType())) {
      long parentId = this.item.getId();
      // The package is found by the postpack's own id, and its content item drives everything that
      // follows.
      PackageItem packageItem = this.uomRepository.findFirstByPackageId(parentId);
      if (packageItem != null) {
        this.selectedUomName = packageItem.getDescription();
        this.selectedUom = packageItem;

        long contentItemId = packageItem.getContentItemId();
        ProductPricing productPricing = this.productRepository.findPricing(contentItemId);
        double quantity = this.item.getQuantity();
        if (productPricing != null) {
          ItemType itemType = ItemType.UNKNOWN;
          if ("Normal".equalsIgnoreCase(productPricing.getStockTypeName())) {
            itemType = ItemType.NORMAL;
          } else if ("Matrix".equalsIgnoreCase(productPricing.getStockTypeName())) {
            itemType = ItemType.MATRIX;
          } else if ("Bundle".equalsIgnoreCase(productPricing.getStockTypeName())) {
            itemType = ItemType.BUNDLE;
          } else if ("Postpack".equalsIgnoreCase(productPricing.getStockTypeName())) {
            itemType = ItemType.POSTPACK;
          } else if ("Prepack".equalsIgnoreCase(productPricing.getStockTypeName())) {
            itemType = ItemType.PREPACK;
          } else if ("Service".equalsIgnoreCase(productPricing.getStockTypeName())) {
            itemType = ItemType.SERVICE;
          } else if ("Serial".equalsIgnoreCase(productPricing.getStockTypeName())) {
            itemType = ItemType.SERIAL;
          } else if ("Weighted".equalsIgnoreCase(productPricing.getStockTypeName())) {
            itemType = ItemType.WEIGHTED;
          } else if ("Voucher".equalsIgnoreCase(productPricing.getStockTypeName())) {
            itemType = ItemType.VOUCHER;
          } else if ("Recipe".equalsIgnoreCase(productPricing.getStockTypeName())) {
            itemType = ItemType.RECIPE;
          }

          ReceivingItem.ReceivingItemBuilder builder = new ReceivingItem.ReceivingItemBuilder();
          builder.setUomCode(productPricing.getUnitOfMeasurement());
          builder.setAltSerialNo(null);
          builder.setBatchTracked(productPricing.isFlagged());
          builder.setBatchExpiryDate(null);
          builder.setBatchNo(null);
          builder.setBatchInfo(null);
          builder.setExistingCost(null);
          builder.setDiscountAmount(null);
          builder.setDiscountPercent(null);
          builder.setItemCode(productPricing.getCode());
          builder.setId(productPricing.getId());
          builder.setName(productPricing.getName());
          builder.setRemarks(null);
          builder.setGroupCode(productPricing.getParentCode());
          builder.setMatrixBarcode(null);
          builder.setMatrixX(null);
          builder.setMatrixY(null);
          builder.setSerialNo(null);
          builder.setUomId(null);
          builder.setQuantity(Double.valueOf(quantity));
          builder.setUomQty(null);

          builder.setExtraValue(null);
          builder.setExtraId(null);
          builder.setExtraText(null);
          builder.setItemType(itemType);
          builder.setUomName(null);
          builder.setUomFactor(1d);
          this.item = builder.build();
        }
      }
    }

    // Pricing is resolved after any substitution, so it always belongs to the item actually being
    // received.
    this.product = this.productRepository.findPricing(this.item.getId());

    // Loading UOM options here also sets the UOM text, which findExistingCost reads next.
    loadUomOptions();

    // The UOM choice stays usable only when the UOM function is on and the dialog is editable;
    // edit mode also locks it in populateUomDropdown.
    if ((!allowUomFunction) || (!editable)) {
      uomSelection.setEnabled(false);
    }

    // The item's own cost wins; a passed cost is used only when the item has none and it is above
    // zero. For example, no item cost and a passed 5.5 give 5.5. A new, editable line then
    // replaces this with findExistingCost, which may return null, in which case bindItem keeps the
    // cell or product cost.
    Double existingCost = this.item.getExistingCost() == null && this.passedCost > 0 ? this.passedCost : this.item.getExistingCost();
    if (this.editable) {
      if (!this.editMode) {
        existingCost = findExistingCost(this.item, this.serialNumber);
      }
    }
    bindItem(this.item, existingCost);

    int actionLabel = R.string.com_obtevia_xilnex_module_receiving_addToList;
    if (this.editMode) {
      actionLabel = R.string.com_obtevia_xilnex_module_receiving_update;
    }

    // Editable dialogs get an action button whose label depends on the mode; edit mode adds a
    // clear-all button that passes selectedUids to onClearAll.
    if (this.editable) {
      if (this.editMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(null);
        builder.setView(rootView);
        builder.setCancelable(false);
        // The positive button starts without a handler and is wired in onShow, so a failed check
        // can return early while the dialog stays open; only an explicit dismiss closes it.
        builder.setPositiveButton(actionLabel, null);
        builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            if (listener != null) {
              listener.onCancel();
            }
          }
        });
        builder.setNeutralButton(R.string.general_clearAll, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            if (listener != null) {
              listener.onClearAll(selectedUids);
            }
          }
        });
        alert = builder.create();
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(null);
        builder.setView(rootView);
        builder.setCancelable(false);
        builder.setPositiveButton(actionLabel, null);
        builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            if (listener != null) {
              listener.onCancel();
            }
          }
        });

        alert = builder.create();
      }

      final AlertDialog createdDialog = alert;
      alert.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          // Button -1 is the positive button. Replacing its click listener bypasses the automatic
          // dismissal.
          createdDialog.getButton(-1)
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (listener != null) {
                  // A cost that is empty or does not parse is sent as null; unparsable discount
                  // fields fall back to 0.
                  Double enteredCost = null;
                  if ((costField.getText() != null) && (!TextUtils.isEmpty(costField.getText()
                    .toString()
                    .trim()))) {
                    try {
                      enteredCost = Double.valueOf(Double.parseDouble(costField.getText()
                        .toString()));
                    } catch (NumberFormatException localNumberFormatException) {
                    }
                  }
                  double discountPercent = 0.0D;
                  if ((discountPercentageField.getText() != null) && (!TextUtils.isEmpty(discountPercentageField.getText()
                    .toString()
                    .trim()))) {
                    try {
                      discountPercent = Double.parseDouble(discountPercentageField.getText()
                        .toString());
                    } catch (NumberFormatException localNumberFormatException2) {
                    }
                  }
                  double discountAmount = 0.0D;
                  if ((discountAmountField.getText() != null) && (!TextUtils.isEmpty(discountAmountField.getText()
                    .toString()
                    .trim()))) {
                    try {
                      discountAmount = Double.parseDouble(discountAmountField.getText()
                        .toString());
                    } catch (NumberFormatException localNumberFormatException3) {
                    }
                  }
                  String remarks = null;
                  if (itemRemarkField.getText() != null) {
                    remarks = itemRemarkField.getText()
                      .toString();
                  }
                  // The typed UOM is matched against package descriptions, and the last match
                  // wins. The base unit matches no package, so it sends no UOM id. This local
                  // value is what is sent, not the field of the same name.
                  PackageItem selectedUom = null;
                  if (!TextUtils.isEmpty(uomSelection.getText())) {
                    PackageItem uomItem = null;
                    for (PackageItem packageItem : uomOptions) {
                      if (uomSelection.getText()
                        .toString()
                        .equalsIgnoreCase(packageItem.getDescription())) {
                        uomItem = packageItem;
                      }
                    }
                    selectedUom = uomItem;
                  }
                  product.getUnitOfMeasurement();

                  ReceivingItem receivingItem = item;
                  // A batch-tracked line needs a batch number and an expiry date. Existing batches
                  // with the same number at this outlet must expire on the same day, otherwise a
                  // warning is shown and the dialog stays open.
                  if (receivingItem.isBatchTracked()) {
                    String itemCode = receivingItem.getItemCode();
                    String itemId = String.valueOf(receivingItem.getId());
                    String batchNumber = null;
                    if (!TextUtils.isEmpty(batchNoField.getText()
                      .toString())) {
                      batchNumber = batchNoField.getText()
                        .toString();
                    }
                    if (TextUtils.isEmpty(batchNumber)) {
                      AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                      alert.setMessage(getString(R.string.com_obtevia_xilnex_module_receiving_warning_withoutBatchNo, itemId));
                      alert.setPositiveButton(R.string.general_dismiss, null);
                      alert.show();
                      return;
                    }
                    if (batchExpiryDate == null) {
                      AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                      alert.setMessage(getString(R.string.com_obtevia_xilnex_module_receiving_warning_withoutBatchExpiryDate, itemCode, batchNumber));
                      alert.setPositiveButton(R.string.general_dismiss, null);
                      alert.show();
                      return;
                    }
                    // Each found batch with an expiry is compared by start of day. The first one
                    // that differs stops confirmation and shows both dates.
                    List<BatchRecord> batches = batchRepository.findBatches(receivingItem.getId(), batchNumber, null, settings.getOutlet()
                      .getId(), null, null, null, true);
                    if (batches.size() > 0) {
                      Date expiryDate = DateUtils.startOfDay(batchExpiryDate);
                      for (BatchRecord batch : batches) {
                        if ((batch.getExpiryDate() != null) && (expiryDate.compareTo(DateUtils.startOfDay(batch.getExpiryDate())) != 0)) {
                          String validExpiry = DateUtils.format(batchExpiryDate);
                          String oldExpiry = DateUtils.format(batch.getExpiryDate());
                          AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                          alert.setMessage(getString(R.string.com_obtevia_xilnex_module_receiving_warning_batchExpiryDateNotSameWithExpected, validExpiry, itemCode, batchNumber, oldExpiry));
                          alert.setPositiveButton(R.string.general_dismiss, null);
                          alert.show();
                          return;
                        }

                      }

                    }

                    // The outlet id is stored as the line's batch info.
                    receivingItem.setBatchNo(batchNumber);
                    receivingItem.setBatchExpiryDate(batchExpiryDate);
                    receivingItem.setBatchInfo(settings.getOutlet()
                      .getId());
                  }

                  // The line is updated in place with quantity, cost, UOM id, name and factor,
                  // discounts and remarks. Without a selected package it keeps its own UOM name
                  // and a factor of 1 when it has none.
                  receivingItem.setQuantity(Double.valueOf(quantitySelector.getCurrentValue()));
                  receivingItem.setExistingCost(enteredCost);
                  receivingItem.setUomId(selectedUom != null ? Long.valueOf(selectedUom.getId()) : null);
                  receivingItem.setUomName(selectedUom != null ? selectedUom.getDescription() : item.getUomName());
                  double uomFactor2 = 1;
                  if (selectedUom != null) {
                    uomFactor2 = selectedUom.getPrice();
                  } else {
                    if (item.getUomFactor() != null) {
                      uomFactor2 = item.getUomFactor();
                    }
                  }
                  receivingItem.setUomFactor(Double.valueOf(uomFactor2));

                  receivingItem.setDiscountPercent(Double.valueOf(discountPercent));
                  receivingItem.setDiscountAmount(Double.valueOf(discountAmount));
                  receivingItem.setRemarks(remarks);


                  // Edit mode sends the update without validation. Add mode validates only when
                  // over-receiving is off and a positive tolerance is set, and a failed check
                  // shows its message and keeps the dialog open.
                  if (editMode) {
                    listener.onUpdateItem(receivingItem, selectedUids);
                  } else {

                    if ((!allowOverReceive) && (tolerancePercent != null) && (tolerancePercent > 0.0D)) {
                      AddItemResult itemCheckResult = validator.validate(settings, serialNumber, receivingItem
                          .getItemType(),
                        receivingItem.getItemCode(), receivingItem.getBatchNo(),
                        receivingItem.getUomName(), receivingItem
                          .getMatrixBarcode(),
                        receivingItem.getSerialNo(), receivingItem
                          .getQuantity(),
                        receivingItem.getUomFactor(), false);

                      if (!itemCheckResult.isSuccess()) {
                        String addItemError = itemCheckResult.getMessage();

                        AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                        alert.setMessage(addItemError);
                        alert.setPositiveButton(R.string.general_dismiss, null);
                        alert.show();
                        return;
                      }
                    }

                    listener.onAddItem(receivingItem);
                  }
                }

                // The dialog closes after a successful hand-off, and also when no listener is set,
                // in which case nothing is sent.
                dismiss();
              }
            });
        }
      });
    } else {
      // The read-only dialog has only a dismiss button, and no listener is called.
      AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
      builder.setTitle(null);
      builder.setView(rootView);
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.general_dismiss, null);
      alert = builder.create();
    }

    // The keyboard is hidden as the dialog is returned.
    ActivityHelper.hideKeyboard(requireActivity());
    return alert;
  }

  /**
   * Takes the listener from the host when it implements ItemEditorListener; otherwise setListener
   * must supply one. Every data source is opened here against the current settings and closed in
   * onDetach, so the two must stay paired.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if ((context instanceof ItemEditorListener)) {
      this.listener = ((ItemEditorListener) context);
    }
    this.settings = SettingsProvider.getInstance()
      .getSettings();

    this.productRepository = new ItemRepository(this.settings);

    this.batchRepository = new BatchLookup(this.settings);
    this.stockRepository = new StockDao(this.settings);
    this.uomRepository = new PackageItemDao(this.settings);
    this.costRepository = new CellStore(this.settings);
  }

  /**
   * Restores the dialog state from the arguments. Missing numbers read as 0, a missing date as
   * now, a missing editable flag as true and the other flags as false.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      String value = getArguments().getString("ars.im.io");
      Gson gson = new Gson();
      this.item = gson.fromJson(value, ReceivingItem.class);
      this.serialNumber = getArguments().getString("ars.sn.id", null);
      this.versionId = getArguments().getLong("ars.vr.id", 0L);
      long datenumber = getArguments().getLong("ars.rg.de", new Date().getTime());
      this.receivedDate = new Date(datenumber);
      this.passedCost = getArguments().getDouble("ars.ps.ct");
      this.selectedUomName = getArguments().getString("ars.ps.um", null);
      // Wrapping the primitive reads means these limits are never null after onCreate; a missing
      // value simply reads as 0 and fails the positive checks.
      this.maxQty = Double.valueOf(getArguments().getDouble("ars.ps.mx.ed.qy"));
      this.tolerancePercent = Double.valueOf(getArguments().getDouble("ars.ps.po.re.qy.ed.td.pt"));
      this.roundingMode = Double.valueOf(getArguments().getDouble("ars.ps.po.re.qy.ed.td.rg"));
      this.allowOverReceive = getArguments().getBoolean("ars.paw.or.lt");
      this.selectedUids = getArguments().getStringArrayList("ars.rr.mt.im.uid.lt");
      this.matrixGroupMode = getArguments().getBoolean("ars.is.mx.gp.im", false);
      this.editMode = getArguments().getBoolean("ars.is.an.et", false);
      this.editable = getArguments().getBoolean("ars.is.ee", true);
    }
  }

  /**
   * Elapsed time of the last accepted click. It starts at 0, so the first click passes once the
   * device has been running for more than two seconds.
   */
  private long lastClickTime = 0;
  /**
   * Handles the UOM field and the batch expiry button; the matrix filter button reaches the last
   * branch, which does nothing with the click.
   */
  @Override
  public void onClick(View view) {
    // Ignores clicks that follow the previous one within two seconds.
    if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
      return;
    }
    lastClickTime = SystemClock.elapsedRealtime();
    // The first tap loads the options, which also opens the dropdown when packages exist; later
    // taps only reopen it.
    if (R.id.vUomSelection == view.getId()) {
      if (this.uomOptions == null) {
        this.uomOptions = new ArrayList<>();
        loadUomOptions();
      } else {
        this.uomSelection.showDropDown();
      }
    } else if (R.id.vBtnBatchExpiry == view.getId()) {
      if (this.editable) {
        Calendar calendar = Calendar.getInstance();
        if (this.batchExpiryDate != null) {
          calendar.setTime(this.batchExpiryDate);
        }
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        // The picker opens on the current expiry, or on today, given as UTC milliseconds for the
        // chosen year, month and day.
        builder.setSelection(DateUtils.Utc.toMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
        final MaterialDatePicker<Long> picker = builder.build();
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
          @Override
          public void onPositiveButtonClick(Long selection) {
            Date selectedDate = DateUtils.Utc.toDate(selection);
            Date todayDate = new Date();
            // Picking today's date stores the current time instead of the UTC value returned by
            // the picker; any other day keeps the picker's value. The text and the stored date are
            // updated together.
            if (DateUtils.startOfDay(selectedDate)
              .compareTo(DateUtils.startOfDay(todayDate)) == 0) {
              selectedDate = Calendar.getInstance()
                .getTime();
            }
            batchExpiryField.setText(DateUtils.format(selectedDate));
            batchExpiryDate = selectedDate;
          }
        });
        picker.show(getChildFragmentManager(), picker.toString());
      }
    } else {
      view.getId();
    }
  }

  /**
   * Applies a dropdown choice. A package entry reloads that package by id and uses its price as
   * the factor; the base entry, with id 0, clears the selection and uses 1. Both paths refresh the
   * info line and the totals.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    UomOption item = (UomOption) adapterView.getItemAtPosition(i);
    if ((item != null) && (item.getItemId() != 0L)) {
      this.selectedUom = this.uomRepository.findById(item.getItemId());

      double qty = this.quantitySelector.getCurrentValue();
      double uomFactor = 1d;
      // For example, a package priced 6 with a quantity of 2 shows "(Uom factor : 6.0 . Uom Qty :
      // 12.0)".
      uomFactor = selectedUom.getPrice();
      String uomFactorInfo = "(Uom factor : " + uomFactor + " . Uom Qty : " + qty * uomFactor + ")";
      this.uomInfoText.setText(uomFactorInfo);
      updateTotals();
    } else {
      this.selectedUom = null;
      double qty = this.quantitySelector.getCurrentValue();
      double uomFactor = 1d;
      String uomFactorInfo = "(Uom factor : " + uomFactor + " . Uom Qty : " + qty * uomFactor + ")";
      this.uomInfoText.setText(uomFactorInfo);
      updateTotals();
    }
  }

  // Drops the listener and releases the data sources.
  @Override
  public void onDetach() {
    super.onDetach();
    this.listener = null;

    if (this.productRepository != null) {
      this.productRepository.close();
    }
    if (this.batchRepository != null) {
      this.batchRepository.close();
    }
    if (this.stockRepository != null) {
      this.stockRepository.close();
    }
    if (this.uomRepository != null) {
      this.uomRepository.close();
    }
    if (this.costRepository != null)
      this.costRepository.close();
  }

  public void setListener(ItemEditorListener listener) {
    this.listener = listener;
  }

  /**
   * Callbacks to the host. onCancel comes from the negative button, onClearAll from the edit-mode
   * neutral button, onUpdateItem from confirming in edit mode, and onAddItem from confirming in
   * add mode or directly from bindItem for a serial item without cost view.
   */
  public interface ItemEditorListener {
    void onCancel();

    void onClearAll(ArrayList<String> arrayList);

    void onAddItem(ReceivingItem receivingItem);

    void onUpdateItem(ReceivingItem receivingItem, ArrayList<String> arrayList);
  }

  /**
   * Value holder for one matrix variant in group mode; built only through MatrixItemInfoBuilder,
   * since the constructor is private.
   */
  public static class MatrixItemInfo {
    private long itemId;
    private String barcode;
    private String x;
    private String y;
    private double qty;
    private double expectedQty;

    private MatrixItemInfo(long itemId, String barcode, String x, String y, double qty, double expectedQty) {
      this.itemId = itemId;
      this.barcode = barcode;
      this.x = x;
      this.y = y;
      this.qty = qty;
      this.expectedQty = expectedQty;
    }

    @Override
    public String toString() {
      return "MatrixItemInfo{itemId='" + this.itemId + '\'' + ", \nbarcode='" + this.barcode + '\'' + ", \nx='" + this.x + '\'' + ", \ny='" + this.y + '\'' + ", \nqty='" + this.qty + '\'' + ", \nexpectedQty='" + this.expectedQty + '}';
    }

    /**
     * Fluent builder; unset values stay 0 or null.
     */
    public static class MatrixItemInfoBuilder {
      private long itemId;
      private String barcode;
      private String x;
      private String y;
      private double qty;
      private double expectedQty;

      public MatrixItemInfoBuilder setItemId(long itemId) {
        this.itemId = itemId;
        return this;
      }

      public MatrixItemInfoBuilder setBarcode(String barcode) {
        this.barcode = barcode;
        return this;
      }

      public MatrixItemInfoBuilder setX(String x) {
        this.x = x;
        return this;
      }

      public MatrixItemInfoBuilder setY(String y) {
        this.y = y;
        return this;
      }

      public MatrixItemInfoBuilder setQty(double qty) {
        this.qty = qty;
        return this;
      }

      public MatrixItemInfoBuilder setExpectedQty(double expectedQty) {
        this.expectedQty = expectedQty;
        return this;
      }

      public AddReceivingItemDialog.MatrixItemInfo build() {
        return new AddReceivingItemDialog.MatrixItemInfo(this.itemId, this.barcode, this.x, this.y, this.qty, this.expectedQty);
      }
    }
  }

  /**
   * One dropdown entry: either a package, with its id and description, or the base unit, with id
   * 0.
   */
  public static class UomOption {
    private long itemId;
    private String name;

    public UomOption(PackageItem contained) {
      this.itemId = contained.getId();
      this.name = contained.getDescription();
    }

    /**
     * Builds the base-unit entry; the quantity argument is not stored.
     */
    public UomOption(String label, double qty) {
      this.itemId = 0;
      this.name = label;
    }

    public long getItemId() {
      return this.itemId;
    }

    public String getName() {
      return this.name;
    }

    /**
     * ArrayAdapter shows each entry through toString, so the dropdown lists these names and
     * selections set the field text to them.
     */
    @Override
    public String toString() {
      return this.name;
    }
  }

  /**
   * Receiving line passed between the caller and the dialog. It is serialized with Gson by field
   * name in newInstance and onCreate, so renaming a field changes the JSON the caller and the
   * dialog exchange.
   */
  public static class ReceivingItem {
    private long id;
    private String name;
    private String itemCode;
    private String groupCode;
    private ItemType itemType;
    private boolean batchTracked;
    private String batchNo;
    private String batchInfo;
    private Date batchExpiryDate;
    private String matrixBarcode;
    private String matrixX;
    private String matrixY;
    private String serialNo;
    private String altSerialNo;
    private Long uomId;
    private String uomName;
    private Double uomFactor;
    private String uomCode;
    private String remarks;
    private Double existingCost;
    private Double discountPercent;
    private Double discountAmount;
    private Double quantity;
    private Double uomQty;

    /**
     * Each stored field is assigned straight from its argument with no checks, so nulls are kept
     * as given.
     */
    public ReceivingItem(String extraText, Long extraId, long id, String name, String itemCode, String groupCode, ItemType itemType, boolean batchTracked, String batchNo, String batchInfo, Date batchExpiryDate, String matrixBarcode, String matrixX, String matrixY, String serialNo, String altSerialNo, Long uomId, String uomName, Double uomFactor, String uomCode, String remarks, Double existingCost, Double discountPercent, Double discountAmount, Double quantity, Double extraValue, Double uomQty) {
      this.id = id;
      this.name = name;
      this.itemCode = itemCode;
      this.groupCode = groupCode;
      this.itemType = itemType;
      this.batchTracked = batchTracked;
      this.batchNo = batchNo;
      this.batchInfo = batchInfo;
      this.batchExpiryDate = batchExpiryDate;
      this.matrixBarcode = matrixBarcode;
      this.matrixX = matrixX;
      this.matrixY = matrixY;
      this.serialNo = serialNo;
      this.altSerialNo = altSerialNo;
      this.uomId = uomId;
      this.uomName = uomName;
      this.uomFactor = uomFactor;
      this.uomCode = uomCode;
      this.remarks = remarks;
      this.existingCost = existingCost;
      this.discountPercent = discountPercent;
      this.discountAmount = discountAmount;
      this.quantity = quantity;
      this.uomQty = uomQty;
    }

    public boolean isBatchTracked() {
      return this.batchTracked;
    }

    public String getGroupCode() {
      return this.groupCode;
    }

    public void setUomName(String uomName) {
      this.uomName = uomName;
    }

    public Double getUomFactor() {
      return this.uomFactor;
    }

    public void setUomFactor(Double uomFactor) {
      this.uomFactor = uomFactor;
    }

    public ItemType getItemType() {
      return this.itemType;
    }

    public void setDiscountPercent(Double discountPercent) {
      this.discountPercent = discountPercent;
    }

    public void setDiscountAmount(Double discountAmount) {
      this.discountAmount = discountAmount;
    }

    public void setUomId(Long uomId) {
      this.uomId = uomId;
    }

    public void setRemarks(String remarks) {
      this.remarks = remarks;
    }

    public void setExistingCost(Double existingCost) {
      this.existingCost = existingCost;
    }

    public void setBatchNo(String batchNo) {
      this.batchNo = batchNo;
    }

    public void setQuantity(Double quantity) {
      this.quantity = quantity;
    }

    public void setBatchInfo(String batchInfo) {
      this.batchInfo = batchInfo;
    }

    public void setBatchExpiryDate(Date batchExpiryDate) {
      this.batchExpiryDate = batchExpiryDate;
    }

    public String getMatrixBarcode() {
      return this.matrixBarcode;
    }

    public String getMatrixX() {
      return this.matrixX;
    }

    public String getMatrixY() {
      return this.matrixY;
    }

    public String getSerialNo() {
      return this.serialNo;
    }

    public String getItemCode() {
      return this.itemCode;
    }

    public Double getExistingCost() {
      return this.existingCost;
    }

    public Date getBatchExpiryDate() {
      return this.batchExpiryDate;
    }

    public Double getQuantity() {
      return this.quantity;
    }

    public Double getUomQty() {
      return this.uomQty;
    }

    public String getUomName() {
      return this.uomName;
    }

    public Double getDiscountAmount() {
      return this.discountAmount;
    }

    public Double getDiscountPercent() {
      return this.discountPercent;
    }

    public String getBatchInfo() {
      return this.batchInfo;
    }

    public String getUomCode() {
      return this.uomCode;
    }

    public Long getUomId() {
      return this.uomId;
    }

    public String getBatchNo() {
      return this.batchNo;
    }

    public String getAltSerialNo() {
      return this.altSerialNo;
    }

    public long getId() {
      return this.id;
    }

    public String getName() {
      return this.name;
    }

    public String getRemarks() {
      return this.remarks;
    }

    /**
     * Fluent builder for ReceivingItem; any value never set stays null, 0 or false.
     */
    public static class ReceivingItemBuilder {
      private long id;
      private String name;
      private String itemCode;
      private String uomName;
      private String groupCode;
      private ItemType itemType;
      private boolean batchTracked;
      private String batchNo;
      private Date batchExpiryDate;
      private String matrixBarcode;
      private String matrixX;
      private String matrixY;
      private String serialNo;
      private String altSerialNo;
      private Long uomId;
      private Double uomFactor;
      private String uomCode;
      private String remarks;
      private Double existingCost;
      private Double discountPercent;
      private Double discountAmount;
      private Double quantity;
      private Double uomQty;
      private String batchInfo;
      private Double extraValue;
      private Long extraId;
      private String extraText;

      public ReceivingItemBuilder setUomFactor(Double uomFactor) {
        this.uomFactor = uomFactor;
        return this;
      }

      public ReceivingItemBuilder setUomName(String uomName) {
        this.uomName = uomName;
        return this;
      }

      public ReceivingItemBuilder setAltSerialNo(String altSerialNo) {
        this.altSerialNo = altSerialNo;
        return this;
      }

      public ReceivingItemBuilder setUomCode(String uomCode) {
        this.uomCode = uomCode;
        return this;
      }

      public ReceivingItemBuilder setBatchTracked(boolean batchTracked) {
        this.batchTracked = batchTracked;
        return this;
      }

      public ReceivingItemBuilder setBatchExpiryDate(Date batchExpiryDate) {
        this.batchExpiryDate = batchExpiryDate;
        return this;
      }

      public ReceivingItemBuilder setBatchNo(String batchNo) {
        this.batchNo = batchNo;
        return this;
      }

      public ReceivingItemBuilder setBatchInfo(String batchInfo) {
        this.batchInfo = batchInfo;
        return this;
      }

      public ReceivingItemBuilder setExistingCost(Double existingCost) {
        this.existingCost = existingCost;
        return this;
      }

      public ReceivingItemBuilder setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
        return this;
      }

      public ReceivingItemBuilder setDiscountPercent(Double discountPercent) {
        this.discountPercent = discountPercent;
        return this;
      }

      public ReceivingItemBuilder setItemCode(String itemCode) {
        this.itemCode = itemCode;
        return this;
      }

      public ReceivingItemBuilder setId(long id) {
        this.id = id;
        return this;
      }

      public ReceivingItemBuilder setName(String name) {
        this.name = name;
        return this;
      }

      public ReceivingItemBuilder setRemarks(String remarks) {
        this.remarks = remarks;
        return this;
      }

      public ReceivingItemBuilder setGroupCode(String groupCode) {
        this.groupCode = groupCode;
        return this;
      }

      public ReceivingItemBuilder setMatrixBarcode(String matrixBarcode) {
        this.matrixBarcode = matrixBarcode;
        return this;
      }

      public ReceivingItemBuilder setMatrixX(String matrixX) {
        this.matrixX = matrixX;
        return this;
      }

      public ReceivingItemBuilder setMatrixY(String matrixY) {
        this.matrixY = matrixY;
        return this;
      }

      public ReceivingItemBuilder setSerialNo(String serialNo) {
        this.serialNo = serialNo;
        return this;
      }

      public ReceivingItemBuilder setUomId(Long uomId) {
        this.uomId = uomId;
        return this;
      }

      public ReceivingItemBuilder setQuantity(Double quantity) {
        this.quantity = quantity;
        return this;
      }

      public ReceivingItemBuilder setUomQty(Double uomQty) {
        this.uomQty = uomQty;
        return this;
      }

      public ReceivingItemBuilder setExtraValue(Double extraValue) {
        this.extraValue = extraValue;
        return this;
      }

      public ReceivingItemBuilder setExtraId(Long extraId) {
        this.extraId = extraId;
        return this;
      }

      public ReceivingItemBuilder setExtraText(String extraText) {
        this.extraText = extraText;
        return this;
      }

      public ReceivingItemBuilder setItemType(ItemType itemType) {
        this.itemType = itemType;
        return this;
      }

      /**
       * Passes every collected value, in constructor order, to a new ReceivingItem.
       */
      public AddReceivingItemDialog.ReceivingItem build() {
        return new AddReceivingItemDialog.ReceivingItem(this.extraText, this.extraId, this.id, this.name, this.itemCode, this.groupCode, this.itemType, this.batchTracked, this.batchNo, this.batchInfo, this.batchExpiryDate, this.matrixBarcode, this.matrixX, this.matrixY, this.serialNo, this.altSerialNo, this.uomId, this.uomName, this.uomFactor, this.uomCode, this.remarks, this.existingCost, this.discountPercent, this.discountAmount, this.quantity, this.extraValue, this.uomQty);
      }
    }
  }
}
