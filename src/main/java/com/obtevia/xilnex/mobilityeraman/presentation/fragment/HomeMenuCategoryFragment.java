/*
 * Shows one menu category from the MenuRegistry singleton as a grid of tiles. newInstance stores
 * the category id in the arguments, onCreate resolves it to a category and fails fast if it is
 * unknown, and onCreateView hands the category's items to the nested adapter. Each view holder
 * remembers the item it is bound to and forwards taps to that item's own click listener. What a
 * tile does therefore comes from the registry items, not from this fragment.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.menu.MenuRegistry;

import lib.core.app.base.error.AppException;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuCategoryFragment extends Fragment {

    private MenuRegistry.MenuCategory category;

    /**
     * The id goes into the arguments bundle, so a fragment that the framework recreates still
     * finds its category.
     */
    public static HomeMenuCategoryFragment newInstance(int id) {
        HomeMenuCategoryFragment fragment = new HomeMenuCategoryFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("arg.cy.id", id);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the id written by newInstance, so the key string must match the one used there.
        int id = getArguments().getInt("arg.cy.id");

        category = MenuRegistry.getInstance().getCategory(id);

        // An unknown id throws during onCreate, so onCreateView never runs with a null category.
        if (category == null) {
            throw new AppException("Invalid category id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_menu_category, container, false);
        final RecyclerView recyclerView = view.findViewById(R.id.home_selections);
        // Two columns normally, three where the isTablet boolean resource is true.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(),
                getResources().getBoolean(R.bool.isTablet) ? 3 : 2);
        recyclerView.setAdapter(new HomeMenuAdapter(category.getItems()));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.invalidateItemDecorations();
        return view;
    }

    public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.HomeMenuViewHolder> {

        private List<MenuRegistry.MenuItem> items;

        HomeMenuAdapter(List<MenuRegistry.MenuItem> items) {
            // A null item list becomes an empty one, so getItemCount returns 0 instead of
            // throwing.
            this.items = items == null ? new ArrayList<MenuRegistry.MenuItem>() : items;
        }

        @Override
        public void onBindViewHolder(HomeMenuViewHolder holder, int position) {
            holder.bindItem(items.get(position));
        }

        // The view type is the item layout resource itself.
        @Override
        public HomeMenuViewHolder onCreateViewHolder(ViewGroup parent, @LayoutRes int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new HomeMenuViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @LayoutRes
        @Override
        public int getItemViewType(int position) {
            // Every position uses the same tile layout, and returning the layout id lets
            // onCreateViewHolder inflate it directly.
            return R.layout.item_home_menu;
        }

        public class HomeMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
            private MenuRegistry.MenuItem item;
            private TextView previewView;
            private ImageView iconView;
            private TextView nameView;

            HomeMenuViewHolder(View view) {
                super(view);
                // The holder itself listens for taps on the whole tile.
                view.setOnClickListener(this);
                previewView = view.findViewById(R.id.vPreview);
                iconView = view.findViewById(R.id.vMenuItemIcon);
                nameView = view.findViewById(R.id.vMenuItemName);
            }

            void bindItem(MenuRegistry.MenuItem item) {
                this.item = item;
                // INVISIBLE keeps the preview's space in the layout, unlike GONE.
                previewView.setVisibility(item.isSelectable() ? View.VISIBLE : View.INVISIBLE);
                iconView.setImageResource(item.getIconRes());
                nameView.setText(item.getTitleRes());
            }

            @Override
            public void onClick(View v) {
                // Items without a listener do nothing when tapped.
                if (item.getOnClickListener() != null) {
                    item.getOnClickListener().onClick(v);
                }
            }
        }
    }
}
