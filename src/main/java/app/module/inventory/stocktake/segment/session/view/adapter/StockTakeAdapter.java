package app.module.inventory.stocktake.segment.session.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.inventory.cache.ItemRepository;
import app.storage.model.StorageItem;
import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The counted lines of a stock take with their counts against the stock on hand, in the chosen
 * order (as the segment screen's list). A tap on an editable line opens it.
 */
public class StockTakeAdapter extends RecyclerView.Adapter<StockTakeAdapter.LineVH> {
    private final List<StorageItem> lines = new ArrayList<>();
    private List<StorageItem> source = new ArrayList<>();
    private ItemListener itemListener;
    private QtyListener qtyListener;
    private boolean editable = true;
    private int sortType;

    public interface ItemListener {
        void onItemEdit(StorageItem item);
    }

    public interface QtyListener {
        void onQtyExceeded(View view, int position);

        void onQtyUpdated(StorageItem item, double quantity);
    }

    public StockTakeAdapter(ItemRepository itemRepository) {
    }

    public void setItems(List<StorageItem> items) {
        source = items == null ? new ArrayList<>() : items;
        sort();
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
        sort();
    }

    private void sort() {
        lines.clear();
        for (StorageItem item : source) {
            if (io.realm.RealmObject.isValid(item)) {
                lines.add(item);
            }
        }
        Comparator<StorageItem> order = null;
        if (sortType == 1 || sortType == 2) {
            order = Comparator.comparing(i -> String.valueOf(i.getUpdatedDateValue()));
        } else if (sortType == 3 || sortType == 4) {
            order = Comparator.comparing(i -> String.valueOf(i.getItemName()).toLowerCase(Locale.US));
        } else if (sortType == 5 || sortType == 6) {
            order = Comparator.comparing(i -> String.valueOf(i.getItemCode()).toLowerCase(Locale.US));
        }
        if (order != null) {
            lines.sort(sortType % 2 == 0 ? order.reversed() : order);
        }
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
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
        private StorageItem item;

        LineVH(View view) {
            super(view);
            name = view.findViewById(R.id.vItemName);
            detail = view.findViewById(R.id.vItemDetail);
            quantity = view.findViewById(R.id.vQuantity);
            view.setOnClickListener(v -> {
                if (editable && itemListener != null) {
                    itemListener.onItemEdit(item);
                }
            });
        }

        void bind(StorageItem item) {
            this.item = item;
            Double counted = item.isRestrictStock() ? item.getRestrictQuantity() : item.getQuantity();
            double onHand = item.isRestrictStock() ? item.getRestrictOnHand() : item.getOnHand();
            name.setText(item.getItemName());
            detail.setText(String.format(Locale.US, "%s%s (%s %s)", item.getItemCode(), item.isRestrictStock() ? " R" : "",
                    item.getStorageName() == null ? "" : item.getStorageName(), String.valueOf(onHand)));
            quantity.setText(counted == null ? "-" : String.format(Locale.US, "%s", counted));
        }
    }
}
