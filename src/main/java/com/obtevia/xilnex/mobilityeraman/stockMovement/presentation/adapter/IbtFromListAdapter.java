/*
 * Shows StockMovement records in a RecyclerView, one row each with remarks, source reference,
 * confirmed date and time, and reason code, and reports row clicks. updateItems replaces the list
 * and redraws every row. There is no filtering, so a position maps straight to the list. Each
 * holder remembers the movement it last showed, and a click passes that movement to the listener
 * when one is set.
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

public class IbtFromListAdapter extends RecyclerView.Adapter<IbtFromListAdapter.IbtFromListVH> {

    private List<StockMovement> items;
    private IbtFromClickListener clickListener;

    public IbtFromListAdapter() {
        // Starts empty, so the count is 0 before any data arrives.
        assignItems(null);
    }

    private void assignItems(List<StockMovement> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // A null list becomes an empty list; any other list is kept as given, not copied.
        this.items = items;
    }

    @Override
    public IbtFromListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.item_ibt_from_list, parent, false);
        return new IbtFromListVH(inflatedView);
    }

    @Override
    public void onBindViewHolder(IbtFromListVH holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Redraws all rows, since the new list may differ in size and content.
     */
    public void updateItems(List<StockMovement> items) {
        assignItems(items);
        notifyDataSetChanged();
    }

    public void setClickListener(IbtFromClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface IbtFromClickListener {
        void onItemClick(StockMovement item);
    }

    class IbtFromListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.vDocumentId)
        TextView vDocumentId;
        @BindView(R.id.vOutlet)
        TextView vOutlet;
        @BindView(R.id.vDate)
        TextView vDate;
        @BindView(R.id.vTime)
        TextView vTime;
        @BindView(R.id.vTransferType)
        TextView vTransferType;

        /**
         * Reset on every bind because holders are reused; onClick reports this value.
         */
        private StockMovement boundItem;

        public IbtFromListVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(StockMovement item) {
            this.boundItem = item;
            // Null or empty remarks and a null or empty source reference show "-" instead of a
            // blank cell.
            vDocumentId.setText(TextUtils.isEmpty(item.getRemarks()) ? "-" : item.getRemarks());
            vOutlet.setText(!TextUtils.isEmpty(item.getSourceRef()) ? item.getSourceRef() : "-");
            // Date and time both come from the confirmed date, each through its own formatter.
            vDate.setText(DateUtils.format(item.getConfirmedDate()));
            vTime.setText(DateUtils.DateFormatter.formatTime(item.getConfirmedDate()));
            vTransferType.setText(item.getReasonCode());
        }

        @Override
        public void onClick(View v) {
            // A click with no listener set is ignored.
            if (clickListener != null) {
                clickListener.onItemClick(boundItem);
            }
        }
    }
}
