/*
 * Lists StockBatch rows in a RecyclerView with item info, an optional date line and an unsigned
 * quantity, and narrows them by a text query. Two fields hold the full list and the list on
 * screen. Counts, binds and clicks read the list on screen, while every query is checked against
 * the full list. getFilter().filter reaches applyFilter through the Filter's publishResults on the
 * UI thread, because the background step does no work. Row clicks pass the batch last bound to
 * that row to the listener, if one is set.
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

import util.DateUtils;

public class IbtToItemListingAdapter extends RecyclerView.Adapter<IbtToItemListingAdapter.IbtToItemVH> implements Filterable {

    /**
     * Full list exactly as last passed to updateItems, the same object and not a copy; filtering
     * leaves it unchanged.
     */
    private List<StockBatch> allItems;
    /**
     * Rows on screen: either the same object as allItems or a new list of matches from
     * applyFilter.
     */
    private List<StockBatch> filteredItems;
    private IbtToItemFilter filter;
    private IbtToItemClickListener clickListener;

    public IbtToItemListingAdapter() {
        // An empty starting list keeps getItemCount at 0 before data arrives.
        assignItems(null);
    }

    private void assignItems(List<StockBatch> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        allItems = items;
        // Both fields point at the new list, so any earlier filter result is dropped.
        filteredItems = allItems;
    }

    @Override
    public IbtToItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.item_ibt_to_item, parent, false);
        return new IbtToItemVH(inflatedView);
    }

    @Override
    public void onBindViewHolder(IbtToItemVH holder, int position) {
        holder.bind(filteredItems.get(position));
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Built on the first call and reused afterwards.
        if (filter == null) {
            filter = new IbtToItemFilter(this);
        }
        return filter;
    }

    /**
     * Replaces the data and redraws everything. A query entered earlier is not applied again, so
     * the full new list shows until the next filter call.
     */
    public void updateItems(List<StockBatch> items) {
        assignItems(items);
        notifyDataSetChanged();
    }

    public void setClickListener(IbtToItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The query is trimmed and lower-cased, then matched as a substring of the lower-cased
     * description or name, or of the item id as decimal digits. For example, " Milk" becomes
     * "milk" and matches the description "Fresh Milk 1L", and "45" matches id 1450. A null, empty
     * or blank query shows the full list again. The order of allItems is kept.
     */
    private void applyFilter(final String query) {
        String formattedQuery = query == null ? null : query.toLowerCase().trim();
        if (!TextUtils.isEmpty(formattedQuery)) {
            List<StockBatch> newFilteredItemList = new ArrayList<>();
            for (StockBatch item : allItems) {
                if (item.getDescription().toLowerCase().contains(formattedQuery.toLowerCase())
                        || item.getName().toLowerCase().contains(formattedQuery.toLowerCase())
                        || String.valueOf(item.getItemId()).contains(formattedQuery.toLowerCase())) {
                    newFilteredItemList.add(item);
                }
            }
            filteredItems = newFilteredItemList;
        } else {
            filteredItems = allItems;
        }
        // The visible list may now be longer or shorter, so all rows are redrawn.
        notifyDataSetChanged();
    }

    public interface IbtToItemClickListener {
        void onItemClick(StockBatch item);
    }

    /**
     * One row; ButterKnife.bind fills its view fields, and the whole row view is the click target.
     */
    class IbtToItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.vItemInfoView)
        ItemInfoView vItemInfoView;
        @BindView(R.id.vDateInfo)
        TextView vDateInfo;
        @BindView(R.id.vQuantity)
        TextView vQuantity;

        /**
         * Changes on every bind as holders are reused; onClick sends this batch.
         */
        private StockBatch boundItem;

        public IbtToItemVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        private void bind(final StockBatch item) {
            this.boundItem = item;
            // Only name, description and id reach the view; code, image and type are null and
            // hasVariants is false.
            vItemInfoView.setItem(new Item() {
                @Override
                public String getItemCode() {
                    return null;
                }

                @Override
                public String getImageUrl() {
                    return null;
                }

                @Override
                public String getItemName() {
                    return item.getName();
                }

                @Override
                public String getItemDescription() {
                    return item.getDescription();
                }

                @Override
                public ItemType getItemType() {
                    return null;
                }

                @Override
                public boolean hasVariants() {
                    return false;
                }

                @Override
                public long getItemId() {
                    return item.getItemId();
                }
            });

            // The date line shows only when both type and expiry date are present. A type of
            // "Expiry" in any case is labelled Expiry Date, and any other type is labelled
            // Manufacture Date; both print getExpiryDate. Otherwise the line is GONE and takes no
            // space.
            if (item.getType() != null
                    && item.getExpiryDate() != null) {
                String dateTxt = item.getType().equalsIgnoreCase("Expiry") ?
                        String.format("Expiry Date: %s", DateUtils.format(item.getExpiryDate()))
                        : String.format("Manufacture Date: %s", DateUtils.format(item.getExpiryDate()));
                vDateInfo.setText(dateTxt);
                // Needed because a recycled holder may still be hidden from a batch without a
                // date.
                vDateInfo.setVisibility(View.VISIBLE);
            } else {
                vDateInfo.setVisibility(View.GONE);
            }

            // Quantities with no fraction print as whole numbers and others in decimal form, both
            // as absolute values. For example, -12.0 shows "12" and 0.75 shows "0.75". Locale.US
            // fixes the decimal mark as a point.
            String quantityTxt = (item.getQuantity() == (int) item.getQuantity())
                    ? String.format(Locale.US, "%s", (int) Math.abs(item.getQuantity()))
                    : String.format(Locale.US, "%s", Math.abs(item.getQuantity()));

            vQuantity.setText(quantityTxt);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, clicks are ignored.
            if (clickListener != null) {
                clickListener.onItemClick(boundItem);
            }
        }
    }

    /**
     * Filter that only forwards the query string. Its background step returns empty results, and
     * the adapter matches when results are published.
     */
    private class IbtToItemFilter extends Filter {

        private final IbtToItemListingAdapter adapter;

        public IbtToItemFilter(IbtToItemListingAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The actual filtering is done in publishResults
            FilterResults filterResults = new FilterResults();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence query, FilterResults results) {
            // Filter runs publishResults on the UI thread, so the adapter's lists can be swapped
            // and notified here directly.
            adapter.applyFilter(query.toString());
        }
    }
}
