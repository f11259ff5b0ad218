/*
 * Shows where one item is stored, as a list of outlets, each with its cells. onViewCreated binds
 * the views, gives the list an adapter that holds the session outlet, and calls loadCells, which
 * requests the item's locations from StockApi. loadCells groups the reply by outlet name and
 * passes it to CellLocationAdapter.setGroups, which moves the session outlet's group first;
 * ProductLocationVH draws each row. An error shows a message with retry, an empty reply shows one
 * without retry, and onDestroyView cancels requests made with this fragment.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.util.CsvJoiner;
import app.core.module.common.ui.ErrorMessages;
import app.network.EventBus;
import shared.core.app.data.remote.location.StockApi;
import shared.core.app.data.remote.location.model.ItemLocation;
import app.inventory.model.Outlet;

import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ItemStockLocationFragment extends BaseFragment {

    @BindView(R.id.vLoadingProgressBar)
    ContentLoadingProgressBar mLoadingProgressBar;
    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;
    @BindView(R.id.vCellsRecyclerView)
    RecyclerView vCellsRecyclerView;

    /**
     * Built in the constructor, so each fragment instance has its own.
     */
    private StockApi service;

    public ItemStockLocationFragment() {
        this.service = new StockApi();
    }

    /**
     * Stores the id under "item_id", the key loadCells reads.
     */
    public static ItemStockLocationFragment newInstance(long itemId) {
        ItemStockLocationFragment view = new ItemStockLocationFragment();
        Bundle args = new Bundle();
        args.putLong("item_id", itemId);
        view.setArguments(args);
        return view;
    }

    /**
     * Reads the item id from getArguments(), so the fragment must be created through newInstance.
     * It starts in the loading state, so a retry first clears the old error.
     */
    private void loadCells() {
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        vErrorRetryView.hide();
        vCellsRecyclerView.setVisibility(View.GONE);

        StockApi.LocationRequest.Builder builder = new StockApi.LocationRequest.Builder(false);
        builder.setItemId(getArguments().getLong("item_id"));
        service.fetchLocations(
                builder.build(),
                new Response.Listener<List<ItemLocation>>() {
                    @Override
                    public void onResponse(List<ItemLocation> response) {
                        mLoadingProgressBar.setVisibility(View.GONE);

                        // With no locations, the error view shows a fixed message and its listener
                        // is cleared, so tapping it does not reload.
                        if (response.size() == 0) {
                            vErrorRetryView.show();
                            vErrorRetryView.setErrorDescription(getString(R.string.itemStockLocation_itemNotRegisteredWithAnyCell));
                            vErrorRetryView.setOnClickListener(null);
                            vCellsRecyclerView.setVisibility(View.GONE);
                            return;
                        }

                        // Keys are upper-cased outlet names, so names that differ only by case
                        // share one group. LinkedHashMap keeps the groups in the order their first
                        // entry arrived. Example: entries for "Main", "North", "MAIN" give keys
                        // [MAIN, NORTH], with two cells under MAIN.
                        LinkedHashMap<String, List<ItemLocation>> outletsMap = new LinkedHashMap<>();
                        List<ItemLocation> groups;

                        for (ItemLocation item: response) {
                            // The lookup result is assigned inside the condition: a new name gets
                            // a fresh group that is stored, otherwise the item joins the existing
                            // group.
                            if ((groups = outletsMap.get(item.getOutlet().getName().toUpperCase())) == null) {
                                groups = new ArrayList<>();
                                groups.add(item);
                                outletsMap.put(item.getOutlet().getName().toUpperCase(), groups);
                            } else {
                                groups.add(item);
                            }
                        }

                        ((CellLocationAdapter) vCellsRecyclerView.getAdapter()).setGroups(outletsMap);
                        vErrorRetryView.hide();
                        vCellsRecyclerView.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingProgressBar.setVisibility(View.GONE);
                        vCellsRecyclerView.setVisibility(View.GONE);
                        vErrorRetryView.setErrorDescription(ErrorMessages.getMessage(getActivity(), error));
                        // Unlike the empty case, a failure lets a tap on the error view run
                        // loadCells again.
                        vErrorRetryView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadCells();
                            }
                        });
                        vErrorRetryView.show();
                    }
                },
                this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        vCellsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The session outlet is read once here, and setGroups uses it to order every later reply.
        vCellsRecyclerView.setAdapter(new CellLocationAdapter(getSession().getOutlet()));
        vCellsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        vCellsRecyclerView.invalidateItemDecorations();

        loadCells();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_stock_location, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Requests still running for this view are dropped with it.
        EventBus.getInstance().cancel(this);
    }

    /**
     * One row per outlet group: the outlet name above its cells.
     */
    class ProductLocationVH extends RecyclerView.ViewHolder {

        @BindView(R.id.vOutletName)
        TextView vOutletName;
        @BindView(R.id.vCellLocation)
        TextView vCellLocation;

        ProductLocationVH(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        /**
         * Puts each cell on its own line with a "- " prefix; groups built in loadCells always hold
         * at least one entry.
         */
        void bindGroup(String groupTitle, List<ItemLocation> groupMembers) {
            CsvJoiner csvJoiner = new CsvJoiner("\n");
            csvJoiner.setEmptyValue("-");

            for (ItemLocation member: groupMembers) {
                csvJoiner.add("- " + member.getCellName());
            }

            vOutletName.setText(groupTitle);
            vCellLocation.setText(csvJoiner.toString());
        }
    }

    /**
     * Keeps outlet names and their location lists as two parallel lists, where keys.get(i) names
     * groups.get(i).
     */
    class CellLocationAdapter extends RecyclerView.Adapter<ProductLocationVH> {
        private final Outlet selectedOutlet;
        private List<String> keys;
        private List<List<ItemLocation>> groups;

        CellLocationAdapter(Outlet selectedOutlet) {
            this.selectedOutlet = selectedOutlet;
        }

        @Override
        public void onBindViewHolder(ProductLocationVH holder, int position) {
            // Relies on keys and groups sharing the same indices.
            holder.bindGroup(keys.get(position), groups.get(position));
        }

        @Override
        public ProductLocationVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new ProductLocationVH(view);
        }

        /**
         * Copies the keys and values of the same map; their iteration orders match, so the two
         * lists line up. Each call replaces both lists.
         */
        void setGroups(HashMap<String, List<ItemLocation>> groups) {
            this.keys = new ArrayList<>(groups.keySet());
            this.groups = new ArrayList<>(groups.values());

            // Move the selected outlet's group to the top of the list.
            if (this.selectedOutlet != null) {
                // Scans from the end and stops at the first match; index 0 is skipped because a
                // match there is already first. The comparison ignores case because the keys are
                // upper case. Example: keys [EAST, MAIN, NORTH] with session outlet "Main": i=2
                // fails, i=1 matches, giving [MAIN, EAST, NORTH], and the groups move the same
                // way.
                for (int i = this.keys.size() - 1; i > 0; i--) {
                    if (this.keys.get(i).equalsIgnoreCase(this.selectedOutlet.getName())) {
                        // Both lists must move together, or a row would show one outlet's name
                        // over another outlet's cells.
                        this.keys.add(0, this.keys.remove(i));
                        this.groups.add(0, this.groups.remove(i));
                        break;
                    }
                }
            }

            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the first setGroups call, because keys is null before then.
            return this.keys == null ? 0 : this.keys.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The layout id doubles as the view type, which onCreateViewHolder inflates.
            return R.layout.item_stock_location;
        }
    }
}
