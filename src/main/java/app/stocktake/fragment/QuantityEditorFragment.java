/*
 * Shows a modal dialog for editing the quantity, and optionally the unit cost, of one receiving
 * line, and reports the outcome to a QuantityEditorListener. newInstance stores the line as Gson
 * JSON in the arguments, and onCreate rebuilds it from there. By then onAttach has loaded the
 * settings, the decimal places and three lookup stores. onCreateDialog then inflates the views and
 * calls bindItem to fill them from those stores. Quantity and cost edits recompute the total cost,
 * and the positive button validates the quantity before calling onApply and dismissing.
 */
package app.stocktake.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.cache.CellStore;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.CellEntry;
import app.inventory.cache.PackageItem;
import app.inventory.cache.PackageItemDao;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import com.obtevia.xilnex.mobilityeraman.R;
import common.lib.util.DialogHelper;
import util.ActivityHelper;
import util.NumberFormatter;
import app.core.inventory.stock.model.ItemType;
import model.ReceivingLine;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.obtevia.design.widget.QuantitySelectorView;

public class QuantityEditorFragment extends DialogFragment {

    /**
     * onCancelled comes from the negative button. onApply carries a new line with the chosen
     * quantity, the real-time flag from the arguments, and the typed cost, or null when the cost
     * field is empty or not a number.
     */
    public interface QuantityEditorListener {
        void onCancelled();
        void onApply(ReceivingLine stockItem, boolean realTimeSkuUpdate, Double cost);
    }

    /**
     * Read from the arguments in onCreate and passed unchanged to every onApply call.
     */
    private boolean realTimeSku = false;
    /**
     * Decimal places are loaded as doubles in onAttach and cast to int wherever they are used, so
     * a fractional setting is truncated: 2.9 becomes 2.
     */
    double priceDecimals;
    double qtyDecimals;
    private ItemRepository itemRepository;
    private TextView itemCodeView;
    private TextView itemNameView;
    private TextView onHandQtyView;
    private LinearLayout salesPriceContainer;
    private TextView salesPriceView;
    private TextView uomView;
    private LinearLayout costContainer;
    private TextInputEditText costInput;
    private TextView totalCostView;
    /**
     * Supplies the outlet-specific sale price and cost used in bindItem; opened in onAttach and
     * closed in onDestroy.
     */
    private CellStore onHandHelper;
    private QuantityEditorListener listener;
    private QuantitySelectorView qtySelector;
    private ReceivingLine stockItem;
    private Settings config;
    /**
     * Supplies the stock record whose total on-hand quantity bindItem shows; opened in onAttach
     * and closed in onDestroy.
     */
    private StockDao costCalculator;
    private LinearLayout onHandContainer;
    /**
     * Upper quantity limit from the arguments; 0 or less means no limit is enforced when applying.
     */
    double maxQty;

    /**
     * The stock record decides whether the on-hand quantity is shown. When the outlet price entry
     * exists, it overrides the item's base sale price and cost price. Permissions decide which
     * sections are visible.
     */
    private void bindItem(ReceivingLine stockItem) {
        Stock skuStorage = null;

        // A postpack item is looked up as a package first, and its stock is found under the
        // package id. When no package matches, the stock record stays null and the on-hand row is
        // hidden.
        if (stockItem.getItemType() == ItemType.POSTPACK){
            PackageItemDao packageItemDao = new PackageItemDao(config);
            PackageItem packageItem = packageItemDao.findByPackageId(stockItem.getItemId());

            if (packageItem != null){
                skuStorage = costCalculator.findForItemAndOutlet(packageItem.getPackageId(), config.getOutlet().getId(), false);
            }
            // This DAO is local to the call, so it is closed here rather than in onDestroy.
            packageItemDao.close();
        }
        else
            skuStorage = costCalculator.findForItemAndOutlet(stockItem.getItemId(), config.getOutlet().getId(), false);
        ProductPricing sku = itemRepository.findPricing(stockItem.getItemId());
        CellEntry outletPrice = onHandHelper.findByItemAndOutlet(stockItem.getItemId(), config.getOutlet().getId());

        itemNameView.setText(stockItem.getName());
        itemCodeView.setText(stockItem.getCode());
        // The outlet entry wins when present: an outlet sale price of 4.50 is shown even if the
        // base price is 5.00.
        double salesPrice = outletPrice != null ? outletPrice.getSalePrice(): sku.getBasePrice();
        salesPriceView.setText(NumberFormatter.format(salesPrice, (int) priceDecimals));
        uomView.setText(sku.getUnitOfMeasurement());
        qtySelector.setCurrentValue(stockItem.getQuantity());

        // The on-hand row needs a stock record and both view permissions; missing any one of them
        // hides the whole row.
        if (skuStorage != null && config.hasPermission("AllowToViewQuantityInQuantityEditor") && config.hasPermission("AllowToViewOnhandquantityInStocktake")){
            onHandContainer.setVisibility(View.VISIBLE);
            onHandQtyView.setText(NumberFormatter.format(skuStorage.getTotalOnHand(), ((int)qtyDecimals)));
        }else {
            onHandContainer.setVisibility(View.GONE);
        }

        // The cost permission also controls the sales price row. Without it neither row is shown
        // and the cost field is not prefilled.
        if (config.hasPermission("AllowCostView")){
            costContainer.setVisibility(View.VISIBLE);
            salesPriceContainer.setVisibility(View.VISIBLE);

            double itemCost = outletPrice != null ? outletPrice.getCost(): sku.getCostPrice();

            costInput.setText(NumberFormatter.format(itemCost, (int) priceDecimals));
        }else {
            costContainer.setVisibility(View.GONE);
            salesPriceContainer.setVisibility(View.GONE);
        }

        if (ItemType.SERIAL == stockItem.getItemType()){

            // The selector is disabled, so a serial item keeps its bound quantity.
            qtySelector.setEnabled(false);

            // serial items without cost access are applied straight away
            if (!config.hasPermission("AllowCostView")){
                // Passes the original line unchanged, with the item's own cost price rather than
                // the outlet cost.
                listener.onApply(stockItem, realTimeSku, sku.getCostPrice());

                dismiss();
            }
        }
    }

    /**
     * Puts the line as JSON, the real-time flag and the quantity limit into the arguments so they
     * survive fragment re-creation. The keys must match those read in onCreate.
     */
    public static QuantityEditorFragment newInstance(ReceivingLine item, boolean realTimeUpdate, double maxQty) {
        QuantityEditorFragment fragment = new QuantityEditorFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ars.im.io", new Gson().toJson(item));
        arguments.putBoolean("ars.is.rt.sk", realTimeUpdate);
        arguments.putDouble("ars.qty.mx.ve", maxQty);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Multiplies the selected quantity by the typed cost, counting an empty or unparsable cost as
     * 0. For example, quantity 4 and cost "2.5" give 10.0, formatted to priceDecimals places.
     */
    private void updateTotalCost() {
        double qty = qtySelector.getCurrentValue();
        double cost = 0d;
        if (!TextUtils.isEmpty(costInput.getText())) {
            try {
                cost = Double.parseDouble(costInput.getText().toString());
            } catch (NumberFormatException nfe) {
                // incomplete input such as "." counts as no cost
            }
        }
        double totalCost  = cost * qty;

        totalCostView.setText(getString(R.string.com_obtevia_xilnex_module_stocktake_editor_totalCost, NumberFormatter.format(totalCost, (int)priceDecimals)));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View body = requireActivity().getLayoutInflater()
                .inflate(R.layout.com_obtevia_xilnex_module_stocktake_dialog_quantity_editor
                        , null);

        itemCodeView = (TextView) body.findViewById(R.id.vItemCode);
        itemNameView = (TextView) body.findViewById(R.id.vItemName);

        onHandQtyView = (TextView) body.findViewById(R.id.vCurrentOutletQty);

        salesPriceContainer = (LinearLayout) body.findViewById(R.id.vSalesPriceContainer);
        salesPriceView = (TextView) body.findViewById(R.id.vSalesPrice);
        uomView = (TextView) body.findViewById(R.id.vUom);

        costContainer = (LinearLayout) body.findViewById(R.id.vCostContainer);
        costInput = (TextInputEditText) body.findViewById(R.id.vCost);
        totalCostView = (TextView) body.findViewById(R.id.vTotalCost);

        qtySelector = (QuantitySelectorView)body.findViewById(R.id.vQty);

        onHandContainer = (LinearLayout) body.findViewById(R.id.vOnHandQtyContainer);

        // Relies on qtyDecimals, which onAttach has already read because it runs before
        // onCreateDialog in the fragment lifecycle.
        qtySelector.setMaximumFractionDigits((int)qtyDecimals);
        qtySelector.setOnValueChangeListener(new QuantitySelectorView.OnValueChangeListener() {
            @Override
            public void onValueChange(QuantitySelectorView view, double oldValue, double newValue) {
                updateTotalCost();
            }
        });

        costInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotalCost();
            }
        });

        // Runs only after every view is found, since bindItem writes into all of them; stockItem
        // was restored in onCreate.
        bindItem(stockItem);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(getString(R.string.com_obtevia_xilnex_module_stocktake_editor_quantityEditor));
        builder.setView(body);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.general_apply, null);
        builder.setNegativeButton(R.string.general_cancel
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only onCancelled is reported here; the AlertDialog dismisses itself
                        // after a button click.
                        if(listener != null){
                            listener.onCancelled();
                        }
                    }
                });

        AlertDialog dialog = builder.create();

        // the positive button is wired here so that failed validation keeps the dialog open
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only once the dialog is shown, which is why the
                // handler is set inside onShow.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A negative quantity is rejected with an alert and the dialog
                                // stays open; zero passes.
                                if(qtySelector.getCurrentValue() < 0){
                                    DialogHelper.alert(requireContext()
                                            , null
                                            , getString(R.string.com_obtevia_xilnex_module_stocktake_editor_zeroQty_msg)
                                            , true
                                            , getString(R.string.general_dismiss)
                                            , null)
                                            .show();
                                    return;
                                }

                                // A positive maxQty caps the quantity. With maxQty 10 and 12
                                // selected, the alert shows 10 formatted to qtyDecimals places and
                                // the apply is refused.
                                if(maxQty > 0 && qtySelector.getCurrentValue() > maxQty){
                                    DialogHelper.alert(requireContext()
                                            , null
                                            , getString(R.string.com_obtevia_xilnex_item_qtyExceedLimit , NumberFormatter.format(maxQty, (int)qtyDecimals))
                                            , true
                                            , getString(R.string.general_dismiss)
                                            , null)
                                            .show();
                                    return;
                                }

                                if(listener != null){
                                    // Unlike updateTotalCost, an empty or unparsable cost becomes
                                    // null here, so the listener can tell "no cost" apart from a
                                    // cost of 0.
                                    Double cost = null;
                                    if(costInput.getText() != null && !TextUtils.isEmpty(costInput.getText())){
                                        try{
                                            cost = Double.parseDouble(costInput.getText().toString());
                                        }catch (NumberFormatException nfe){

                                        }
                                    }
                                    // Reports a new line built from the stored one and the
                                    // selected quantity.
                                    listener.onApply(new ReceivingLine(stockItem, stockItem, qtySelector.getCurrentValue())
                                            , realTimeSku, cost);
                                }
                                dismiss();
                            }
                        });
            }
        });
        ActivityHelper.hideKeyboard(requireActivity());
        return dialog;
    }

    /**
     * A listener set before attachment is replaced in onAttach when the host activity implements
     * the interface.
     */
    public void setListener(QuantityEditorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host becomes the listener only if it implements the interface; otherwise any
        // listener from setListener is kept.
        if(context instanceof QuantityEditorListener) {
            this.listener = (QuantityEditorListener)context;
        }

        // The stores and decimal settings are set here because onCreateDialog and bindItem run
        // later and rely on them.
        this.config = SettingsProvider.getInstance().getSettings();
        itemRepository = new ItemRepository(config);
        onHandHelper = new CellStore(config);
        costCalculator = new StockDao(config);

        qtyDecimals = config.getDouble("globalQuantityDecimalPoint", 0d);
        priceDecimals = config.getDouble("priceDecimalPoint", 0d);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments come from newInstance; without them the fields keep their defaults and no
        // line is loaded.
        if(getArguments() != null) {
            realTimeSku = getArguments().getBoolean("ars.is.rt.sk");
            stockItem = new Gson().fromJson(getArguments().getString("ars.im.io"), ReceivingLine.class);
            this.maxQty = getArguments().getDouble("ars.qty.mx.ve", 0);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the listener reference and closes the three stores opened in onAttach.
        listener = null;
        itemRepository.close();
        onHandHelper.close();
        costCalculator.close();
    }
}
