/*
 * Shows stock batches in a RecyclerView, each row as item info, an optional date line and an
 * unsigned quantity, with text search and a tap callback. items holds all data and filteredItems
 * the visible rows. Queries go from the Filter returned by getFilter to filterItems, which
 * rebuilds filteredItems and refreshes all rows.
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

import util.DateUtils;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch;
import com.obtevia.xilnex.module.item.widget.ItemInfoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StockReturnItemListAdapter extends RecyclerView.Adapter<StockReturnItemListAdapter.StockReturnItemVH> implements Filterable{
    private List<StockBatch> items;
    /**
     * Visible rows; shares the items list object whenever no query narrows it.
     */
    private List<StockBatch> filteredItems;
    private StockReturnItemClickListener clickListener;
    private StockReturnItemFilter filter;

    public StockReturnItemListAdapter() {
        setItems(null);
    }

    @Override
    public StockReturnItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_return_item, parent, false);
        return new StockReturnItemVH(v);
    }

    @Override
    public void onBindViewHolder(StockReturnItemVH holder, int position) {
        holder.bind(filteredItems.get(position));
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Lazily built; the same filter serves every later query.
        if(filter == null){
            filter = new StockReturnItemFilter(this);
        }
        return filter;

    }
    private void filterItems(String query){
        // Lower-cased and trimmed, then checked again since a blank query like " " trims to "" and
        // restores the full list.
        if(!TextUtils.isEmpty(query)){
            query = query.toLowerCase().trim();
        }
        if(!TextUtils.isEmpty(query)){
            List<StockBatch> filteredReceivingItems = new ArrayList<>();
            // Keeps batches whose description or name contains the query case-insensitively, or
            // whose item id digits contain it: "07" matches id 1070. Description and name must be
            // non-null, since both are lower-cased unguarded.
            for(StockBatch receivingItem: items){
                if(receivingItem.getDescription().toLowerCase().contains(query.toLowerCase())||
                        receivingItem.getName().toLowerCase().contains(query.toLowerCase())||
                        String.valueOf(receivingItem.getItemId()).contains(query.toLowerCase())
                        ){
                    filteredReceivingItems.add(receivingItem);
                }
            }
            filteredItems = filteredReceivingItems;
        }else{
            filteredItems = items;
        }
        notifyDataSetChanged();
    }

    // The list is filtered in publishResults, on the main thread
    private class StockReturnItemFilter extends Filter{
        private final StockReturnItemListAdapter adapter;

        public StockReturnItemFilter(StockReturnItemListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Hands back an empty result on the worker thread; publishResults never reads it.
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            adapter.filterItems(charSequence.toString());
        }
    }
    public void setClickListener(StockReturnItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void updateItems(List<StockBatch> items){
        // setItems points filteredItems back at the new full list, so any earlier search is
        // dropped until the filter runs again.
        setItems(items);
        notifyDataSetChanged();
    }

    private void setItems(List<StockBatch> items){
        // A null list becomes an empty one; any other list is kept by reference, not copied.
        if(items == null){
            items = new ArrayList<>();
        }
        this.items = items;
        this.filteredItems = items;
    }

    class StockReturnItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private StockBatch item;
        @BindView(R.id.vItemInfoView)
        ItemInfoView vItemInfoView;
        @BindView(R.id.vDateInfo)
        TextView vDateInfo;
        @BindView(R.id.vQuantity)
        TextView vQuantity;
        public StockReturnItemVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
            v.setOnClickListener(this);
        }

        /**
         * Fills the row from one batch and stores it for onClick. The quantity shows its absolute
         * value, without decimals only when whole: -3.0 equals its int cast and shows "3", while
         * 0.75 does not and shows "0.75".
         */
        public void bind(StockBatch batch){
            this.item = batch;

            // ItemInfoView takes an Item, so this wrapper passes the batch's name, description and
            // id and reports no variants and a null type, code and image URL.
            vItemInfoView.setItem(new Item() {
                @Override
                public String getItemName() {
                    return batch.getName();
                }

                @Override
                public String getItemDescription() {
                    return batch.getDescription();
                }

                @Override
                public long getItemId() {
                    return batch.getItemId();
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
                public String getItemCode() {
                    return null;
                }

                @Override
                public String getImageUrl() {
                    return null;
                }
            });
            // Shown only when type and expiry date are both set; type "Expiry" in any case gives
            // the Expiry Date label, any other type gives the Manufacture Date label over the same
            // expiry value. GONE hides a date left by a recycled row.
            if (batch.getType()!=null && batch.getExpiryDate()!=null) {
                vDateInfo.setText(batch.getType().equalsIgnoreCase("Expiry") ? String.format("Expiry Date: %s", DateUtils.formatDate(batch.getExpiryDate())) :
                        String.format("Manufacture Date: %s", DateUtils.formatDate(batch.getExpiryDate())));
                vDateInfo.setVisibility(View.VISIBLE);
            } else vDateInfo.setVisibility(View.GONE);
            // Whole quantities are shown without a decimal part
            vQuantity.setText(batch.getQuantity() == (int) batch.getQuantity() ?
                    String.format(Locale.US, "%s", (int) Math.abs(batch.getQuantity())) :
                    String.format(Locale.US, "%s", Math.abs(batch.getQuantity())));
        }

        @Override
        public void onClick(View view) {
            // Checks only the listener; item is the batch last bound.
            if(clickListener != null)
                clickListener.onItemClick(item);
        }
    }

    public interface StockReturnItemClickListener{
        void onItemClick(StockBatch receivingItem);
    }
}
