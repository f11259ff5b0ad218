/*
 * Shows a list of stock batches in a RecyclerView, lets a text query narrow it, and reports taps
 * on a row. The adapter keeps two list references. allItems holds whatever setItems last passed
 * in. visibleItems is either that same list or a filtered copy, and it is the list that the row
 * count and binding read. A query sent through getFilter().filter(...) comes back through
 * ItemFilter.publishResults to filterItems, which rebuilds visibleItems and redraws every row.
 * Each holder remembers the batch it last bound, so a tap hands that batch to the listener set
 * with setOnItemClickListener.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.common.item.data.model.Item;
import app.core.inventory.stock.model.ItemType;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch;
import com.obtevia.xilnex.module.item.widget.ItemInfoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WriteOffItemListingAdapter extends RecyclerView.Adapter<WriteOffItemListingAdapter.WriteOffItemVH>
        implements Filterable {

    private List<StockBatch> allItems;
    /**
     * Never null: assignItems substitutes an empty list, and filterItems assigns either a new list
     * or allItems. This lets getItemCount and onBindViewHolder read the field directly.
     */
    private List<StockBatch> visibleItems;
    private ItemFilter filter;
    private OnWriteOffItemClickListener listener;

    public interface OnWriteOffItemClickListener {
        void onItemClick(StockBatch item);
    }

    /**
     * Starting from an empty list makes the row count 0 before any setItems call.
     */
    public WriteOffItemListingAdapter() {
        assignItems(null);
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first request and the same instance is returned afterwards.
        if (filter == null) {
            filter = new ItemFilter(this);
        }
        return filter;
    }

    @Override
    public void onBindViewHolder(WriteOffItemVH holder, int position) {
        StockBatch item = visibleItems.get(position);
        holder.bind(item);
    }

    @Override
    public WriteOffItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_write_off_item, parent, false);
        return new WriteOffItemVH(view);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    public void setOnItemClickListener(OnWriteOffItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is stored as passed in, not copied. It also drops any active query, because
     * visibleItems points back at the full list until the next filter call.
     */
    public void setItems(List<StockBatch> items) {
        assignItems(items);
        notifyDataSetChanged();
    }

    /**
     * Matching ignores case and checks the description, the name, or the item id written in
     * decimal. For example, the query " SUG " becomes "sug" and keeps a batch described as "Sugar
     * 1kg", and "12" keeps item id 3124. A null, empty or all-space query restores the full list.
     */
    private void filterItems(String query) {
        if (query != null) {
            query = query.toLowerCase().trim();
        }
        if (!TextUtils.isEmpty(query)) {
            List<StockBatch> filterItems = new ArrayList<>();
            for (StockBatch item : allItems) {
                if (item.getDescription().toLowerCase().contains(query.toLowerCase())
                        || item.getName().toLowerCase().contains(query.toLowerCase())
                        || String.valueOf(item.getItemId()).contains(query.toLowerCase())) {
                    filterItems.add(item);
                }
            }
            // A fresh list is built for each query, so filtering never changes allItems.
            visibleItems = filterItems;
        } else {
            visibleItems = allItems;
        }

        notifyDataSetChanged();
    }

    private void assignItems(List<StockBatch> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.allItems = items;
        this.visibleItems = items;
    }

    class WriteOffItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.vItemInfoView)
        ItemInfoView vItemInfoView;
        @BindView(R.id.vStatus)
        TextView vStatus;
        @BindView(R.id.vQuantity)
        TextView vQuantity;

        private StockBatch item;

        public WriteOffItemVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Wraps the batch in an anonymous Item so ItemInfoView can show its name, description and
         * id. Code, type and image URL are given as null, and variants as absent.
         */
        public void bind(StockBatch item) {
            this.item = item;
            vItemInfoView.setItem(new Item() {
                @Override
                public String getItemName() {
                    return item.getName();
                }

                @Override
                public String getItemDescription() {
                    return item.getDescription();
                }

                @Override
                public String getItemCode() {
                    return null;
                }

                @Override
                public boolean hasVariants() {
                    return false;
                }

                @Override
                public ItemType getItemType() {
                    return null;
                }

                @Override
                public long getItemId() {
                    return item.getItemId();
                }

                @Override
                public String getImageUrl() {
                    return null;
                }
            });

            vStatus.setText(String.format("Status: %s", item.getLocation()));
            // Whole quantities are shown without a decimal part
            String quantityToDisplay = item.getQuantity() == (int) item.getQuantity()
                    ? String.format(Locale.US, "%s", (int) Math.abs(item.getQuantity()))
                    : String.format(Locale.US, "%s", Math.abs(item.getQuantity()));
            // Both branches drop the sign, so -3.0 shows as "3" and -2.5 as "2.5". A value beyond
            // int range fails the whole-number test because the cast clamps it, and is then shown
            // in double form, such as "3.0E9".
            vQuantity.setText(quantityToDisplay);
        }

        @Override
        public void onClick(View v) {
            // The listener is read at tap time, so one set after rows already exist still gets
            // taps. With none set, the tap is ignored.
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    /**
     * performFiltering runs on Filter's worker thread and only returns empty results. The matching
     * happens in publishResults, which Filter calls on the UI thread, so both lists are read and
     * replaced there rather than on the worker.
     */
    private class ItemFilter extends Filter {

        private final WriteOffItemListingAdapter owner;

        public ItemFilter(WriteOffItemListingAdapter owner) {
            this.owner = owner;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            owner.filterItems(charSequence.toString());
        }
    }
}
