package com.core.retail.module.stocktake.ui.segment.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.inventory.cache.ItemRepository;
import app.storage.model.SegmentItem;
import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The counted lines of a segment, in the chosen order: 0 as counted, 1 by name, 2 by name
 * backwards, 3 by code, 4 by code backwards, 5 by quantity, 6 by quantity backwards. A tap on an
 * editable line opens it.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.LineVH> {
    private final List<SegmentItem> lines = new ArrayList<>();
    private List<SegmentItem> source = new ArrayList<>();
    private EditListener editListener;
    private QtyListener qtyListener;
    private boolean editable = true;
    private int sortMode;

    public interface EditListener {
        void onItemEdit(SegmentItem item);

        void onSelectionCleared();
    }

    public interface QtyListener {
        void onQtyExceeded(View holder, int position);

        void onQtyUpdated(SegmentItem item, double quantity);
    }

    public ItemAdapter(ItemRepository itemRepository) {
    }

    public void setItems(List<SegmentItem> items) {
        source = items == null ? new ArrayList<>() : items;
        sort();
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        sort();
    }

    private void sort() {
        lines.clear();
        for (SegmentItem item : source) {
            if (item.isValid()) {
                lines.add(item);
            }
        }
        Comparator<SegmentItem> order = null;
        if (sortMode == 1 || sortMode == 2) {
            order = Comparator.comparing(i -> String.valueOf(i.getItemName()).toLowerCase(Locale.US));
        } else if (sortMode == 3 || sortMode == 4) {
            order = Comparator.comparing(i -> String.valueOf(i.getItemCode()).toLowerCase(Locale.US));
        } else if (sortMode == 5 || sortMode == 6) {
            order = Comparator.comparingDouble(SegmentItem::getQuantity);
        }
        if (order != null) {
            lines.sort(sortMode % 2 == 0 ? order.reversed() : order);
        }
        notifyDataSetChanged();
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    public void setQtyListener(QtyListener qtyListener) {
        this.qtyListener = qtyListener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public LineVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_take_line, parent, false));
    }

    @Override
    public void onBindViewHolder(LineVH holder, int position) {
        holder.bind(lines.get(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    class LineVH extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView detail;
        private final TextView quantity;
        private SegmentItem item;

        LineVH(View view) {
            super(view);
            name = view.findViewById(R.id.vItemName);
            detail = view.findViewById(R.id.vItemDetail);
            quantity = view.findViewById(R.id.vQuantity);
            view.setOnClickListener(v -> {
                if (editable && editListener != null) {
                    editListener.onItemEdit(item);
                }
            });
        }

        void bind(SegmentItem item) {
            this.item = item;
            name.setText(item.getItemName());
            detail.setText(item.getItemCode() + (item.getStorageName() == null ? "" : " (" + item.getStorageName() + ")")
                    + (item.getType() == 1 ? " " + item.getLabel() : ""));
            quantity.setText(String.format(Locale.US, item.getQuantity() == (long) item.getQuantity() ? "%.0f" : "%s", item.getQuantity()));
        }
    }
}
