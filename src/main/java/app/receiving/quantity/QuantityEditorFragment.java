/*
 * Shows a non-cancelable dialog where a receiving line's quantity, unit cost and unit of measure
 * are edited before the line is handed back through QuantityEditorListener. The line, serial
 * number, variant id and registration date travel in the fragment arguments from newInstance and
 * are read back in onCreate. onAttach opens the settings and repositories that onCreateDialog then
 * queries. onCreateDialog wires the views, may swap a Post Pack line for its content item, loads
 * the stock-filtered package Uom list, looks up an earlier received cost and fills the fields.
 * Quantity, cost and Uom changes all recompute the factor text and the total cost from the shared
 * selectedUom, and onDetach clears the listener and closes every repository.
 */
package app.receiving.quantity;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.inventory.cache.BatchLookup;
import app.inventory.cache.CellEntry;
import app.inventory.cache.CellStore;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.PackageItem;
import app.inventory.cache.PackageItemDao;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;

import app.core.inventory.stock.model.ItemType;
import model.ReceivingLine;
import model.ReceivingLineSource;
import com.obtevia.xilnex.mobilityeraman.R;
import receiving.input.DecimalInputFilter;
import receiving.session.ItemSearch;
import receiving.session.ReceivingBatch;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import util.ActivityHelper;
import common.lib.util.DialogHelper;
import util.NumberFormatter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obtevia.design.widget.QuantitySelectorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dialog fragment for editing the quantity, cost and Uom of a receiving item.
 */
public class QuantityEditorFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Argument keys for the serial number, the JSON form of the receiving line, the registration
     * date in milliseconds and the variant id; newInstance writes them and onCreate reads them
     * back.
     */
    private final static String STATE_SN = "ars.sn.id";
    private final static String STATE_RECEIVING_LINE_ITEM = "ars.im.io";
    private final static String STATE_RG_DATE = "ars.rg.de";
    private final static String STATE_VR_ID = "ars.vr.id";
    /**
     * Line being edited; onCreateDialog replaces it with a line for the content item when a Post
     * Pack package is preselected.
     */
    private ReceivingLine receivingItem;
    /**
     * Description of the preselected package Uom; refreshUomDropdown selects the matching dropdown
     * entry by this name, and when it is empty the first (default) entry is shown instead.
     */
    private String selectedUomName = null;
    /**
     * Package item whose getPrice value serves as the Uom factor in the info text and the total
     * cost; null means the default Uom with factor 1.
     */
    private PackageItem selectedUom=null;
    /**
     * Package items whose content item is in stock; stays null until loadUomOptions assigns it,
     * and the click handlers use that null to choose between loading the list and just opening the
     * dropdown.
     */
    private List<PackageItem> uomList;
    private String serialNumber = null;
    /**
     * Variant used for the fallback cost in findMatchingCost; 0, the default when the argument is
     * absent, skips that fallback.
     */
    private long variantId;
    private Date registrationDate;
    /**
     * Read from the allowUomFunction setting in onCreateDialog; when false the Uom field is
     * disabled and cost matching compares against the item's own unit instead of the field text.
     */
    private boolean allowUomFunction = false;

    private TextView itemCodeText;
    private TextView itemNameText;
    private TextView currentOutletQtyText;
    private LinearLayout salesPriceContainer;
    private TextView salesPriceText;
    private TextView uomText;
    private LinearLayout costContainer;
    private TextInputEditText costInput;
    private TextView totalCostText;
    private QuantitySelectorView quantitySelector;
    private View uomSelectionView;
    private TextInputLayout uomSelectionLayout;
    private AutoCompleteTextView uomSelection;
    private TextView uomInfoText;
    /**
     * Pricing of the line's item, loaded in onCreateDialog before loadUomOptions, findMatchingCost
     * and populateItemFields, all of which read it.
     */
    private ProductPricing item;

    /**
     * Decimal places from settings, kept as doubles and cast to int wherever they are used for
     * formatting or input limits.
     */
    private double priceDecimals;
    private double quantityDecimals;
    private QuantityEditorListener listener;
    private Settings session;
    private ItemRepository itemRepository;
    private BatchLookup itemCache;
    private StockDao costRepository;
    private PackageItemDao uomRepository;
    private CellStore priceRepository;


    /**
     * Fills the dialog from the line and the outlet records looked up for the line's item at the
     * session location. Sale price and cost come from the outlet's cell entry when one exists,
     * else from the item pricing; a positive passed_cost then replaces the cost, e.g. a cell cost
     * of 4.00 with passed_cost 3.50 shows 3.50, while passed_cost 0 or null leaves 4.00.
     */
    private void populateItemFields(ReceivingLine item_line, Double passed_cost) {
        Stock current_outlet_stock = this.costRepository.findForItemAndOutlet(item_line.getItemId(), this.session.getLocationId(), false);
        CellEntry cellEntry = this.priceRepository.findByItemAndOutlet(item_line.getItemId(), this.session.getLocationId());
        double salePrice;
        double systemCost;

        this.itemNameText.setText(item_line.getItemName());
        this.itemCodeText.setText(item_line.getItemCode());

        salePrice = (cellEntry != null) ? cellEntry.getSalePrice() : this.item.getSalesPrice();
        this.salesPriceText.setText(NumberFormatter.format(salePrice, (int) priceDecimals));

        String uom = item.getUnitOfMeasurement();
        this.uomText.setText(uom);
        this.quantitySelector.setCurrentValue(item_line.getQuantity());

        // Without an outlet stock record the on-hand text is left as it was.
        if (current_outlet_stock != null) {
            this.currentOutletQtyText.setText(NumberFormatter.format(current_outlet_stock.getTotalOnHand(), (int) quantityDecimals));
        }

        systemCost = (cellEntry != null) ? cellEntry.getCost() : this.item.getCostPrice();

        // If we got a cost from a matching received item then
        // use it as the cost.
        if (passed_cost != null && passed_cost > 0){
            systemCost = passed_cost;
        }

        this.costInput.setText(NumberFormatter.format(systemCost, (int) priceDecimals));

        // Cost and sale price are shown together only with AllowCostView; the cost is written into
        // the input either way, so a hidden cost is still read when the line is accepted.
        if (this.session.hasPermission("AllowCostView")) {
            this.costContainer.setVisibility(View.VISIBLE);
            this.salesPriceContainer.setVisibility(View.VISIBLE);

        } else {
            this.costContainer.setVisibility(View.GONE);
            this.salesPriceContainer.setVisibility(View.GONE);
        }

        // Serial lines have their quantity locked. Without AllowCostView the line is passed to the
        // listener at once with the system cost, the item's unit and no package Uom, and the
        // dialog is dismissed.
        if (ItemType.SERIAL == item_line.getItemType()) {
            quantitySelector.setEnabled(false);
            // If the user can't view cost automatically accept
            // the serial without the editor.
            if (!session.hasPermission("AllowCostView")) {
                this.listener.onItemAccepted(item_line, systemCost, item.getUnitOfMeasurement() ,null);
                this.dismiss();
            }
        }

        // Recipe lines hide the cost section even when AllowCostView showed it above.
        if (ItemType.RECIPE == item_line.getItemType()) {
            // allow recipe receiving
            this.costContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Looks up the cost of an earlier received entry that matches the item,
     * falling back to the variant cost when none matches.
     *
     * @param item_line ReceivingLine item
     * @param sn        The serial number used for the search
     * @return The Cost
     */
    private Double findMatchingCost(ReceivingLine item_line, String sn) {
        // Stays null until a search entry matches; the first match ends the loop, so the search
        // order decides which of several matching entries supplies the cost.
        Double result = null;

        // Nothing to do...
        if (item_line == null || TextUtils.isEmpty(sn)) {
            // A null line or an empty serial number returns null here, before both the search and
            // the variant fallback.
            return result;
        }

        // Runs a search on the serial number text and walks the returned entries; the search is
        // closed after the loop, before the fallback lookup.
        ItemSearch items_stock = new ItemSearch(this.session);

        for (ReceivingBatch stock : items_stock.search(sn).getOrCreateItemsList()) {
            // Skip entries without a batch id
            if (stock.getBatchId() == null
                    || stock.getBatchId() <= 0L)
                continue;


            // Serial lines match on item code and serial number, both compared ignoring case, and
            // take the cost only when it is positive.
            if (ItemType.SERIAL == item_line.getItemType()) {
                // if item id, serial
                if (!TextUtils.isEmpty(stock.getItemCode())
                        && !TextUtils.isEmpty(item_line.getItemCode())
                        && stock.getItemCode().equalsIgnoreCase(item_line.getItemCode())
                        && !TextUtils.isEmpty(stock.getSerialNumber())
                        && !TextUtils.isEmpty(item_line.getSerialNumber())
                        && stock.getSerialNumber().equalsIgnoreCase(item_line.getSerialNumber())) {
                    if (stock.getCost() != null
                            && stock.getCost() > 0) {
                        result = stock.getCost();
                        break;
                    }
                }

            } else if (ItemType.MATRIX == item_line.getItemType()) {
                // if item id, grid
                if (!TextUtils.isEmpty(stock.getItemCode())
                        && !TextUtils.isEmpty(item_line.getItemCode())
                        && stock.getItemCode().equalsIgnoreCase(item_line.getItemCode())
                        && !TextUtils.isEmpty(stock.getMatrixCode())
                        && !TextUtils.isEmpty(item_line.getGridCode())
                        && stock.getMatrixCode().equalsIgnoreCase(item_line.getGridCode())
                ) {
                    // Matrix lines have matched on item code and on the entry's matrix code
                    // against the line's grid code; only a positive cost is taken.
                    if (stock.getCost() != null
                            && stock.getCost() > 0) {
                        result = stock.getCost();
                        break;
                    }
                }
            } else {
                //  Find if we received a batch item with the same batch number
                if (stock.isBatched() && !TextUtils.isEmpty(stock.getItemCode())
                        && !TextUtils.isEmpty(item_line.getItemCode())
                        && stock.getItemCode().equalsIgnoreCase(item_line.getItemCode())
                        && !TextUtils.isEmpty(stock.getBatchNo())
                        && !TextUtils.isEmpty(item_line.getBatchNumber())
                        && stock.getBatchNo().equalsIgnoreCase(item_line.getBatchNumber())
                        && stock.getCost() != null
                        && stock.getCost() > 0L) {
                    // Any other type first tries a batched entry with the same item code and batch
                    // number and a positive cost.
                    result = stock.getCost();
                    break;
                    // Not a batch match: compare with the selected Uom
                } else if (this.allowUomFunction) {
                    // When the Uom function is on, an entry that is not a batch match is compared
                    // with the text currently in the Uom field, which loadUomOptions fills before
                    // onCreateDialog calls this method.
                    String text_uom = this.uomSelection.getText().toString();

                    // Three cases are tried in order: the entry's package id equals the selected
                    // package item and its non-EACH Uom equals the field text; neither side has a
                    // package and both carry the same non-EACH Uom text; or neither side has a
                    // package and both Uoms are empty or EACH. For example, field text CS with no
                    // selected package matches an entry with Uom cs and no package id through the
                    // second case.
                    if (!TextUtils.isEmpty(stock.getItemCode())
                            && !TextUtils.isEmpty(item_line.getItemCode())
                            && stock.getCost() != null
                                && stock.getCost() > 0L
                            && stock.getItemCode().equalsIgnoreCase(item_line.getItemCode())
                            && stock.getPackageId() != null
                            && stock.getPackageId() > 0
                            && this.selectedUom != null
                            && stock.getPackageId() == this.selectedUom.getId()
                            && !TextUtils.isEmpty(stock.getUom())
                            && !TextUtils.isEmpty(text_uom)
                            && !"EACH".equalsIgnoreCase(stock.getUom())
                                && text_uom.equalsIgnoreCase(stock.getUom())) {
                        // The batch Uom is the same as the selected package Uom i.e. CS
                        result = stock.getCost();
                        break;
                    } else if (!TextUtils.isEmpty(stock.getItemCode())
                            && !TextUtils.isEmpty(item_line.getItemCode())
                            && stock.getItemCode().equalsIgnoreCase(item_line.getItemCode())
                            && stock.getCost() != null
                                && stock.getCost() > 0L
                            && (stock.getPackageId() == null || stock.getPackageId() < 1L)
                            &&  this.selectedUom == null
                            && !TextUtils.isEmpty(stock.getUom())
                            && !"EACH".equalsIgnoreCase(stock.getUom())
                            && !TextUtils.isEmpty(text_uom)
                            && !"EACH".equalsIgnoreCase(text_uom)
                            && stock.getUom().equalsIgnoreCase(text_uom)) {
                        // The batch Uom is the same as the entered Uom i.e. CS
                        result = stock.getCost();
                        break;
                    } else if(!TextUtils.isEmpty(stock.getItemCode())
                            && !TextUtils.isEmpty(item_line.getItemCode())
                            && stock.getItemCode().equalsIgnoreCase(item_line.getItemCode())
                            && stock.getCost()!= null
                            && stock.getCost() > 0L
                            && (stock.getPackageId() == null
                                || stock.getPackageId() < 1L)
                            && this.selectedUom == null
                            && ( TextUtils.isEmpty(text_uom)
                                || (!TextUtils.isEmpty(text_uom)
                                    && "EACH".equalsIgnoreCase(text_uom)))
                            && (TextUtils.isEmpty(stock.getUom())
                                || (!TextUtils.isEmpty(stock.getUom())
                                    && "EACH".equalsIgnoreCase(stock.getUom())))
                    ){
                        // The entered and batch item uom is on Each.
                        result = stock.getCost();
                        break;
                    }
                } else {
                    // Without the Uom function the item's own unit stands in for the field text,
                    // and only entries without a package id count while no package Uom is
                    // selected; a match is an equal unit, or both units empty or EACH, so item
                    // unit EACH matches an entry with no unit.
                    String item_uom = this.item.getUnitOfMeasurement();

                    if (!TextUtils.isEmpty(stock.getItemCode())
                            && !TextUtils.isEmpty(item_line.getItemCode())
                            && stock.getCost() != null
                                && stock.getCost() > 0L
                            && stock.getItemCode().equalsIgnoreCase(item_line.getItemCode())
                            && this.selectedUom == null
                            && (stock.getPackageId() == null
                            || stock.getPackageId() < 1L)
                            && !TextUtils.isEmpty(stock.getUom())
                            && !TextUtils.isEmpty(item_uom)
                            && item_uom.equalsIgnoreCase(stock.getUom())) {

                            // The batch Uom is the same as the item Uom i.e. CS
                            result = stock.getCost();
                            break;
                    } else if(!TextUtils.isEmpty(stock.getItemCode())
                        && !TextUtils.isEmpty(item_line.getItemCode())
                        && stock.getCost() != null && stock.getCost() > 0L
                        && stock.getItemCode().equalsIgnoreCase(item_line.getItemCode())
                        && this.selectedUom == null
                        && (stock.getPackageId() == null || stock.getPackageId() < 1L)
                        && (
                            (TextUtils.isEmpty(item_uom)
                            || (   !TextUtils.isEmpty(item_uom)
                                    && "EACH".equalsIgnoreCase(item_uom)
                                )
                            )
                            && (TextUtils.isEmpty(stock.getUom())
                                || (
                                        !TextUtils.isEmpty(stock.getUom())
                                        && "EACH".equalsIgnoreCase(stock.getUom())
                                    )
                            )
                        )
                    ){
                        // The item and batch item uom is on Each.
                        result = stock.getCost();
                        break;
                    }

                }
            }
        }
        // Close the search before the fallback lookup.
        items_stock.close();

        // Only when no entry matched and a variant id was given does the cost come from the item's
        // active outlet price for the session location, variant and registration date; otherwise
        // the result may stay null, which populateItemFields treats as no override.
        if (result == null && this.variantId > 0L) {
            // Fall back to the cost of the variant
            ProductPricing item = this.item;
            result = item.findActiveOutletPrice(this.session.getLocationId(),
                    this.variantId, this.registrationDate);
        }


        return result;
    }

    /**
     * Utility function to load the UOM options into the field.
     */
    private void loadUomOptions() {
        // Builds the list of package items that hold this line's item and whose content item is
        // not disabled and has stock, then stores it and rebuilds the dropdown. A null repository
        // result gives an empty list, leaving only the default entry.
        List<PackageItem> list_buyer_uom = new ArrayList<>();
        List<PackageItem> list = this.uomRepository.listByContentItemId(this.receivingItem.getItemId());
        ProductPricing item_details_for_uom;

        if (list != null) {
            //  Keep only the package items with available stock.
            for (PackageItem package_item : list) {

                // A package whose content item pricing is flagged disabled is skipped; a missing
                // pricing record does not skip it.
                item_details_for_uom = this.itemRepository.findPricing(package_item.getContentItemId());
                if (item_details_for_uom!= null && item_details_for_uom.isDisabledFlag()) continue;

                // Both stock lookups run for each package item; the second, made with an empty
                // outlet argument, is consulted only when the current outlet has no record.
                Stock stock_item_switched  = this.costRepository.findForItemAndOutlet(package_item.getContentItemId(),
                                                this.session.getLocationId(), false);
                Stock stock_item_switched_no_outlet  = this.costRepository.findForItemAndOutlet(package_item.getContentItemId(),
                                                            "", false);
                //True if a stock record exists for the current outlet
                boolean segrigated_by_outlet_balance = (stock_item_switched != null);

                //Check if stock is available on the item
                if (segrigated_by_outlet_balance
                        &&  stock_item_switched.isInStock()){
                    // stock available in the current outlet, okay to add in the list.
                    list_buyer_uom.add(package_item);
                }
                else if (!segrigated_by_outlet_balance && stock_item_switched_no_outlet!= null
                        && stock_item_switched_no_outlet.isInStock()){
                    // no outlet record but stock available, okay to add in the list.
                    list_buyer_uom.add(package_item);
                }
            }
        }

        // The filtered list replaces the previous one even when empty, so a later click takes the
        // dropdown branch instead of reloading.
        this.uomList = list_buyer_uom;
        this.refreshUomDropdown();
    }

    /**
     * Create a new instance of QuantityEditorFragment.
     *
     * @param item         the receiving line item
     * @param serialNumber Serial Number of the item
     * @param variant_id   The variant id
     * @param reg_date     The registration date
     * @return A new instance of fragment QuantityEditorFragment.
     */
    public static QuantityEditorFragment newInstance(
            ReceivingLine item,
            String serialNumber,
            long variant_id,
            Date reg_date
    ) {
        // Serializes the line with Gson so it can travel in the arguments bundle; reg_date is read
        // with getTime, so it must be non-null.
        com.google.gson.Gson json_mapper;
        QuantityEditorFragment fragment = new QuantityEditorFragment();
        Bundle args = new Bundle();

        json_mapper = new com.google.gson.Gson();

        args.putString(STATE_RECEIVING_LINE_ITEM,
                json_mapper.toJson(item));
        args.putString(STATE_SN, serialNumber);
        args.putLong(STATE_VR_ID, variant_id);
        // dates are stored as long.
        args.putLong(STATE_RG_DATE, reg_date.getTime());

        fragment.setArguments(args);
        return fragment;
    }

    /*****
     * Reads the receiving item and the lookup values from the arguments.
     * @param savedInstanceState The saved state, if any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the line from its JSON form as a new object. A missing serial stays null, a
        // missing variant becomes 0 and a missing date becomes the current time; without arguments
        // these keep their field defaults and receivingItem stays null.
        super.onCreate(savedInstanceState);

        com.google.gson.Gson json_mapper;
        if (this.getArguments() != null) {
            json_mapper = new com.google.gson.Gson();

            this.receivingItem = json_mapper.fromJson(
                    this.getArguments().getString(STATE_RECEIVING_LINE_ITEM),
                    ReceivingLine.class);
            this.serialNumber = this.getArguments().getString(STATE_SN, null);
            this.variantId = this.getArguments().getLong(STATE_VR_ID, 0L);
            this.registrationDate = new Date(this.getArguments().getLong(STATE_RG_DATE,
                                                            new Date().getTime()));
        }
    }

    /**
     * Rebuilds the Uom choices with the item's unit, or EACH when there is none, as entry 0,
     * followed by each listed package item that has a description. The adapter is replaced and the
     * dropdown opened only when at least one package item is listed; otherwise the selection below
     * has only the default entry to work with.
     */
    private void refreshUomDropdown(){
        //The default Uom is always the first option
        List<UomItem> uoms = new ArrayList<>();
        String default_uom = (this.item != null && !TextUtils.isEmpty(this.item.getUnitOfMeasurement()))
                                            ? this.item.getUnitOfMeasurement() : "EACH";
        UomItem default_uom_item = new UomItem(default_uom);
        uoms.add(default_uom_item);
        if (this.uomList != null && this.uomList.size()> 0){
            //Converting available uoms into uom item.
            for (PackageItem item : this.uomList) {
                if (!TextUtils.isEmpty(item.getDescription()))
                    uoms.add(new UomItem(item));
            }

            ArrayAdapter<UomItem> adapter = new ArrayAdapter<>(
                    this.requireContext(),
                    R.layout.com_obtevia_xilnex_module_receiving_dropdown_menu_popup_item,
                    uoms
            );

            this.uomSelection.setAdapter(adapter);
            this.uomSelection.showDropDown();
        }

        // With no preselected name, entry 0 is shown with factor 1; e.g. quantity 3 gives (Uom
        // factor : 1.0 . Uom Qty : 3.0).
        if (TextUtils.isEmpty(this.selectedUomName)){
            String uom_name;
            uom_name =uoms.get(0).getUomName();
            this.uomSelection.setListSelection(0);
            this.uomSelection.setText(uom_name, false);
            double qty = this.quantitySelector.getCurrentValue();
            double factor = 1.0d;
            this.uomInfoText.setText("(Uom factor : "+factor+" . Uom Qty : "+(qty * factor)+")");
            return;
        }

        String uom_name;
        // Otherwise the entry whose name equals the preselected name, ignoring case, is shown with
        // the selected package's factor; when no entry matches, the field and info text keep their
        // previous content.
        for(int i=0; i < uoms.size(); i++){
            uom_name =uoms.get(i).getUomName();

            if (this.selectedUomName.equalsIgnoreCase(uom_name)){
                this.uomSelection.setListSelection(i);
                this.uomSelection.setText(uom_name, false);

                double qty = this.quantitySelector.getCurrentValue();
                double factor = (this.selectedUom != null) ? this.selectedUom.getPrice(): 1d;
                this.uomInfoText.setText("(Uom factor : "+factor+" . Uom Qty : "+(qty * factor)+")");
                break;
            }
        }
    }

    /**
     * Update the total Cost..
     */
    private void updateTotalCost() {
        // Total is unit cost times Uom factor times quantity, and an empty or unparseable cost
        // counts as 0. For example cost 2.50, a package factor of 12 and quantity 3 give 90.00
        // with two price decimals.
        double itemCost = 0;

        if (!TextUtils.isEmpty(costInput.getText())) {
            try {
                itemCost = Double.parseDouble(costInput.getText().toString());
            } catch (NumberFormatException ex) {
                itemCost = 0;
            }
        }

        double uomFactor = 1;
        if (this.selectedUom != null){
            uomFactor = this.selectedUom.getPrice();
        }
        double totalCost = itemCost * uomFactor * this.quantitySelector.getCurrentValue();
        this.totalCostText.setText(getString(R.string.com_obtevia_xilnex_module_receiving_editor_totalCost, NumberFormatter.format(totalCost, (int) priceDecimals)));
    }

    /***
     * Make a dialog
     * @param savedInstanceState The saved state of the view if any
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog in a fixed order: views, settings and listeners first, then the
        // optional Post Pack swap, then item pricing, Uom options, cost matching and field
        // population, each of which reads state set by the earlier steps.
        final androidx.appcompat.app.AlertDialog dialog;
        View view = this.requireActivity().getLayoutInflater().inflate(R.layout.com_obtevia_xilnex_module_receiving_dialog_quantity_editor, null);
        this.itemCodeText = view.findViewById(R.id.vItemCode);
        this.itemNameText = view.findViewById(R.id.vItemName);
        this.currentOutletQtyText = view.findViewById(R.id.vCurrentOutletQty);
        this.salesPriceContainer = view.findViewById(R.id.vSalesPriceContainer);
        this.salesPriceText = view.findViewById(R.id.vSalesPrice);
        this.uomText = view.findViewById(R.id.vUom);
        this.costContainer = view.findViewById(R.id.vCostContainer);
        this.costInput = view.findViewById(R.id.vCost);
        this.totalCostText = view.findViewById(R.id.vTotalCost);
        this.quantitySelector = view.findViewById(R.id.vQty);
        this.uomSelectionView = view.findViewById(R.id.vUomSelectionView);
        this.uomSelectionLayout = view.findViewById(R.id.vUomSelectionLayout);
        this.uomSelection = view.findViewById(R.id.vUomSelection);
        this.uomInfoText = view.findViewById(R.id.vUomInfoTxt);

        // Settings are read here, so session must already be set by onAttach, which the fragment
        // lifecycle runs before this method. Without the modify-cost permission the cost field is
        // disabled but still shows the looked-up cost.
        this.allowUomFunction = this.session.getSetting("allowUomFunction", Boolean.FALSE);
        if (!this.session.hasPermission("AllowToModifyReceivingItemsCostInOpenAndSavedReceive")) {
            this.costInput.setEnabled(false);
        }

        // Both decimal settings default to 0.0, which gives the quantity selector 0 fraction
        // digits.
        this.priceDecimals = this.session.getSetting("receivingPriceDecimalPoint", 0.0);
        this.quantityDecimals = this.session.getSetting("receivingQuantityDecimalPoint", 0.0);
        this.quantitySelector.setMaximumFractionDigits((int) this.quantityDecimals);

        // Each quantity change refreshes the factor text and the total cost, using whatever
        // package Uom is selected at that moment.
        this.quantitySelector.setOnValueChangeListener(new QuantitySelectorView.OnValueChangeListener() {
            @Override
            public void onValueChange(QuantitySelectorView view, double oldValue, double newValue) {
                double qty = QuantityEditorFragment.this.quantitySelector.getCurrentValue();
                double factor = (QuantityEditorFragment.this.selectedUom != null)?QuantityEditorFragment.this.selectedUom.getPrice(): 1.0d;
                QuantityEditorFragment.this.uomInfoText.setText("(Uom factor : "+factor+" . Uom Qty : "+(qty * factor)+")");

                QuantityEditorFragment.this.updateTotalCost();
            }
        });

        // The cost text is limited by DecimalInputFilter with the price decimal count, and each
        // edit recomputes the total cost.
        this.costInput.setFilters(new InputFilter[]{new DecimalInputFilter(9, (int) this.priceDecimals)});
        this.costInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // -- Nothing to do..
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // -- Nothing to do..
            }

            @Override
            public void afterTextChanged(Editable editable) {
                QuantityEditorFragment.this.updateTotalCost();
            }
        });


        // Initial factor text, showing factor 1 unless a package Uom is already selected.
        double qty = QuantityEditorFragment.this.quantitySelector.getCurrentValue();
        double factor = (QuantityEditorFragment.this.selectedUom != null)?QuantityEditorFragment.this.selectedUom.getPrice(): 1.0d;
        QuantityEditorFragment.this.uomInfoText.setText("(Uom factor : "+factor+" . Uom Qty : "+(qty * factor)+")");
        // The Uom row is always made visible; the field itself is disabled further down when the
        // Uom function is off. The field and its end icon both load the list on first use and
        // otherwise open the dropdown.
        this.uomSelectionView.setVisibility(View.VISIBLE);
        this.uomSelection.setOnClickListener(this);
        this.uomSelection.setOnItemClickListener(this);
        this.uomSelectionLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (QuantityEditorFragment.this.uomList == null) {
                    QuantityEditorFragment.this.uomList = new ArrayList<PackageItem>();
                    QuantityEditorFragment.this.loadUomOptions();
                } else {
                    QuantityEditorFragment.this.uomSelection.showDropDown();
                }
            }
        });

        // For a Post Pack item preselect its package Uom and switch the
        // line to the item loaded from the package item, keeping the quantity.
        if (this.allowUomFunction && ItemType.POSTPACK == this.receivingItem.getItemType()) {
            // For a Post Pack line the line's item id is used as the package id; the first package
            // item found becomes the preselected Uom, and its content item id is used for the
            // pricing lookup.
            long buyer_stock_id = this.receivingItem.getItemId();
            PackageItem package_item = this.uomRepository.findFirstByPackageId(buyer_stock_id);
            if (package_item != null) {
                // Get the item
                ProductPricing content_item;
                //Set the buyer uom name and id
                this.selectedUomName = package_item.getDescription();
                this.selectedUom = package_item;
                buyer_stock_id = package_item.getContentItemId();
                content_item = this.itemRepository.findPricing(buyer_stock_id);
                final ProductPricing pricing = content_item;
                double qty_post_pack = this.receivingItem.getQuantity();

                // Only when the content item has pricing is the line rebuilt, keeping the original
                // quantity; id, code, name, reference and description come from the content
                // pricing while batch, grid, serial, expiry, note, lot, location and remark are
                // null. Otherwise the line keeps its Post Pack item while the package Uom stays
                // selected.
                if (pricing != null) {
                    this.receivingItem = new ReceivingLine(new ReceivingLineSource() {
                        @Override
                        public long getItemId() {
                            return pricing.getItemId();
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
                        public String getBatchNumber() {
                            return null;
                        }

                        @Override
                        public String getGridCode() {
                            return null;
                        }

                        @Override
                        public String getSerialNumber() {
                            return null;
                        }

                        @Override
                        public String getReference() {
                            return pricing.getReference();
                        }

                        @Override
                        public ItemType getItemType() {
                            // Maps the stock type name, ignoring case, to an ItemType; any name
                            // not listed here gives UNKNOWN.
                            ItemType item_type = ItemType.UNKNOWN;
                            if ("Normal".equalsIgnoreCase(pricing.getStockTypeName())) {
                                item_type = ItemType.NORMAL;
                            } else if ("Matrix".equalsIgnoreCase(pricing.getStockTypeName())) {
                                item_type = ItemType.MATRIX;
                            } else if ("Bundle".equalsIgnoreCase(pricing.getStockTypeName())) {
                                item_type = ItemType.BUNDLE;
                            } else if ("Postpack".equalsIgnoreCase(pricing.getStockTypeName())) {
                                item_type = ItemType.POSTPACK;
                            } else if ("Prepack".equalsIgnoreCase(pricing.getStockTypeName())) {
                                item_type = ItemType.PREPACK;
                            } else if ("Service".equalsIgnoreCase(pricing.getStockTypeName())) {
                                item_type = ItemType.SERVICE;
                            } else if ("Serial".equalsIgnoreCase(pricing.getStockTypeName())) {
                                item_type = ItemType.SERIAL;
                            } else if ("Weighted".equalsIgnoreCase(pricing.getStockTypeName())) {
                                item_type = ItemType.WEIGHTED;
                            } else if ("Voucher".equalsIgnoreCase(pricing.getStockTypeName())) {
                                item_type = ItemType.VOUCHER;
                            }

                            return item_type;
                        }

                        @Override
                        public boolean isBatchItem() {
                            return pricing.isFlagged();
                        }

                        @Override
                        public Date getExpiryDate() {
                            return null;
                        }

                        @Override
                        public String getNote() {
                            return null;
                        }

                        @Override
                        public String getLotNumber() {
                            return null;
                        }

                        @Override
                        public String getLocation() {
                            return null;
                        }

                        @Override
                        public String getRemark() {
                            return null;
                        }

                        @Override
                        public String getDescription() {
                            return pricing.getDescription();
                        }
                    }, null, qty_post_pack);
                }
            }

        }


        // Get the item pricing and unit of measure details
        this.item = this.itemRepository.findPricing(this.receivingItem.getItemId());
        // The pricing loaded just above must come first, since the default Uom name, the cost
        // matching and the field population all read this.item. The Uom options load before cost
        // matching so the Uom field text is set when findMatchingCost reads it.
        this.loadUomOptions();
        if (!this.allowUomFunction){
            this.uomSelection.setEnabled(false);
        }

        // The serial number from the arguments drives the cost search; the result overrides the
        // system cost only when positive.
        Double cost = this.findMatchingCost(this.receivingItem, this.serialNumber);
        this.populateItemFields(this.receivingItem, cost);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.requireContext());
        builder.setTitle(this.getString(R.string.com_obtevia_xilnex_module_receiving_editor_quantityEditor));
        builder.setView(view);
        // Not cancelable, so a back press or an outside tap does not close it; only the two
        // buttons end the dialog.
        builder.setCancelable(false);
        // The positive button gets no listener here; its handler is set on the button in onShow,
        // which replaces the default click handling so the dialog can stay open on a zero
        // quantity.
        builder.setPositiveButton(R.string.general_add, null);
        builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (QuantityEditorFragment.this.listener != null) {
                    QuantityEditorFragment.this.listener.onCancel();
                }
            }
        });

        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button addButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A zero quantity shows an alert and returns without dismissing, so the
                        // edits remain.
                        if (QuantityEditorFragment.this.quantitySelector.getCurrentValue() == 0) {
                            DialogHelper.alert(QuantityEditorFragment.this.requireContext(),
                                    null,
                                    QuantityEditorFragment.this.getString(R.string.com_obtevia_xilnex_module_receiving_editor_zeroQty_msg),
                                    true,
                                    QuantityEditorFragment.this.getString(R.string.general_dismiss),
                                    null).show();
                            return;
                        }

                        if (QuantityEditorFragment.this.listener != null) {
                            // A blank or unparseable cost is passed on as null rather than 0.
                            Double calculated_cost = null;
                            if (QuantityEditorFragment.this.costInput.getText() != null) {
                                if (!TextUtils.isEmpty(QuantityEditorFragment.this.costInput.getText().toString().trim())) {
                                    try {
                                        calculated_cost = Double.parseDouble(
                                                QuantityEditorFragment.this.costInput.getText().toString());
                                    } catch (NumberFormatException ex) {
                                        calculated_cost = null;
                                    }
                                }
                            }
                            String default_uom = QuantityEditorFragment.this.item.getUnitOfMeasurement();

                            // The accepted line is a new ReceivingLine built from the current line
                            // with the selector's quantity; the item's own unit and the selected
                            // package item, which may be null, go with it.
                            QuantityEditorFragment.this.listener.onItemAccepted(new ReceivingLine(QuantityEditorFragment.this.receivingItem, (ReceivingLineSource) null,
                                            QuantityEditorFragment.this.quantitySelector.getCurrentValue()),
                                            calculated_cost,
                                            default_uom,
                                            QuantityEditorFragment.this.selectedUom);
                        }

                        // The dialog is dismissed after any non-zero quantity, even when no
                        // listener is set to receive the result.
                        QuantityEditorFragment.this.dismiss();
                    }
                });
            }
        });

        // Hides the keyboard of the hosting activity before the dialog is returned.
        ActivityHelper.hideKeyboard(this.requireActivity());
        return dialog;
    }

    /***
     * Called when a view has been clicked.
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // Only the Uom field is handled; the first click loads the stock-filtered list, later
        // clicks just open the dropdown.
        if (view.getId() == R.id.vUomSelection){
            if (this.uomList == null) {
                this.uomList = new ArrayList<PackageItem>();
                this.loadUomOptions();
            } else {
                this.uomSelection.showDropDown();
            }
        }
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entry id 0 is the default entry built from a name, so it clears the package Uom and uses
        // factor 1. Any other id reloads the package item from the repository and its getPrice
        // value becomes the factor; e.g. factor 6 and quantity 2 show Uom Qty 12.0. Both paths
        // recompute the total cost.
        QuantityEditorFragment.UomItem uom_item =
                (QuantityEditorFragment.UomItem) parent.getItemAtPosition(position);

        if (uom_item != null && uom_item.getId() != 0){
            this.selectedUom = this.uomRepository.findById(uom_item.getId());
            double qty = this.quantitySelector.getCurrentValue();
            double uom_factor = this.selectedUom.getPrice();
            this.uomInfoText.setText("(Uom factor : "+uom_factor+" . Uom Qty : "+(uom_factor * qty)+")");
            this.updateTotalCost();
        }
        else{
            this.selectedUom = null;

            double qty = this.quantitySelector.getCurrentValue();
            double uom_factor = 1D ;
            this.uomInfoText.setText("(Uom factor : "+uom_factor+" . Uom Qty : "+(uom_factor * qty)+")");
            this.updateTotalCost();
        }

    }

    /**
     * Dropdown entry pairing a package item id with its description; ArrayAdapter displays
     * toString, so the name is what the user sees in the list and in the field after choosing.
     */
    public static class UomItem {

        private final long id;
        private final String uomName;

        public UomItem(PackageItem packageItem) {
            this.id = packageItem.getId();
            this.uomName = packageItem.getDescription();
        }

        public long getId() {
            return id;
        }

        public String getUomName() {
            return uomName;
        }

        @Override
        public String toString() {
            return this.uomName;
        }

        /**
         * Builds the default entry from a plain name; its id 0 is what onItemClick reads as no
         * package Uom.
         */
        public UomItem(String uom) {
            this.id = 0;
            this.uomName = uom;
        }
    }

    /**
     * Interface to be implemented by the activity that will use this fragment
     * we used this for the callback that is called when the dialog is closed.
     */
    public interface QuantityEditorListener {
        /***
         * The call back for an event where the user press cancel to close the dialog.
         */
        void onCancel();

        /***
         * The call back where the receiving item was accepted.
         *
         * @param receivingItem The receiving line i.e. data
         * @param itemCost      The Item cost entered by the user.
         * @param stockUom      Default stock uom name.
         * @param buyerUom      Optional package item uom.
         */
        void onItemAccepted(ReceivingLine receivingItem, Double itemCost, String stockUom, PackageItem buyerUom);
    }

    /**
     * Set the listener that receives the dialog results.
     *
     * @param listener The listener
     */
    public void setListener(QuantityEditorListener listener) {
        // Replaces any listener taken from the host in onAttach; onDetach clears it again.
        this.listener = listener;
    }

    /**
     * Takes the context as listener when it implements it and opens the repositories.
     *
     * @param context The context where the fragment was attached to, the Activity/Application
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the host as listener only when it implements the interface; otherwise a listener
        // has to come from setListener.
        if (context instanceof QuantityEditorListener) {
            this.listener = (QuantityEditorListener) context;
        }

        // Each repository is opened with the same settings object and closed in onDetach, so a
        // reattach opens fresh ones.
        this.session = SettingsProvider.getInstance().getSettings();
        this.itemRepository = new ItemRepository(this.session);
        this.itemCache = new BatchLookup(this.session);
        this.costRepository = new StockDao(this.session);
        this.uomRepository = new PackageItemDao(this.session);
        this.priceRepository = new CellStore(this.session);

    }

    /**
     * Releases the listener and closes the repositories.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps later callbacks from reaching a detached host.
        this.listener = null;

        if (this.itemRepository != null) this.itemRepository.close();
        if (this.itemCache != null) this.itemCache.close();
        if (this.costRepository != null) this.costRepository.close();
        if (this.uomRepository != null) this.uomRepository.close();
        if (this.priceRepository != null) this.priceRepository.close();
    }


}
