package app.core.module.common.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The counted lines of a stock take or a segment, a row each, in the chosen sort mode: each odd
 * mode orders the lines by a key and the even mode after it by the same key backwards. A tap on an
 * editable line opens it.
 */
public abstract class CountedLineAdapter<T> extends RecyclerView.Adapter<CountedLineAdapter<T>.LineVH> {
    private final List<T> lines = new ArrayList<>();
    private List<T> source = new ArrayList<>();
    private boolean editable = true;
    private int sortMode;

    /**
     * The order of a sort mode, null to keep the lines as counted.
     */
    protected abstract Comparator<T> order(int sortMode);

    /**
     * False for a line deleted from its store, which the list leaves out.
     */
    protected abstract boolean isValid(T line);

    protected abstract void onEdit(T line);

    protected abstract void bind(T line, TextView name, TextView detail, TextView quantity);

    public void setItems(List<T> items) {
        source = items == null ? new ArrayList<>() : items;
        sort();
    }

    protected void sort(int sortMode) {
        this.sortMode = sortMode;
        sort();
    }

    private void sort() {
        lines.clear();
        for (T line : source) {
            if (isValid(line)) {
                lines.add(line);
            }
        }
        Comparator<T> order = order(sortMode);
        if (order != null) {
            lines.sort(sortMode % 2 == 0 ? order.reversed() : order);
        }
        notifyDataSetChanged();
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
        holder.line = lines.get(position);
        bind(holder.line, holder.name, holder.detail, holder.quantity);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public class LineVH extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView detail;
        private final TextView quantity;
        private T line;

        LineVH(View view) {
            super(view);
            name = view.findViewById(R.id.vItemName);
            detail = view.findViewById(R.id.vItemDetail);
            quantity = view.findViewById(R.id.vQuantity);
            view.setOnClickListener(v -> {
                if (editable) {
                    onEdit(line);
                }
            });
        }
    }
}
