/*
 * Lets the user edit the quantity and unit cost of one receiving line and reports the result to a
 * listener. newInstance packs the arguments into a Bundle, onAttach picks up the listener and
 * opens the settings and repositories, and onCreate unpacks the arguments. onCreateDialog then
 * reads settings, applies quantity caps, may swap a postpack line for its content item, looks up
 * pricing, loads the unit list, binds the line and builds the AlertDialog. The selected package
 * item is state shared by every handler: its getPrice() is used as a factor on quantity and cost
 * in the info text and the total. The repositories opened on attach are closed on detach.
 */
package app.receiving.quantity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.inventory.cache.BatchLookup;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.PackageItem;
import app.inventory.cache.PackageItemDao;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import app.core.inventory.stock.model.ItemType;
import model.ReceivingLine;
import model.ReceivingLineSource;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import com.google.gson.Gson;
import com.obtevia.xilnex.mobilityeraman.R;
import receiving.input.DecimalInputFilter;
import util.ActivityHelper;
import common.lib.util.DialogHelper;
import util.NumberFormatter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obtevia.design.widget.QuantitySelectorView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dialog for editing the quantity, cost and UOM of a receiving line.
 */
public class QuantityEditorDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * The line being edited. It is deserialized from the arguments in onCreate, and onCreateDialog
     * may replace it with a line for the content item of a postpack package.
     */
    private ReceivingLine line;
    /**
     * Pricing of the line's item, looked up in onCreateDialog after any postpack swap. It supplies
     * the sales price, the fallback cost and the base unit name used on save.
     */
    private ProductPricing item;

    /**
     * Unit name to preselect in the dropdown, matched case-insensitively. It comes from the
     * arguments, or from the package item found for a postpack line.
     */
    private String selectedUomName = null;
    /**
     * Null means the base unit with a factor of 1.0; otherwise its getPrice() is the factor
     * applied to quantity and cost.
     */
    private PackageItem selectedUom = null;

    /**
     * Package items for the line's item. Null until first loaded, and the click handlers use that
     * null to choose between loading and just opening the dropdown.
     */
    private List<PackageItem> uoms;
    private Settings settings;
    private ItemRepository itemRepo;
    private BatchLookup receivingCache;
    private StockDao costRepo;
    private PackageItemDao uomRepo;
    /**
     * Read from settings as doubles and cast to int wherever a digit count is needed.
     */
    private double priceDecimals;
    private double quantityDecimals;

    private TextView itemCodeView;
    private TextView itemNameView;
    private TextView outletQtyView;
    private LinearLayout salesPriceContainer;
    private TextView salesPriceView;
    private TextView uomView;
    private LinearLayout costContainer;
    private TextInputEditText costInput;
    private TextView totalCostView;
    private QuantitySelectorView quantitySelector;

    // POST PACK : UOM selection
    private View uomSelectionView;
    private TextInputLayout uomSelectionLayout;
    private AutoCompleteTextView uomDropdown;
    private TextView uomInfoView;

    /**
     * Set through setListener or taken from the host context in onAttach, and cleared in onDetach
     * so no callbacks arrive after detach.
     */
    private QuantityEditorListener listener;
    private boolean uomFunctionEnabled = false;
    /**
     * Cost passed in by the caller. bindLine treats zero or a negative value as not entered and
     * shows the item's cost price instead.
     */
    private Double initialCost = null;
    private Double maxQty = null;
    /**
     * Percentage added on top of maxQty to form a higher quantity cap, applied only when both
     * values are positive.
     */
    private Double markupPercent = null;
    /**
     * 1 rounds the raised cap up to a whole number, 2 rounds it down, and any other value leaves
     * it unrounded.
     */
    private Double roundingMode = null;
    /**
     * When true, no maximum is set on the quantity selector.
     */
    private boolean unlimitedQty = true;
    /**
     * Passed unchanged to the listener on save and on clear all.
     */
    private ArrayList<String> uidList = new ArrayList<>();

    /**
     * Dropdown entry. ArrayAdapter shows it through toString, so only the name is visible, and an
     * id of 0 marks the base unit entry.
     */
    public static class UomItem {
        private long id;
        private String name;

        public UomItem(PackageItem uom) {
            this.id = uom.getId();
            this.name = uom.getDescription();
        }

        /**
         * Builds the base unit entry: the id stays 0 and qty is not stored.
         */
        public UomItem(String name, double qty) {
            this.id = 0;
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Fills the views from the line and the item pricing, and looks up outlet stock for the
     * current location. The outlet quantity is left as is when no stock row exists.
     */
    private void bindLine(ReceivingLine line, Double costPrice) {
        Stock stock = costRepo.findForItemAndOutlet(line.getItemId(), settings.getLocationId(),
                false);

        itemNameView.setText(line.getItemName());
        itemCodeView.setText(line.getItemCode());
        salesPriceView.setText(NumberFormatter.format(item.getSalesPrice(), (int) priceDecimals));
        String uomDescription = item.getUnitOfMeasurement();
        uomView.setText(uomDescription);
        quantitySelector.setCurrentValue(line.getQuantity());
        if (stock != null) {
            outletQtyView.setText(String.format("%s", stock.getTotalOnHand()));
            // Formats the on-hand quantity to the configured quantity decimals. This text replaces
            // the one set just above.
            outletQtyView.setText(NumberFormatter.format(stock.getTotalOnHand(), (int) quantityDecimals));
        }
        // A null, zero or negative cost counts as not entered. For example, costPrice 0.0 shows
        // the item's cost price, and 4.5 shows 4.5.
        boolean hasEnteredCost = (costPrice != null && costPrice > 0.0);
        double cost = hasEnteredCost ? costPrice : item.getCostPrice();
        costInput.setText(NumberFormatter.format(cost, (int) priceDecimals));

        // [START] Show cost and price only if the user may view cost
        if (settings.isEnabled("AllowCostView")) {
            costContainer.setVisibility(View.VISIBLE);
            salesPriceContainer.setVisibility(View.VISIBLE);
        } else {
            costContainer.setVisibility(View.GONE);
            salesPriceContainer.setVisibility(View.GONE);
        }
        // [END]
        // [START] Disable quantity selector for serial items
        if (ItemType.SERIAL == line.getItemType()) {
            // Serial items are received one unit at a time here, so the quantity cannot be
            // changed.
            quantitySelector.setEnabled(false);
            // [START] Save directly and close when the cost cannot be viewed
            if (!settings.isEnabled("AllowCostView")) {
                // With cost hidden there is nothing left to edit. The line is saved at once with
                // the base unit and no package item, and the dialog is dismissed while it is still
                // being created.
                listener.onSave(line, cost, uomDescription, null, uidList);
                dismiss();
            }
            // [END]
        }
        // [END]
    }

    /**
     * Fetches package items whose content item is the line's item, then rebuilds the dropdown from
     * them. Called once from onCreateDialog and again from the click handlers when uoms is null.
     */
    private void loadUoms() {
        // [START] Loading the UOM List for Package Item
        long itemId = line.getItemId();
        uoms = uomRepo.listByContentItemId(itemId);
        // [END]

        setupUomDropdown();
    }

    /**
     * The line travels as a Gson JSON string, so the dialog works on its own deserialized copy.
     * putDouble unboxes the Double parameters, so costPrice, maxQty, markupPercentage and
     * percentageRoundingMode must be non-null. Every key written here is read back in onCreate.
     */
    public static QuantityEditorDialog newInstance(ReceivingLine line, String serialNumberId, Double costPrice,
                                                   String uomName, Double maxQty, Double markupPercentage,
                                                   Double percentageRoundingMode, boolean unlimitedQty, ArrayList<String> uidList) {
        QuantityEditorDialog dialog = new QuantityEditorDialog();
        Bundle args = new Bundle();
        args.putString("ars.im.io", new Gson().toJson(line));
        args.putString("ars.sn.id", serialNumberId);
        args.putDouble("ars.ps.ct", costPrice);
        args.putString("ars.ps.um", uomName);
        args.putDouble("ars.ps.mx.ed.qy", maxQty);
        args.putDouble("ars.ps.po.re.qy.ed.td.pt", markupPercentage);
        args.putDouble("ars.ps.po.re.qy.ed.td.rg", percentageRoundingMode);
        args.putBoolean("ars.paw.or.lt", unlimitedQty);
        args.putStringArrayList("ars.rr.mt.im.uid.lt", uidList);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Setup the Uom Dropdown
     */
    private void setupUomDropdown() {

        // The base unit always goes in at index 0 and package items follow in list order. Entry i
        // greater than 0 therefore matches uoms.get(i - 1), which the preselection below relies
        // on.
        List<UomItem> uomDropdownList = new ArrayList<>();

        // [START] Adding Basic UOM to the list 1: Each
        String baseUom = item == null ? "EACH" : item.getUnitOfMeasurement();
        baseUom = TextUtils.isEmpty(baseUom) ? "EACH" : baseUom;
        uomDropdownList.add(new UomItem(baseUom, 1.0d));
        // [END]

        // [START] Adding Package Items to the List
        if (uoms != null && uoms.size() > 0) {
            for (PackageItem uom : uoms) {
                uomDropdownList.add(new UomItem(uom));
            }

            // The adapter is only set when package items exist. With none, the dropdown gets no
            // new list and only the preselection text below applies.
            ArrayAdapter<UomItem> uomAdapter = new ArrayAdapter<UomItem>(requireContext(),
                    R.layout.com_obtevia_xilnex_module_receiving_dropdown_menu_popup_item, uomDropdownList);
            uomDropdown.setAdapter(uomAdapter);
            uomDropdown.showDropDown();
        }
        // [END]
        if (!TextUtils.isEmpty(selectedUomName)) {
            String name;
            for (int i = 0; i < uomDropdownList.size(); i++) {
                name = uomDropdownList.get(i).getName();
                if (selectedUomName.equalsIgnoreCase(name)) {
                    // An already chosen package item, such as the one set for a postpack line, is
                    // kept rather than overwritten.
                    if (selectedUom == null && i > 0) {
                        selectedUom = uoms.get(i - 1);
                    }
                    uomDropdown.setListSelection(i);
                    uomDropdown.setText(name,
                            false);
                    // Example: factor 12 and quantity 3 give "(Uom factor : 12.0 . Uom Qty :
                    // 36.0)".
                    name = "(Uom factor : " + (selectedUom == null ? 1.0 : selectedUom.getPrice())
                            + " . Uom Qty : "
                            + (quantitySelector.getCurrentValue() * (selectedUom == null ? 1.0 : selectedUom.getPrice()))
                            + ")";

                    uomInfoView.setText(name);
                    break;
                }
            }
        } else {
            // No name to match, so the base entry is shown with factor 1.0.
            String name = uomDropdownList.get(0).getName();
            uomDropdown.setListSelection(0);
            uomDropdown.setText(
                    name,
                    false);
            name = "(Uom factor : " + 1.0
                    + " . Uom Qty : "
                    + (quantitySelector.getCurrentValue() * 1.0)
                    + ")";

            uomInfoView.setText(name);
        }
        // Disabled after every setup, so the preselected unit stays in place.
        uomDropdown.setEnabled(false);
    }

    /**
     * Total = cost × factor × quantity. An empty or unparsable cost counts as 0, so the total
     * shows 0 instead of failing. Example: cost 2.50, factor 12 and quantity 3 give 2.5 × 12 = 30,
     * then × 3 = 90, formatted to the price decimals.
     */
    private void updateTotalCost() {
        // [START] Empty cost input counts as zero
        double cost;
        try {
            cost = !TextUtils.isEmpty(costInput.getText()) ? Double.parseDouble(costInput.getText().toString())
                    : 0.0d;
        } catch (NumberFormatException e) {
            cost = 0.0d;
        }
        // [END]
        // [START] Cost should be multiplied by the factor of UOM
        double actualUnit = cost * (selectedUom == null ? 1.0d : selectedUom.getPrice());
        double totalCost = actualUnit * quantitySelector.getCurrentValue();
        totalCostView.setText(getString(R.string.com_obtevia_xilnex_module_receiving_editor_totalCost,
                NumberFormatter.format(totalCost, (int) priceDecimals)));
        // [END]
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The view is inflated without a parent because the AlertDialog builder attaches it
        // through setView; the lint suppression covers this.
        View dialogView = requireActivity().getLayoutInflater().inflate(
                R.layout.com_obtevia_xilnex_module_receiving_dialog_quantity_editor, null);

        itemCodeView = (TextView) dialogView.findViewById(R.id.vItemCode);
        itemNameView = (TextView) dialogView.findViewById(R.id.vItemName);
        outletQtyView = (TextView) dialogView.findViewById(R.id.vCurrentOutletQty);
        salesPriceContainer = (LinearLayout) dialogView.findViewById(R.id.vSalesPriceContainer);
        salesPriceView = (TextView) dialogView.findViewById(R.id.vSalesPrice);
        uomView = (TextView) dialogView.findViewById(R.id.vUom);
        costContainer = (LinearLayout) dialogView.findViewById(R.id.vCostContainer);
        costInput = (TextInputEditText) dialogView.findViewById(R.id.vCost);
        totalCostView = (TextView) dialogView.findViewById(R.id.vTotalCost);
        quantitySelector = (QuantitySelectorView) dialogView.findViewById(R.id.vQty);
        uomSelectionView = dialogView.findViewById(R.id.vUomSelectionView);
        uomSelectionLayout = (TextInputLayout) dialogView.findViewById(R.id.vUomSelectionLayout);
        uomDropdown = (AutoCompleteTextView) dialogView.findViewById(R.id.vUomSelection);
        uomInfoView = (TextView) dialogView.findViewById(R.id.vUomInfoTxt);
        // Gates the postpack swap further down.
        uomFunctionEnabled = settings.getSetting("allowUomFunction", Boolean.FALSE);
        // Cost can only be edited with the matching permission
        if (!settings.isEnabled("AllowToModifyReceivingItemsCostInOpenAndSavedReceive")) {
            costInput.setEnabled(false);
        }

        // The decimals must be read before the selector and the cost filter below are configured
        // with them.
        quantityDecimals = settings.getSetting("receivingQuantityDecimalPoint", 0.0);
        priceDecimals = settings.getSetting("receivingPriceDecimalPoint", 0.0);
        quantitySelector.setMaximumFractionDigits((int) quantityDecimals);
        // Each quantity change refreshes the unit info text and the total cost with the current
        // factor.
        quantitySelector.setOnValueChangeListener(new QuantitySelectorView.OnValueChangeListener() {
            @Override
            public void onValueChange(QuantitySelectorView view, double oldValue, double newValue) {
                String name = "(Uom factor : " + (selectedUom == null ? 1.0 : selectedUom.getPrice())
                        + " . Uom Qty : "
                        + (quantitySelector.getCurrentValue() * (selectedUom == null ? 1.0 : selectedUom.getPrice()))
                        + ")";

                uomInfoView.setText(name);
                updateTotalCost();
            }
        });
        // Restricts what can be typed as cost, using the configured price decimals.
        costInput.setFilters(new InputFilter[]{new DecimalInputFilter(9, (int) priceDecimals)});
        costInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the total after every edit of the cost text.
                updateTotalCost();
            }
        });

        // Limit the quantity to the maximum, raised by the markup percentage when one is set
        if (!unlimitedQty) {
            if (maxQty != null && maxQty > 0) {
                quantitySelector.setMaxValue(maxQty);
            }
        }
        // The raised cap replaces the plain one. Example: maxQty 10 and markup 15 give 10 × 115 /
        // 100 = 11.5; mode 1 gives 12, mode 2 gives 11, and any other mode keeps 11.5. Dividing by
        // 100 always terminates, so divide without a scale cannot throw here.
        if (!unlimitedQty && maxQty != null && maxQty > 0 && markupPercent != null && markupPercent > 0) {
            double markupQuantity = BigDecimal.valueOf(maxQty).multiply(BigDecimal.valueOf(100d + markupPercent))
                    .divide(BigDecimal.valueOf(100)).doubleValue();

            if (roundingMode != null && 1d == roundingMode) {
                // [START] Round up to the next integer value
                markupQuantity = new BigDecimal(markupQuantity).setScale(0, RoundingMode.UP).doubleValue();
                // [END]
            } else if (roundingMode != null && 2d == roundingMode) {
                // [START] Round down to the next integer value
                markupQuantity = new BigDecimal(markupQuantity).setScale(0, RoundingMode.DOWN).doubleValue();
                // [END]
            }
            quantitySelector.setMaxValue(markupQuantity);
        }
        // Shows the initial info text before the unit list is loaded.
        String uomText = "(Uom factor : " + (selectedUom == null ? 1.0 : selectedUom.getPrice())
                + " . Uom Qty : "
                + (quantitySelector.getCurrentValue() * (selectedUom == null ? 1.0 : selectedUom.getPrice()))
                + ")";

        uomInfoView.setText(uomText);

        // The unit selection area is shown for every item type.
        uomSelectionView.setVisibility(View.VISIBLE);
        uomDropdown.setOnClickListener(this);
        uomDropdown.setOnItemClickListener(this);
        // The end icon loads the unit list the first time and afterwards just opens the dropdown.
        uomSelectionLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uoms == null) {
                    uoms = new ArrayList<>();
                    loadUoms();
                } else {
                    uomDropdown.showDropDown();
                }
            }
        });

        // [START] UOM function for postpack items
        if (uomFunctionEnabled && (ItemType.POSTPACK == line.getItemType())) {
            // [START] Replace the postpack line with the item its package item refers to
            long itemId = line.getItemId();
            // For a postpack line, the item id is swapped for the content item of the first matching
            // package item. That package item also becomes the selected UOM, so its factor scales
            // cost and UOM quantity.
            PackageItem uom = uomRepo.findFirstByPackageId(itemId);
            // With no matching package item the line and the selected unit stay unchanged.
            if (uom != null) {
                selectedUomName = uom.getDescription();
                selectedUom = uom;
                itemId = uom.getContentItemId();
                // If the content item has no pricing, the line is not replaced, but the package
                // item found above stays selected with its factor.
                final ProductPricing pricing = itemRepo.findPricing(itemId);
                // The quantity is carried over as entered on the postpack line.
                double qty = line.getQuantity();
                if (pricing != null) {
                    // The replacement line takes code, name, description, unit, id and type from
                    // the content item's pricing. Date, reference, note, supplier, barcode, lot,
                    // category and brand are null.
                    line = new ReceivingLine(new ReceivingLineSource() {
                        @Override
                        public boolean isPackaged() {
                            // Returns the pricing's active flag.
                            return pricing.isActiveFlag();
                        }

                        @Override
                        public ItemType getItemType() {

                            // Maps the stock type name case-insensitively to an ItemType; any
                            // other name, including null, gives UNKNOWN.
                            if ("Normal".equalsIgnoreCase(pricing.getStockTypeName())) {
                                return ItemType.NORMAL;
                            } else if ("Matrix".equalsIgnoreCase(pricing.getStockTypeName())) {
                                return ItemType.MATRIX;
                            } else if ("Bundle".equalsIgnoreCase(pricing.getStockTypeName())) {
                                return ItemType.BUNDLE;
                            } else if ("Postpack".equalsIgnoreCase(pricing.getStockTypeName())) {
                                return ItemType.POSTPACK;
                            } else if ("Prepack".equalsIgnoreCase(pricing.getStockTypeName())) {
                                return ItemType.PREPACK;
                            } else if ("Service".equalsIgnoreCase(pricing.getStockTypeName())) {
                                return ItemType.SERVICE;
                            } else if ("Serial".equalsIgnoreCase(pricing.getStockTypeName())) {
                                return ItemType.SERIAL;
                            } else if ("Weighted".equalsIgnoreCase(pricing.getStockTypeName())) {
                                return ItemType.WEIGHTED;
                            } else if ("Voucher".equalsIgnoreCase(pricing.getStockTypeName())) {
                                return ItemType.VOUCHER;
                            }
                            return ItemType.UNKNOWN;
                        }

                        @Override
                        public String getUom() {
                            return pricing.getUnitOfMeasurement();
                        }

                        @Override
                        public String getItemCode() {
                            return pricing.getCode();
                        }

                        @Override
                        public String getItemName() {
                            return pricing.getName();
                        }

                        @Override
                        public String getItemDescription() {
                            return pricing.getDescription();
                        }

                        @Override
                        public long getItemId() {
                            return pricing.getItemId();
                        }

                        @Override
                        public Date getDate() {
                            return null;
                        }

                        @Override
                        public String getReference() {
                            return null;
                        }

                        @Override
                        public String getNote() {
                            return null;
                        }

                        @Override
                        public String getSupplier() {
                            return null;
                        }

                        @Override
                        public String getBarcode() {
                            return null;
                        }

                        @Override
                        public String getLotNumber() {
                            return null;
                        }

                        @Override
                        public String getCategory() {
                            return null;
                        }

                        @Override
                        public String getBrand() {
                            return null;
                        }
                    }, null, qty);
                }
            }
            // [END]
        }
        // [END]

        item = itemRepo.findPricing(line.getItemId());
        // Runs after item is set, because the base dropdown entry takes its name from item.
        loadUoms();
        // For serial items without cost view, this call saves and dismisses before the dialog is
        // built.
        bindLine(line, initialCost);

        // Not cancelable, so the dialog closes only through its buttons or a save.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                requireContext());
        builder.setTitle(getString(R.string.com_obtevia_xilnex_module_receiving_editor_quantityEditor));
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.general_edit, null); // Null listener; the click is handled in onShow
        // Cancel notifies the listener, and the dialog closes through the default button handling.
        builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Clear all hands the UID list to the listener, and the dialog closes through the default
        // button handling.
        builder.setNeutralButton(R.string.general_clearAll, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    listener.onClearAll(uidList);
                }
            }
        });

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Setting the click listener on the button itself bypasses the builder's
                // auto-dismiss. This keeps the dialog open when a zero quantity is rejected, and
                // it only works after the dialog is shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // [START] Dont allow 0 qty
                                if (quantitySelector.getCurrentValue() == 0) {
                                    // [START] Cant save Zero quantity item
                                    DialogHelper.alert(
                                            requireContext(), null,
                                            getString(R.string.com_obtevia_xilnex_module_receiving_editor_zeroQty_msg),
                                            true, getString(R.string.general_dismiss), null).show();
                                    // [END]
                                    return;
                                }
                                // [END]

                                if (listener != null) {
                                    // Unlike updateTotalCost, an empty or unparsable cost is
                                    // passed on as null rather than 0.
                                    Double modifiedCost = null;
                                    if (costInput.getText() != null && !TextUtils.isEmpty(costInput.getText().toString().trim())) {
                                        try {
                                            modifiedCost = Double.parseDouble(costInput.getText().toString());
                                        } catch (NumberFormatException n) {
                                            // An invalid cost is passed on as null.
                                        }
                                    }
                                    // The base unit name of the current item. The chosen package
                                    // item is passed separately.
                                    String uom = item.getUnitOfMeasurement();

                                    // After a postpack swap, the saved line is the content item
                                    // line, with the selector's quantity.
                                    listener.onSave(
                                            new ReceivingLine(line, (ReceivingLineSource) null, quantitySelector.getCurrentValue()),
                                            modifiedCost, uom, selectedUom, uidList);
                                }
                                // Close the dialog
                                dismiss();
                            }
                        });
            }
        });

        // Hides the soft keyboard of the host activity.
        ActivityHelper.hideKeyboard(requireActivity());
        return dialog;
    }

    /**
     * A listener set here stays unless the host context implements the interface, in which case
     * onAttach replaces it once attached.
     */
    public void setListener(QuantityEditorListener l) {
        this.listener = l;
    }

    /**
     * Settings and the four repositories are created on every attach and closed in onDetach.
     * onCreateDialog depends on settings being set here first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuantityEditorListener) {
            listener = (QuantityEditorListener) context;
        }

        settings = SettingsProvider.getInstance().getSettings();
        itemRepo = new ItemRepository(settings);
        receivingCache = new BatchLookup(settings);
        costRepo = new StockDao(settings);
        uomRepo = new PackageItemDao(settings);
    }

    /**
     * Bundle.getDouble returns 0.0 for missing keys, so these fields are never null after this. A
     * zero maxQty or markup disables the matching cap, and a zero cost falls back to the item's
     * cost price.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // [START] Retrieve line from the arguments
            line = new Gson().fromJson(getArguments().getString("ars.im.io"),
                    ReceivingLine.class);
            getArguments().getString("ars.sn.id", null);
            // [END]

            // [START] Cost price and UOM passed in
            initialCost = getArguments().getDouble("ars.ps.ct");
            selectedUomName = getArguments().getString("ars.ps.um", null);
            // [END]

            // [START] Quantity limits and the UIDs
            maxQty = getArguments().getDouble("ars.ps.mx.ed.qy");
            markupPercent = getArguments().getDouble("ars.ps.po.re.qy.ed.td.pt");
            roundingMode = getArguments().getDouble("ars.ps.po.re.qy.ed.td.rg");
            unlimitedQty = getArguments().getBoolean("ars.paw.or.lt");
            // Null when the key is missing.
            uidList = getArguments().getStringArrayList("ars.rr.mt.im.uid.lt");
            // [END]
        }
    }

    /**
     * Clicking the dropdown loads the unit list the first time, or opens it afterwards.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vUomSelection) {
            // [START] Loading the UOM dropdown
            if (uoms == null) {
                uoms = new ArrayList<>();
                loadUoms();
            } else {
                uomDropdown.showDropDown();
            }
            // [END]
        }
    }

    /**
     * Position i maps directly to the adapter's UomItem. The base entry, or a null item, resets to
     * factor 1.0; any other entry re-reads its package item by id.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        UomItem item = (UomItem) adapterView.getItemAtPosition(i);
        if (item == null || item.id == 0) {
            selectedUom = null;
            String uomText = "(Uom factor : " + 1d
                    + " . Uom Qty : "
                    + (quantitySelector.getCurrentValue() * 1d)
                    + ")";

            uomInfoView.setText(uomText);
            updateTotalCost();
            return;
        }

        // The factor comes from the repository row, not from the dropdown entry.
        selectedUom = uomRepo.findById(item.getId());

        String uomText = "(Uom factor : " + (selectedUom.getPrice()) + " . Uom Qty : "
                + (quantitySelector.getCurrentValue() * selectedUom.getPrice()) + ")";

        uomInfoView.setText(uomText);
        updateTotalCost();
    }

    /**
     * Closes each repository that was created, so a detach after a failed or partial attach does
     * not fail on null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        if (itemRepo != null) {
            itemRepo.close();
        }
        if (receivingCache != null) {
            receivingCache.close();
        }
        if (costRepo != null) {
            costRepo.close();
        }
        if (uomRepo != null) {
            uomRepo.close();
        }
    }

    /**
     * Callbacks from the dialog to its host.
     */
    public interface QuantityEditorListener {
        /**
         * Receives the line with the chosen quantity, the typed cost or null, the base unit name,
         * the chosen package item or null for the base unit, and the UID list.
         */
        void onSave(
                ReceivingLine line,
                Double cost,
                String uom,
                PackageItem selectedUom,
                ArrayList<String> uids
        );

        /**
         * Called when the user cancels without saving.
         */
        void onCancel();

        /**
         * Called with the dialog's UID list when the user chooses clear all.
         */
        void onClearAll(ArrayList<String> uidList);
    }
}
