/*
 * Shows stock movements in a RecyclerView, each row with the remarks, the source reference and the
 * confirmed date and time, and passes the tapped movement to a listener. updateItems swaps the
 * list and redraws every row.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import util.DateUtils;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;

import java.util.ArrayList;
import java.util.List;

public class StockReturnListAdapter extends RecyclerView.Adapter<StockReturnListAdapter.StockReturnListVH> {
    private StockReturnClickListener clickListener;
    /**
     * Never null: a null list given to setItems becomes an empty one, so getItemCount returns 0.
     */
    private List<StockMovement> items;
    public StockReturnListAdapter() {
       setItems(null);
    }

    @Override
    public StockReturnListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_return_list, parent, false);
        return new StockReturnListVH(v);
    }

    @Override
    public void onBindViewHolder(StockReturnListVH holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(StockReturnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updateItems(List<StockMovement> items){
        setItems(items);
        // Refreshes all rows, since the new list may differ at any position.
        notifyDataSetChanged();
    }

    private void setItems(List<StockMovement> items){
        if(items == null){
            items = new ArrayList<>();
        }
        // Kept by reference, not copied.
        this.items = items;
    }

    class StockReturnListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Movement last bound, read by onClick.
         */
        private StockMovement item;
        @BindView(R.id.vDocumentId)
        TextView vDocumentId;
        @BindView(R.id.vOutlet)
        TextView vOutlet;
        @BindView(R.id.vDate)
        TextView vDate;
        @BindView(R.id.vTime)
        TextView vTime;
        public StockReturnListVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
            v.setOnClickListener(this);
        }

        /**
         * Stores the movement for onClick. Remarks fill vDocumentId and the source reference fills
         * vOutlet, each shown as "-" when null or empty; date and time come from the same
         * confirmed date.
         */
        public void bind(StockMovement item){
            this.item = item;
            vDocumentId.setText(TextUtils.isEmpty(item.getRemarks()) ? "-" : item.getRemarks());
            vOutlet.setText(!TextUtils.isEmpty(item.getSourceRef())? item.getSourceRef() : "-");

            vDate.setText(DateUtils.formatDate(item.getConfirmedDate()));
            vTime.setText(DateUtils.DateFormatter.formatTime(item.getConfirmedDate()));
        }

        @Override
        public void onClick(View view) {
            // Only the listener is checked; the movement passed is the one bind stored.
            if(clickListener != null ) clickListener.onItemClick(item);
        }
    }

    public interface StockReturnClickListener{
        /**
         * Receives the StockMovement behind the tapped row.
         */
        void onItemClick(StockMovement uomSelected);
    }
}
