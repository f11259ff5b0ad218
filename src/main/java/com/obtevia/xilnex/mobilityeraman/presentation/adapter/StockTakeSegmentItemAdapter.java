/*
 * Shows the items of one stock-take segment from a live Realm result sorted by updateOn, with each
 * row's quantity, shelf, optional stock-restriction label and tariff details looked up per item.
 * applySearch builds a new query from a text filter, matching it against several item fields or
 * the item ids the ItemSearchIndex returns, and swaps the async result in through updateData. The
 * Filter from getFilter passes each constraint on to applySearch. Row clicks go to the
 * ItemClickListener, and long clicks open the item info view.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.inventory.cache.ItemRepository;
import app.inventory.cache.ItemSearchIndex;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.SearchHit;
import app.storage.model.SegmentItem;
import app.storage.model.StockTakeSegment;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.widget.ItemInfoView;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.RealmRecyclerViewAdapter;

import java.util.LinkedHashSet;
import java.util.Locale;

public class StockTakeSegmentItemAdapter extends RealmRecyclerViewAdapter<SegmentItem, StockTakeSegmentItemAdapter.StockTakeSegmentItemVH> implements Filterable {
    
    /**
     * Supplies per-item pricing in bind; a null result hides all three tariff fields.
     */
    private final ItemRepository tariffRepository;
    /**
     * Segment whose items list is the source of every query.
     */
    private final StockTakeSegment database;
    private final ItemSearchIndex searchIndex;
    private final ItemClickListener itemClickListener;
    /**
     * Read in bind, so a change shows only on rows bound after it; the setter does not redraw.
     */
    private boolean showRestriction = false;

    public StockTakeSegmentItemAdapter(ItemRepository tariffRepository, ItemSearchIndex searchIndex, StockTakeSegment db, ItemClickListener itemClickListener) {
        // Passing true turns on auto-update, so Realm changes to the result refresh the list.
        super(db.getItems().where().sort("updateOn").findAll(), true);
        this.tariffRepository = tariffRepository;
        this.searchIndex = searchIndex;
        this.database = db;
        this.itemClickListener = itemClickListener;
    }

    public void applySearch(String filter) {
        // Trimmed so " abc" and "abc" match the same rows; a null filter stays null.
        if(filter != null)
            filter = filter.toLowerCase().trim();
        
        // Keeps the index hits' ids in hit order without duplicates, so each id adds one equalTo
        // clause.
        LinkedHashSet<Long> matchedIds = new LinkedHashSet<>();
        for (SearchHit hit : searchIndex.search(filter)) {
            matchedIds.add(hit.getItemId());
        }
        
        // Match the filter against the item fields or any item id found by the search index
        RealmQuery<SegmentItem> query = database.getItems().where();
        // An empty or null filter adds no condition, so the query returns every item of the
        // segment. Example: filter "ab" with index hits 7 and 9 becomes itemName contains "ab" OR
        // … OR storageName contains "ab" OR itemId == 7 OR itemId == 9.
        if(!TextUtils.isEmpty(filter)) {
            query.contains("itemName", filter, Case.INSENSITIVE);
            query.or().contains("itemCode", filter, Case.INSENSITIVE);
            query.or().contains("alternateLookup", filter, Case.INSENSITIVE);
            query.or().contains("matrixBarcode", filter, Case.INSENSITIVE);
            query.or().contains("batchNumber", filter, Case.INSENSITIVE);
            query.or().contains("serialNumber", filter, Case.INSENSITIVE);
            query.or().contains("alternateSerialNumber", filter, Case.INSENSITIVE);
            query.or().contains("storageName", filter, Case.INSENSITIVE);

            for (Long itemId : matchedIds) {
                query.or().equalTo("itemId", itemId);
            }
        }
        
        query.sort("updateOn");
        // findAllAsync loads in the background; with auto-update on, the adapter refreshes its
        // rows once the new result has loaded.
        updateData(query.findAllAsync());
    }
    
    @Override
    public void onBindViewHolder(StockTakeSegmentItemVH holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public StockTakeSegmentItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns the layout id, so viewType is inflated directly.
        return new StockTakeSegmentItemVH(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    public void setShowRestriction(boolean show) {
        this.showRestriction = show;
    }
    
    @Override
    public Filter getFilter() {
        return new StockTakeSegmentItemFilter(this);
    }
    
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_stock_take_segment_item;
    }

    public interface ItemClickListener {
        
        void onItemClick(SegmentItem item);
    }

    public class StockTakeSegmentItemVH extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.vItemInfoView)
        ItemInfoView vItemInfoView;
        @BindView(R.id.vShelf)
        TextView vShelf;
        @BindView(R.id.vQuantity)
        TextView vQuantity;
        @BindView(R.id.vStockRestriction)
        TextView vStockRestriction;
        @BindView(R.id.vTariffCode)
        TextView vTariffCode;
        @BindView(R.id.vTariffDescription)
        TextView vTariffDescription;
        @BindView(R.id.vUnitOfMeasurement)
        TextView vUnitOfMeasurement;

        private SegmentItem item;

        private StockTakeSegmentItemVH(View itemView) {
            super(itemView);
            
            TypedValue typedValue = new TypedValue();
            Context context = itemView.getContext();

            TypedArray a = context.getTheme().obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorStockRestrictionBadStock, R.attr.colorStockRestrictionGoodStock});
            a.getColor(0, ContextCompat.getColor(context, R.color.red_500));
            a.getColor(1, ContextCompat.getColor(context, R.color.green_500));
            a.recycle();

            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // A TextView only runs a marquee while it is selected, so this lets a long shelf text
            // scroll when the layout asks for marquee.
            vShelf.setSelected(true);
        }

        /**
         * Whole values print without a decimal part: 5.0 gives "5" and 2.5 gives "2.5".
         */
        private String formatQuantity(double quantity) {
            if (quantity == (long) quantity)
                return String.format("%d", (long) quantity );
            else
                return String.format("%s", quantity);
        }

        public void bind(SegmentItem item) {
            this.item = item;
            vItemInfoView.setItem(item);

            String shelf = item.getShelf();
            // Shelf "B3" shows as "(B3)"; an empty or null shelf hides the view.
            vShelf.setText(TextUtils.isEmpty(shelf) ? null : String.format("(%s)", shelf));
            vShelf.setVisibility(TextUtils.isEmpty(shelf) ? View.GONE : View.VISIBLE);
            // Whole quantities drop the decimal part: 4.0 shows "4" and 4.25 shows "4.25", both
            // formatted with Locale.US.
            vQuantity.setText(item.getQuantity() == (int)item.getQuantity() ? String.format(Locale.US, "%s", (int)item.getQuantity()) : String.format(Locale.US, "%s", item.getQuantity()));

            if (showRestriction) {
                vStockRestriction.setText(item.getLabel());
                vStockRestriction.setVisibility(View.VISIBLE);
            }else {
                vStockRestriction.setText(null);
                vStockRestriction.setVisibility(View.GONE);
            }
            
            // Looked up on every bind by item id; each tariff field is also hidden when its own
            // text is empty.
            ProductPricing tariff = tariffRepository.findPricing(item.getItemId());
            if (tariff == null) {
                vTariffCode.setVisibility(View.GONE);
                vTariffDescription.setVisibility(View.GONE);
                vUnitOfMeasurement.setVisibility(View.GONE);
            }else {
                String code = tariff.getTariffCode();
                vTariffCode.setVisibility(TextUtils.isEmpty(code) ? View.GONE : View.VISIBLE);
                vTariffCode.setText(code);
                String description = tariff.getTariffDescription();
                vTariffDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
                vTariffDescription.setText(description);

                vUnitOfMeasurement.setVisibility(TextUtils.isEmpty(tariff.getUnitOfMeasurement()) ? View.GONE : View.VISIBLE);
                vUnitOfMeasurement.setText(tariff.getUnitOfMeasurement());
            }
        }

        @Override
        public void onClick(View v) {
            // With no listener, taps do nothing.
            if(itemClickListener != null)
                itemClickListener.onItemClick(item);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it.
            vItemInfoView.showInfo();
            return true;
        }
    }
    
    /**
     * performFiltering returns empty results. The work happens in publishResults, which Filter
     * calls on the main thread, where applySearch queries the segment's Realm items.
     */
    private class StockTakeSegmentItemFilter extends Filter {

        private final StockTakeSegmentItemAdapter adapter;

        private StockTakeSegmentItemFilter(StockTakeSegmentItemAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            adapter.applySearch(constraint.toString());
        }
    }
}
