/*
 * Backs a RecyclerView of stock-take rows, each showing an item with an editable physical
 * quantity, an on-hand count and a difference. The adapter keeps the full list in allItems and the
 * shown subset in visibleItems; ItemFilter narrows the latter by name or code, and updateItems
 * resets both. Each bind fills a row with the holder's own text watcher detached, then reattaches
 * it so only typed changes reach ItemChangeListener.onQuantityChanged. A second watcher and a
 * focus listener, set once per holder, check the typed value against a configured maximum, and
 * adjustmentMode chooses the restrict quantity and restrict on-hand values throughout.
 */
package c.f.e.c.g.n.stocktake.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.PriceType;
import app.inventory.cache.CellStore;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.CellEntry;
import app.inventory.cache.ProductPricing;
import com.obtevia.xilnex.mobilityeraman.R;
import app.storage.model.StorageInfo;
import app.storage.model.StorageItem;

import receiving.input.DecimalInputFilter;
import util.NumberFormatter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class StockTakeAdapter extends RecyclerView.Adapter<StockTakeAdapter.ItemViewHolder> implements Filterable {
    private final ItemRepository itemRepository;
    private final CellStore cellStore;
    /**
     * Read once per adapter as a double and truncated to an int decimal count wherever a number is
     * formatted.
     */
    private final double quantityDecimals;
    private final double priceDecimals;
    /**
     * When true, rows show and compare restrict quantity and restrict on-hand instead of quantity
     * and on-hand; the flag is also passed to both listeners.
     */
    private final boolean adjustmentMode;
    /**
     * The subset currently shown; it is the same list object as allItems until a filter result
     * replaces it.
     */
    private List<StorageItem> visibleItems;
    private List<StorageItem> allItems;
    private ItemChangeListener changeListener;
    private ItemFilter filter;
    private final Settings settings;
    private ItemLongClickListener listener;

    /**
     * setItems(null) leaves both fields pointing at one empty list, so getItemCount is 0 before
     * the first update.
     */
    public StockTakeAdapter(ItemRepository items, CellStore cellStore, boolean adjustmentMode) {
        this.itemRepository = items;
        this.cellStore = cellStore;
        this.adjustmentMode = adjustmentMode;
        settings = SettingsProvider.getInstance().getSettings();
        quantityDecimals = settings.getDouble("globalQuantityDecimalPoint", 0d);
        priceDecimals = settings.getDouble("priceDecimalPoint", 0d);
        setItems(null);
    }

    /**
     * The given list is stored as is, not copied, so both fields and the caller share it.
     */
    private void setItems(List<StorageItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        allItems = items;
        visibleItems = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_obtevia_xilnex_module_stocktake_item_stock_take_item_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The position indexes visibleItems, so it refers to the filtered list.
        final StorageItem item = visibleItems.get(position);
        holder.bind(item);

    }

    public void setChangeListener(ItemChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setLongClickListener(ItemLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces both lists and redraws; any earlier filter result is dropped and the filter is not
     * run again.
     */
    public void updateItems(List<StorageItem> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Created on first use and then reused, so every caller gets the same ItemFilter.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    /**
     * The holder is itself the TextWatcher that bind detaches and reattaches; the anonymous
     * watcher added in the constructor stays attached for the holder's whole life.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, TextWatcher {
        private final TextView itemNameView;
        private final TextView itemCodeView;
        private final TextView unitPriceView;
        private final TextView uomView;
        private final LinearLayout storageLayout;
        private final TextView storageNameView;
        private final TextView differencesView;
        private final TextView onHandQtyView;
        private final TextInputLayout physicalQtyLayout;
        private final TextInputEditText physicalQtyInput;
        private StorageItem item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemNameView = itemView.findViewById(R.id.vItemName);
            itemCodeView = itemView.findViewById(R.id.vItemCode);
            unitPriceView = itemView.findViewById(R.id.vUnitPrice);
            uomView = itemView.findViewById(R.id.vUom);
            storageLayout = itemView.findViewById(R.id.vStorageLayout);
            storageNameView = itemView.findViewById(R.id.vStorageName);
            differencesView = itemView.findViewById(R.id.vDifferences);
            onHandQtyView = itemView.findViewById(R.id.vOnHandQty);
            physicalQtyLayout = itemView.findViewById(R.id.vPhysicalQtyLayout);
            physicalQtyInput = itemView.findViewById(R.id.vPhysicalQty);
            itemView.setOnLongClickListener(this);

            Settings mSettings = settings;
            Double quantityDecimalPoint = mSettings.getDouble("globalQuantityDecimalPoint", 0d);
            Double globalItemRestrictedValue = mSettings.getDouble("inventoryRestrictedValue", 0D);
            Double stockTakeRestrictedValue = mSettings.getDouble("inventoryRestrictedValue_StockTake", 0D);
            // The stock-take limit wins when it is positive, otherwise the global one applies:
            // stock-take 0 with global 500 gives 500, and stock-take 100 gives 100. If both are 0,
            // no limit is checked.
            double maxAllowValue = stockTakeRestrictedValue > 0 ? stockTakeRestrictedValue : globalItemRestrictedValue;

            DecimalInputFilter globalItemQuantityFilter = new DecimalInputFilter(9, quantityDecimalPoint.intValue());
            physicalQtyInput.setFilters(new InputFilter[]{globalItemQuantityFilter});
            physicalQtyInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text that fails to parse stays 0, so it never shows the limit error; over
                    // the limit, only the error is set and the text itself is kept.
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        double inputPhysicalQty = 0d;
                        try {
                            inputPhysicalQty = Double.parseDouble(s.toString());
                        } catch (NumberFormatException e) {
                        }

                        if (maxAllowValue > 0 && inputPhysicalQty > maxAllowValue) {
                            physicalQtyLayout.setError(AppContext.getContext().getString(R.string.com_obtevia_xilnex_module_stockTake_maxAllowValue, NumberFormatter.format(maxAllowValue, quantityDecimalPoint.intValue())));
                        } else {
                            physicalQtyLayout.setError(null);
                        }
                    } else {
                        physicalQtyLayout.setError(null);
                    }
                }
            });
            // Runs on both gaining and losing focus. An over-limit positive value is reported
            // through onItemRestrictionExceeded each time; otherwise, losing focus rewrites the
            // text formatted to the quantity decimals.
            physicalQtyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (physicalQtyInput.getText() != null && !TextUtils.isEmpty(physicalQtyInput.getText().toString())) {

                        double inputPhysicalQty = 0d;
                        try {
                            inputPhysicalQty = Double.parseDouble(physicalQtyInput.getText().toString());
                        } catch (NumberFormatException e) {
                        }

                        if (inputPhysicalQty > 0 && maxAllowValue > 0 && inputPhysicalQty > maxAllowValue) {
                            if (changeListener != null) {
                                changeListener.onItemRestrictionExceeded(itemView, getAdapterPosition());
                            }
                        } else {
                            if (!hasFocus) {
                                // While the holder's own watcher is attached, this setText also
                                // reaches afterTextChanged and reports the formatted value to the
                                // change listener.
                                physicalQtyInput.setText(NumberFormatter.format(inputPhysicalQty, quantityDecimalPoint.intValue()));
                            }
                        }
                    }
                }
            });
        }

        /**
         * Holders are recycled, so each view is set here for every row, with the holder's own
         * watcher off so that the values set here are not reported as the person's input.
         */
        private void bind(StorageItem item) {
            physicalQtyInput.removeTextChangedListener(this);
            this.item = item;
            itemNameView.setText(item.getItemName());
            itemCodeView.setText(item.getItemCode());
            storageNameView.setText(item.getStorageName());
            storageLayout.setVisibility(item.getStorageName() != null ? View.VISIBLE : View.GONE);
            // The difference is physical minus on-hand, with a null quantity taken as 0; for
            // example, quantity null and on-hand 12 shows -12, while quantity 15 shows 3.
            if (!adjustmentMode) {
                if (item.getQuantity() != null) {
                    double disQty = item.getQuantity();
                    physicalQtyInput.setText(NumberFormatter.format(disQty, Double.valueOf(quantityDecimals).intValue()));
                } else {
                    physicalQtyInput.setText(null);
                }

                onHandQtyView.setText(NumberFormatter.format(item.getOnHand(), Double.valueOf(quantityDecimals).intValue()));
                differencesView.setText(NumberFormatter.format((item.getQuantity() == null ? 0 : item.getQuantity()) - item.getOnHand(), Double.valueOf(quantityDecimals).intValue()));
            } else {
                if (item.getRestrictQuantity() != null) {
                    double disQty = item.getRestrictQuantity();
                    physicalQtyInput.setText(NumberFormatter.format(disQty, Double.valueOf(quantityDecimals).intValue()));
                } else {
                    physicalQtyInput.setText(null);
                }
                onHandQtyView.setText(NumberFormatter.format(item.getRestrictOnHand(), Double.valueOf(quantityDecimals).intValue()));
                differencesView.setText(NumberFormatter.format((item.getRestrictQuantity() == null ? 0 : item.getRestrictQuantity()) - item.getRestrictOnHand(), Double.valueOf(quantityDecimals).intValue()));
            }

            // Re-enabled on every bind because a recycled holder may have been disabled for an
            // earlier row.
            physicalQtyLayout.setEnabled(true);
            // Attached only after all the setText calls above, so binding does not call
            // onQuantityChanged.
            physicalQtyInput.addTextChangedListener(this);

            // Segment 0 rows show the outlet price from the pricing record, replaced by the cell's
            // sale price when a cell exists; findPricing must return non-null because its result
            // is used directly. Other segments get a disabled input, no price and their own UOM
            // label.
            if (item.getSegmentId() == 0) {
                ProductPricing product = itemRepository.findPricing(item.getItemId());
                CellEntry cell = cellStore.findByItemAndOutlet(item.getItemId(), settings.getOutlet().getId());
                double price = product.priceForType(settings.getOutlet().getId());
                if (cell != null) {
                    price = cell.getSalePrice();
                }
                unitPriceView.setText(NumberFormatter.format(price, Double.valueOf(priceDecimals).intValue()));
                unitPriceView.setVisibility(TextUtils.isEmpty(unitPriceView.getText()) ? View.GONE : View.VISIBLE);

                uomView.setText(product.getUnitOfMeasurement());
                uomView.setVisibility(TextUtils.isEmpty(uomView.getText()) ? View.GONE : View.VISIBLE);
            } else {
                physicalQtyLayout.setEnabled(false);
                unitPriceView.setText(null);
                unitPriceView.setVisibility(View.GONE);
                uomView.setText(item.getUomLabel());
                uomView.setVisibility(item.getUomLabel() == null ? View.GONE : View.VISIBLE);
            }

            Settings settings = SettingsProvider.getInstance().getSettings();
            // Without this permission, the on-hand and difference views are hidden.
            if (!settings.hasPermission("AllowToViewOnhandquantityInStocktake")) {
                differencesView.setVisibility(View.GONE);
                onHandQtyView.setVisibility(View.GONE);
            }

            // Without this permission, a posted storage disables the input and otherwise it is
            // enabled; either way, this replaces the state set above, including the disabled state
            // of non-zero segments.
            if (!settings.hasPermission("AllowToEditPhysicalQuantityAtStockTakeAfterPostedFromStockTakeBySegment")) {
                boolean isAnyStoragePosted = false;
                for (StorageInfo obj : item.getStorageInfos()) {
                    if (obj.isPosted()) {
                        isAnyStoragePosted = true;
                        break;
                    }
                }

                if (isAnyStoragePosted) {
                    physicalQtyLayout.setEnabled(false);
                } else {
                    physicalQtyLayout.setEnabled(true);
                }
            }

        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Does nothing without a change listener. Blank text reports null and a 0 difference;
         * otherwise the parsed value is reported and the difference is recomputed against on-hand
         * or restrict on-hand.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (changeListener != null) {
                if (!TextUtils.isEmpty(physicalQtyInput.getText().toString().trim())) {
                    double inputPhysicalQty = 0.0;
                    try {
                        inputPhysicalQty = Double.parseDouble(physicalQtyInput.getText().toString());
                    } catch (NumberFormatException e) {
                        String firstNo = String.valueOf(physicalQtyInput.getText().charAt(0));
                        if (firstNo.equalsIgnoreCase(".")) {
                            inputPhysicalQty = Double.parseDouble(String.format("0%s", physicalQtyInput.getText().toString()));
                        } else {
                            physicalQtyInput.setText("0");
                        }
                    }

                    changeListener.onQuantityChanged(item, inputPhysicalQty, adjustmentMode);

                    double differencesQty;
                    if (adjustmentMode) {
                        differencesQty = inputPhysicalQty - item.getRestrictOnHand();
                    } else {
                        differencesQty = inputPhysicalQty - item.getOnHand();
                    }

                    differencesView.setText(NumberFormatter.formatSigned(differencesQty));
                } else {
                    changeListener.onQuantityChanged(item, null, adjustmentMode);
                    differencesView.setText(NumberFormatter.formatSigned(0));
                }

            }
        }

        /**
         * Returns true even with no listener, so the long click is always consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClicked(item, adjustmentMode);
            }
            return true;
        }

    }

    /**
     * Matches a case-insensitive substring of the item name or code against allItems; for example,
     * "ab" keeps a row named "Cable" or one coded "AB-1". A null or empty constraint returns
     * allItems itself.
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            final FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                List<StorageItem> items = new ArrayList<>();
                for (StorageItem item : allItems) {
                    if (item.getItemName() != null && item.getItemName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || (item.getItemCode() != null && item.getItemCode().toLowerCase().contains(constraint.toString().toLowerCase()))) {
                        items.add(item);
                    }
                }
                results.count = items.size();
                results.values = items;
            } else {
                results.count = allItems.size();
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces only visibleItems; allItems stays the full list for the next filtering.
            visibleItems = (List<StorageItem>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Receives events from the holders; quantityToAdd carries the parsed typed quantity, or null
     * when the input is blank.
     */
    public interface ItemChangeListener {
        void onQuantityChanged(StorageItem item, Double quantityToAdd, boolean isAdjustmentMode);

        /**
         * Receives the row view and the holder's adapter position when a positive typed value
         * exceeds the limit.
         */
        void onItemRestrictionExceeded(View view, int p);
    }

    public interface ItemLongClickListener {
        /**
         * Called from onLongClick with the row's item, which is null if the holder was never
         * bound.
         */
        void onItemLongClicked(StorageItem item, boolean isAdjustmentMode);
    }

}
