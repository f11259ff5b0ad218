/*
 * Backs a RecyclerView list of stock adjustment items. It keeps the full list and a displayed
 * list: filter narrows the displayed list by a case-insensitive name or code match, and sortItems
 * reorders it and redraws every row. ItemViewHolder binds each row's details, cost, image and
 * three quantity selectors (on hand, available, restricted), and passes selector edits to
 * whichever listeners are registered. The flags showMoreDetails, hideQuantities and editable are
 * read only at bind time, so after changing them through the setters the rows must be rebound, for
 * example with refresh. The last sort mode is stored and applied again by setItems and filter, so
 * a new list or a new query keeps the chosen order.
 */
package app.stockadjustment.list;

import com.obtevia.xilnex.mobilityeraman.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.api.ItemApi;
import app.stockadjustment.model.StockAdjustmentItem;

import com.bumptech.glide.Glide;
import com.obtevia.xilnex.module.item.widget.ItemDetailsView;
import com.obtevia.xilnex.module.stockadjustment.internal.StockAdjustmentRealms;
import com.obtevia.xilnex.module.stockadjustment.widget.QuantitySelector;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import util.NumberFormatter;

public class StockAdjustmentAdapter extends RecyclerView.Adapter<StockAdjustmentAdapter.ItemViewHolder> {
    private OnItemClickListener itemClickListener;
    /**
     * allItems is the full list. displayedItems is either that same list object or a filtered
     * copy, and positions, item count and sorting all refer to displayedItems.
     */
    private List<StockAdjustmentItem> allItems;
    private List<StockAdjustmentItem> displayedItems;
    private boolean showMoreDetails = false;
    private boolean hideQuantities = false;
    private boolean editable = true;

    /**
     * Starts at -1. updateFocus and hideKeyboard compare it with the holder's adapter position to
     * decide which row takes focus or hides the keyboard.
     */
    private int focusedPosition = -1;
    /**
     * Obtained from the constructor's context and used only by hideKeyboard to close the soft
     * input when the focused row leaves the screen.
     */
    private InputMethodManager inputMethodManager;

    /**
     * The display flags are set before setItems because setItems sorts and calls
     * notifyDataSetChanged, which may bind rows that read those flags.
     */
    public StockAdjustmentAdapter(Context ctx, List<StockAdjustmentItem> items, boolean allowEdit, boolean showMoreDetails, boolean hideQuantities) {
        this.inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        this.showMoreDetails = showMoreDetails;
        this.hideQuantities = hideQuantities;
        setItems(items);
    }

    /**
     * A null list becomes an empty one, so filter and getItemCount never iterate null. The list is
     * kept by reference and Collections.sort reorders in place, so the caller's list takes the
     * sorted order. Setting items also drops any active filter.
     */
    private void setItems(List<StockAdjustmentItem> items) {
        if (null == items) {
            items = new ArrayList<>();
        }

        this.allItems = items;
        this.displayedItems = this.allItems;

        sortItems(sortMode);
    }

    /**
     * A null, empty or whitespace-only query shows all items. Otherwise an item is kept when its
     * name or its code contains the lowercased query, for example query "AB" keeps code "xab12"
     * and name "Tab". The query itself is not trimmed for matching, so " ab" needs a space before
     * "ab".
     */
    public void filter(String query) {
        if (null == query || query.trim().length() <= 0) {
            this.displayedItems = this.allItems;
        } else {
            List<StockAdjustmentItem> filteredList = new ArrayList<>();
            for (StockAdjustmentItem item : this.allItems) {
                if ((item.getName() != null && item.getName().toLowerCase().contains(query.toLowerCase())
                        || ((item.getCode() != null && item.getCode().toLowerCase().contains(query.toLowerCase())))
                )) {
                    filteredList.add(item);
                }
            }

            this.displayedItems = filteredList;
        }

        // Re-sorting also calls notifyDataSetChanged, which is the only redraw that filter
        // triggers.
        sortItems(sortMode);    // sort again
    }

    @Override
    public void onBindViewHolder(StockAdjustmentAdapter.ItemViewHolder holder, int position) {
        // Positions index displayedItems, so the same position points at a different item after
        // filtering or sorting.
        StockAdjustmentItem item = displayedItems.get(position);
        holder.bind(item);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_obtevia_xilnex_module_stockadjustment_item_stock_adjustment_session_item_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A row scrolled back on screen at focusedPosition gets its on-hand selector focused
        // again.
        holder.updateFocus();
    }

    @Override
    public void onViewDetachedFromWindow(ItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // A row leaving the screen drops focus from its selectors, and closes the keyboard only if
        // it is the focused row.
        holder.hideKeyboard();
    }

    /**
     * Needed after setEditable, setShowMoreDetails or setHideQuantities, because those setters do
     * not notify the RecyclerView themselves.
     */
    public void refresh()
    {
        notifyDataSetChanged();
    }

    /**
     * Replaces the data and clears the current filter; call filter again to re-apply a query.
     */
    public void updateItems(List<StockAdjustmentItem> items) {
        setItems(items);
    }

    /**
     * bind acts on this flag only when it is false, turning all three selectors read-only.
     */
    public void setEditable(boolean enable) {
        this.editable = enable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Each listener field may be null; every selector callback checks its listener before calling
     * it.
     */
    private OnAvailableQuantityListener availableListener;

    public void setAvailableListener(OnAvailableQuantityListener availableListener) {
        this.availableListener = availableListener;
    }

    private OnOnHandQuantityListener onHandListener;

    public void setOnHandListener(OnOnHandQuantityListener onHandListener) {
        this.onHandListener = onHandListener;
    }

    private OnRestrictedQuantityListener restrictedListener;

    public void setRestrictedListener(OnRestrictedQuantityListener restrictedListener) {
        this.restrictedListener = restrictedListener;
    }

    public void setShowMoreDetails(boolean showMoreDetails) {
        this.showMoreDetails = showMoreDetails;
    }

    public void setHideQuantities(boolean hideQuantities) {
        this.hideQuantities = hideQuantities;
    }

    /**
     * Receives the item bound to the tapped row, which is null if the row was never bound.
     */
    public interface OnItemClickListener {
        void onItemClick(StockAdjustmentItem selectedSessionItem);
    }

    /**
     * Each quantity listener gets the row's current item and the value the selector reported. That
     * value is not run through Math.abs as the values in bind are.
     */
    public interface OnAvailableQuantityListener {
        void onAvailableQuantityChanged(StockAdjustmentItem item, double newQuantity);
    }

    public interface OnOnHandQuantityListener {
        void onHandQuantityChanged(StockAdjustmentItem item, double newQuantity);
    }

    public interface OnRestrictedQuantityListener {
        void onRestrictedQuantityChanged(StockAdjustmentItem item, double newQuantity);
    }

    /**
     * Looks up its views once and sets up the selectors with the global quantity decimal setting.
     * It stores the bound item in a field that the click and value callbacks read when they fire.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context context;
        private final TextView positionText, uomText, uomFactorText, costText, remarkText, onHandText, availableText, restrictedText;
        private final QuantitySelector onHandSelector, availableSelector, restrictedSelector;
        private final ItemDetailsView itemDetailsView;
        private final ImageView itemImageView;
        private final View moreDetailsView, imageContainer, availableContainer, restrictedContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            positionText = itemView.findViewById(R.id.vPositionNo);
            itemDetailsView = itemView.findViewById(R.id.vItemDetailsView);
            uomText = itemView.findViewById(R.id.vItemUOM);
            uomFactorText = itemView.findViewById(R.id.vItemUOMFactor);

            moreDetailsView = itemView.findViewById(R.id.vMoreDetailsView);
            TextView discountText = itemView.findViewById(R.id.vItemDiscount);
            costText = itemView.findViewById(R.id.vItemCost);
            remarkText = itemView.findViewById(R.id.vItemRemark);

            imageContainer = itemView.findViewById(R.id.vItemImgView);
            itemImageView = itemView.findViewById(R.id.vItemImg);

            onHandSelector = itemView.findViewById(R.id.vQuantitySelectorOnHand);
            onHandText = itemView.findViewById(R.id.vQtyActualOnHand);
            availableSelector = itemView.findViewById(R.id.vQuantitySelectorAvailable);
            availableContainer = itemView.findViewById(R.id.vQtyActualAvailableView);
            availableText = itemView.findViewById(R.id.vQtyActualAvailable);
            restrictedSelector = itemView.findViewById(R.id.vQuantitySelectorRestricted);
            restrictedContainer = itemView.findViewById(R.id.vQtyActualRestrictedView);
            restrictedText = itemView.findViewById(R.id.vQtyActualRestricted);

            itemView.setOnClickListener(this);
            // The discount view is hidden in every row and is not kept as a field.
            discountText.setVisibility(View.GONE);

            // The setting is read as a double and cast to int, so 2.0 gives two fraction digits
            // and the 0.0 default gives whole numbers. requireNonNull throws NullPointerException
            // when no settings are loaded, so holders cannot be created before settings exist.
            int qtyDecimalPoint = (int) Objects.requireNonNull(SettingsProvider.getInstance().getSettings()).getDouble("globalQuantityDecimalPoint", 0.0).doubleValue();

            onHandSelector.setMaximumFractionDigits(qtyDecimalPoint);
            onHandSelector.setFloatEnabled(true);
            // The callback reads the item field when it fires, not when it is created, so after a
            // holder is recycled it reports against the item that bind set last.
            onHandSelector.setOnValueChangeListener(new QuantitySelector.OnValueChangeListener() {
                @Override
                public void onValueChanged(final double number) {
                    if (onHandListener != null) {
                        onHandListener.onHandQuantityChanged(item, number);
                    }
                }
            });

            availableSelector.setMaximumFractionDigits(qtyDecimalPoint);
            availableSelector.setFloatEnabled(true);
            availableSelector.setOnValueChangeListener(new QuantitySelector.OnValueChangeListener() {
                @Override
                public void onValueChanged(final double number) {
                    if (availableListener != null) {
                        availableListener.onAvailableQuantityChanged(item, number);
                    }
                }
            });

            restrictedSelector.setMaximumFractionDigits(qtyDecimalPoint);
            restrictedSelector.setFloatEnabled(true);
            restrictedSelector.setOnValueChangeListener(new QuantitySelector.OnValueChangeListener() {
                @Override
                public void onValueChanged(final double number) {
                    if (restrictedListener != null) {
                        restrictedListener.onRestrictedQuantityChanged(item, number);
                    }
                }
            });
        }

        /**
         * Assigned by bind and replaced on every rebind of a recycled holder.
         */
        private StockAdjustmentItem item;

        private void updateFocus() {
            if (focusedPosition == getAdapterPosition()) {
                onHandSelector.requestFocus();
            }
        }

        /**
         * Visibility is set both ways on every bind, because a recycled holder may carry the state
         * of another row.
         */
        private void bind(StockAdjustmentItem item) {
            this.item = item;
            moreDetailsView.setVisibility(showMoreDetails ? View.VISIBLE : View.GONE);
            imageContainer.setVisibility(showMoreDetails ? View.VISIBLE : View.GONE);

            availableSelector.setVisibility(hideQuantities ? View.GONE : View.VISIBLE);
            availableContainer.setVisibility(hideQuantities ? View.GONE : View.VISIBLE);
            restrictedSelector.setVisibility(hideQuantities ? View.GONE : View.VISIBLE);
            restrictedContainer.setVisibility(hideQuantities ? View.GONE : View.VISIBLE);

            // A new ItemRepository is created on each bind. The pricing lookup only decides
            // whether an image URL is built: with no pricing record the URL is empty and Glide
            // shows the placeholder drawable in its place.
            Settings settings = SettingsProvider.getInstance().getSettings();
            ItemRepository iLoader = new ItemRepository(settings);
            ProductPricing product = iLoader.findPricing(item.getItemId());
            String imageUrl = (null != product) ? new ItemApi().getImageUrl(item.getItemId()) : "";

            // The quantity decimals are read again here and price decimals are read the same way.
            // Both are truncated to int and default to zero digits.
            int qtyDecimalPoint = (int) Objects.requireNonNull(SettingsProvider.getInstance().getSettings()).getDouble("globalQuantityDecimalPoint", 0.0).doubleValue();
            int priceDecimalPoint = (int) Objects.requireNonNull(SettingsProvider.getInstance().getSettings()).getDouble("priceDecimalPoint", 0.0).doubleValue();
            // A null quantity is shown as 0 in its selector.
            double onHandQuantity = (null != item.getOnHand()) ? item.getOnHand() : 0;
            double availableQuantity = (null != item.getAvailable()) ? item.getAvailable() : 0;
            double restrictedQuantity = (null != item.getRestricted()) ? item.getRestricted() : 0;

            // Only a positive cost is shown. A null, zero or negative cost displays as 0, for
            // example a cost of -5.0 appears as "0" with zero price decimals.
            double cost = 0;
            if (null != item && null != item.getCost() && item.getCost() > 0) {
                cost = item.getCost();
            }

            // The selectors show magnitudes only, so an on-hand value of -3 appears as 3.
            onHandSelector.setValue(Math.abs(onHandQuantity), false);
            availableSelector.setValue(Math.abs(availableQuantity), false);
            restrictedSelector.setValue(Math.abs(restrictedQuantity), false);

            if (!editable) {
                onHandSelector.setEditable(false);
                availableSelector.setEditable(false);
                restrictedSelector.setEditable(false);
            }

            // The actual quantities are shown as text beside the selectors, formatted with the
            // quantity decimals. The UOM factor uses the same decimals.
            availableText.setText(NumberFormatter.format(item.getAvailableActual(), qtyDecimalPoint));
            onHandText.setText(NumberFormatter.format(item.getOnHandActual(), qtyDecimalPoint));
            restrictedText.setText(NumberFormatter.format(item.getRestrictedActual(), qtyDecimalPoint));
            // Shows a one-based number within the displayed list, for example position 0 shows
            // "1.".
            positionText.setText(String.format("%s.", getAdapterPosition() + 1));
            itemDetailsView.setItem(item);
            uomText.setText(item.getUom());
            uomFactorText.setText(NumberFormatter.format(item.getUomFactor(), qtyDecimalPoint));
            costText.setText(NumberFormatter.format(cost, priceDecimalPoint));
            remarkText.setText(item.getRemark());

            // The image loads on every bind, even when showMoreDetails hides the image container.
            Glide.with(context)
                    .load(imageUrl)
                    .fitCenter()
                    .placeholder(R.drawable.com_obtevia_xilnex_module_stockadjustment_ic_xilnex_logo_grey)
                    .into(itemImageView);
        }

        /**
         * Focus is cleared on all three selectors in every row. The keyboard is hidden only for
         * the row at focusedPosition, using each selector's window token.
         */
        private void hideKeyboard() {
            onHandSelector.clearFocus();
            availableSelector.clearFocus();
            restrictedSelector.clearFocus();

            if (focusedPosition == getAdapterPosition()) {
                inputMethodManager.hideSoftInputFromWindow(onHandSelector.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(availableSelector.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(restrictedSelector.getWindowToken(), 0);
            }
        }

        /**
         * The listener fires for a tap anywhere on the row view.
         */
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the displayed list is null.
        return (null == displayedItems) ? 0 : displayedItems.size();
    }

    /**
     * Defaults to 0, name ascending, which the constructor applies through setItems.
     */
    private int sortMode = 0;

    // 0/1: name ascending/descending, 2/3: code ascending/descending, 5/4: last updated ascending/descending
    public void sortItems(int sortBy) {
        // The mode is stored before sorting, so later setItems and filter calls reuse it even when
        // no sort runs now. Values outside 0 to 5 leave the order unchanged but still trigger
        // notify.
        this.sortMode = sortBy;

        Settings settings = SettingsProvider.getInstance().getSettings();
        // Sorting runs only when the realm opens. When open returns null the order is unchanged,
        // and notifyDataSetChanged still runs below.
        Realm realm = StockAdjustmentRealms.open(settings);
        if (null != realm) {
            realm.beginTransaction();
            // Code ascending: non-blank codes come before blank or null ones, and blanks compare
            // as equal to each other. String.compareTo is case-sensitive, so "Z" sorts before "a".
            if (2 == (sortBy)) {
                Collections.sort(this.displayedItems, new Comparator<StockAdjustmentItem>() {
                    @Override
                    public int compare(StockAdjustmentItem a, StockAdjustmentItem b) {

                        //move block with empty or null value to last of list
                        if (b.getCode() != null && !TextUtils.isEmpty(b.getCode().trim())) {
                            if (a.getCode() != null && !TextUtils.isEmpty(a.getCode().trim())) {
                                return a.getCode().compareTo(b.getCode());
                            }

                            return 1;
                        }

                        if (a.getCode() != null && !TextUtils.isEmpty(a.getCode().trim())) {
                            return -1;
                        }

                        return 0;
                    }
                });
            } else if (3 == sortBy) {
                // Reversing the same comparator also reverses the blank rule, so blank and null
                // codes come first. For example, codes "B", "", "A" sort to "", "B", "A".
                Collections.sort(this.displayedItems, Collections.reverseOrder(new Comparator<StockAdjustmentItem>() {
                    @Override
                    public int compare(StockAdjustmentItem a, StockAdjustmentItem b) {
                        if (b.getCode() != null && !TextUtils.isEmpty(b.getCode().trim())) {
                            if (a.getCode() != null && !TextUtils.isEmpty(a.getCode().trim())) {
                                return a.getCode().compareTo(b.getCode());
                            }

                            return 1;
                        }

                        if (a.getCode() != null && !TextUtils.isEmpty(a.getCode().trim())) {
                            return -1;
                        }

                        return 0;
                    }
                }));
            } else if (sortBy == 0) {
                // Name ascending follows the same rules as code: blank or null names go last and
                // the comparison is case-sensitive.
                Collections.sort(this.displayedItems, new Comparator<StockAdjustmentItem>() {
                    @Override
                    public int compare(StockAdjustmentItem a, StockAdjustmentItem b) {
                        if (b.getName() != null && !TextUtils.isEmpty(b.getName().trim())) {
                            if (a.getName() != null && !TextUtils.isEmpty(a.getName().trim())) {
                                return a.getName().compareTo(b.getName());
                            }

                            return 1;
                        }

                        if (a.getName() != null && !TextUtils.isEmpty(a.getName().trim())) {
                            return -1;
                        }

                        return 0;
                    }
                });
            } else if (1 == sortBy) {
                // Name descending: as with codes, the reversal puts blank and null names first,
                // followed by names from high to low.
                Collections.sort(this.displayedItems, Collections.reverseOrder(new Comparator<StockAdjustmentItem>() {
                    @Override
                    public int compare(StockAdjustmentItem a, StockAdjustmentItem b) {
                        if (b.getName() != null && !TextUtils.isEmpty(b.getName().trim())) {
                            if (a.getName() != null && !TextUtils.isEmpty(a.getName().trim())) {
                                return a.getName().compareTo(b.getName());
                            }

                            return 1;
                        }

                        if (a.getName() != null && !TextUtils.isEmpty(a.getName().trim())) {
                            return -1;
                        }

                        return 0;
                    }
                }));
            } else if (5 == sortBy) {
                // Last updated ascending puts items with no timestamp last; the rest are ordered
                // by the natural compareTo of their timestamps.
                Collections.sort(this.displayedItems, new Comparator<StockAdjustmentItem>() {
                    @Override
                    public int compare(StockAdjustmentItem a, StockAdjustmentItem b) {
                        //move block with empty or null value to last of list
                        if (b.getLastUpdated() == null) {
                            return a.getLastUpdated() == null ? 0 : -1;
                        }

                        if (a.getLastUpdated() == null) {
                            return 1;
                        }

                        return a.getLastUpdated().compareTo(b.getLastUpdated());
                    }
                });
            } else if (4 == sortBy) {
                // Mode 4 is the reverse of mode 5, so items with no timestamp come first, then the
                // newest before the oldest.
                Collections.sort(this.displayedItems, Collections.reverseOrder(new Comparator<StockAdjustmentItem>() {
                    @Override
                    public int compare(StockAdjustmentItem a, StockAdjustmentItem b) {
                        if (b.getLastUpdated() == null) {
                            return a.getLastUpdated() == null ? 0 : -1;
                        }

                        if (a.getLastUpdated() == null) {
                            return 1;
                        }

                        return a.getLastUpdated().compareTo(b.getLastUpdated());
                    }
                }));
            }

            // The transaction is committed and the realm closed in that order, after the sort has
            // finished.
            realm.commitTransaction();
            realm.close();
        }

        // Runs on every call, whether or not a sort happened, and redraws all rows including their
        // position numbers.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates to the superclass; the adapter keeps no per-RecyclerView state.
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

}
