/*
 * Shows stock movement documents as rows with remarks, source reference, and confirmed date and
 * time. A tapped document is passed to the listener set with setOnItemClickListener. setItems
 * replaces the list and redraws every row. The list is held by reference, not copied, and a null
 * list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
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

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;

import java.util.ArrayList;
import java.util.List;

import util.DateUtils;

public class WriteOffListAdapter extends RecyclerView.Adapter<WriteOffListAdapter.WriteOffListItemVH> {

    private List<StockMovement> items;
    private OnWriteOffDocumentClickListener listener;

    /**
     * An empty list from the start makes the row count 0 before setItems is called.
     */
    public WriteOffListAdapter() {
        assignItems(null);
    }

    @Override
    public void onBindViewHolder(WriteOffListItemVH holder, int position) {
        StockMovement stockMovement = items.get(position);
        holder.bind(stockMovement);
    }

    @Override
    public WriteOffListItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wrote_off_list, parent, false);
        return new WriteOffListItemVH(view);
    }

    public void setOnItemClickListener(OnWriteOffDocumentClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<StockMovement> items) {
        assignItems(items);
        notifyDataSetChanged();
    }

    private void assignItems(List<StockMovement> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class WriteOffListItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.vDocumentId)
        TextView vDocumentId;
        @BindView(R.id.vOutlet)
        TextView vOutlet;
        @BindView(R.id.vDate)
        TextView vDate;
        @BindView(R.id.vTime)
        TextView vTime;

        private StockMovement document;

        public WriteOffListItemVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(StockMovement stockMovement) {
            this.document = stockMovement;
            // TextUtils.isEmpty treats null and "" alike, so a document with no remarks or no
            // source reference shows "-" instead of a blank field.
            vDocumentId.setText(TextUtils.isEmpty(stockMovement.getRemarks()) ? "-" : stockMovement.getRemarks());
            vOutlet.setText(!TextUtils.isEmpty(stockMovement.getSourceRef()) ? stockMovement.getSourceRef() : "-");
            // Date and time both come from the same confirmed date.
            vDate.setText(DateUtils.formatDate(document.getConfirmedDate()));
            vTime.setText(DateUtils.DateFormatter.formatTime(document.getConfirmedDate()));
        }

        @Override
        public void onClick(View v) {
            // document is the movement from the latest bind, so a recycled holder reports the row
            // it shows now. With no listener set, the tap is dropped.
            if (listener != null) {
                listener.onItemClick(document);
            }
        }
    }

    public interface OnWriteOffDocumentClickListener {
        void onItemClick(StockMovement document);
    }
}
