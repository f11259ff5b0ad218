/*
 * Shows a list of menu entries, each an icon and a title, in a RecyclerView. Each CreateMenuItem
 * carries its own click listener, and a tapped row's holder forwards the row view to the listener
 * of the entry it last bound.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtevia.xilnex.mobilityeraman.R;

import java.util.List;

public class StockMovementCreateMenuAdapter extends RecyclerView.Adapter<StockMovementCreateMenuAdapter.StockMovementCreateMenuVH> {
    private List<CreateMenuItem> items;

    public StockMovementCreateMenuAdapter(List<CreateMenuItem> items) {
        // Kept as given, without a copy.
        this.items = items;
    }

    @Override
    public StockMovementCreateMenuVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_movement_create_menu, parent, false);
        return new StockMovementCreateMenuVH(v);
    }

    @Override
    public void onBindViewHolder(StockMovementCreateMenuVH holder, int position) {
        holder.bind(items.get(position));
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView binds no row from it.
        return items == null ? 0 : items.size();
    }

    class StockMovementCreateMenuVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Entry last bound; onClick uses its listener.
         */
        private CreateMenuItem item;
        @BindView(R.id.vMenuItemIcon)
        ImageView vMenuItemIcon;
        @BindView(R.id.vMenuTitle)
        TextView vMenuTitle;
        public StockMovementCreateMenuVH(View v) {
            super(v);
            ButterKnife.bind(this, v);
            v.setOnClickListener(this);
        }

        private void bind(CreateMenuItem item){
            this.item = item;
            // iconResId must name an image resource for setImageResource.
            vMenuItemIcon.setImageResource(item.getIconResId());
            vMenuTitle.setText(item.getTitle());
        }

        @Override
        public void onClick(View view) {
            // Entries built with a null listener make their rows ignore taps.
            if(item.getClickListener() != null) item.getClickListener().onClick(view);
        }
    }

    /**
     * Holds a menu entry's title, image resource id and the action run on tap, all set only in the
     * constructor, which takes the title before the icon id.
     */
    public static class CreateMenuItem{
        private int iconResId;
        private String title;
        private View.OnClickListener clickListener;

        public CreateMenuItem(String title, int iconResId, View.OnClickListener clickListener) {
            this.title = title;
            this.iconResId = iconResId;
            this.clickListener = clickListener;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getTitle() {
            return title;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }
    }
}
