/*
 * Shows one item's stock balance per outlet as a list, with a progress bar while loading and an
 * error view for failures and empty results. onViewCreated binds the views, sets up the list and
 * its adapter, reads the item id from the arguments and calls loadData, which asks
 * ItemStockService for the balances. A reply goes to showItems, which puts the session outlet's
 * row first and hands the list to the adapter. Failures go to showError. Only one of the three
 * views is visible at a time, and onDestroyView cancels pending requests by this fragment's
 * reference.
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
import app.network.ApiResponse;
import app.core.module.common.ui.ErrorMessages;
import app.network.EventBus;
import shared.core.app.data.remote.stock.ItemStockService;
import shared.core.app.data.remote.stock.model.ItemStockBalance;
import shared.core.app.data.remote.stock.model.ItemStockBalanceResponse;
import app.core.AppContext;
import app.inventory.model.Outlet;

import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ItemStockBalanceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onViewCreated with an empty list; each successful load replaces its list.
     */
    private StockBalanceAdapter adapter;
    private final ItemStockService service = new ItemStockService();
    /**
     * Read from the "item.id" argument. It stays 0 when there are no arguments, and loadData
     * treats 0 as an invalid item.
     */
    private long itemId;

    @BindView(R.id.vLoadingProgressBar)
    ContentLoadingProgressBar vLoadingProgressBar;
    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;
    @BindView(R.id.vContentRootContainer)
    RecyclerView vContentRootContainer;

    /**
     * Hides the progress bar and the list, then shows the message. With showRetry, a tap on the
     * error view runs loadData again; otherwise the listener is cleared, so a tap does nothing.
     */
    private void showError(String error, boolean showRetry)  {
        vLoadingProgressBar.setVisibility(View.GONE);
        vContentRootContainer.setVisibility(View.GONE);

        vErrorRetryView.setErrorDescription(error);

        if (showRetry) {
            vErrorRetryView.setOnClickListener(d -> loadData());
        } else {
            vErrorRetryView.setOnClickListener(null);
        }

        vErrorRetryView.show();
    }

    /**
     * Resets to the loading state first, so a retry from the error view hides the old message
     * before the new request starts.
     */
    private void loadData() {
        vLoadingProgressBar.setVisibility(View.VISIBLE);
        vContentRootContainer.setVisibility(View.GONE);
        vErrorRetryView.hide();

        // An id of 0 stops here without a request, and the message offers no retry.
        if (Long.valueOf(itemId).equals(0L)) {
            showError(getString(R.string.item_invalid), false);
            return;
        }

        // The fragment goes along with the request and the shared request queue; onDestroyView
        // later cancels through the EventBus using this same fragment reference.
        service.fetchStock(Long.toString(itemId), getSession().getOutlet().getName(),
            new Response.Listener<ApiResponse<ItemStockBalanceResponse>>() {
                @Override
                public void onResponse(ApiResponse<ItemStockBalanceResponse> response)  {
                    ItemStockBalanceResponse data;
                    // A missing reply, or a reply without data, counts as a server error and
                    // offers a retry.
                    if (response == null || (data = response.getData()) == null) {
                        showError(getString(R.string.general_serverError), true);
                        return;
                    }

                    showItems(data.getItems());
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)  {
                    // Volley errors are turned into a readable message, and a retry is always
                    // offered.
                    String message = ErrorMessages.getMessage(getContext(), error);
                    showError(message, true);
                }
            },
            this,
            AppContext.getRequestQueue()
        );
    }

    /**
     * A null list is a server error with retry. An empty list shows a "no content" message without
     * retry.
     */
    private void showItems(List<ItemStockBalance> items) {
        if (items == null) {
            showError(getString(R.string.general_serverError), true);
            return;
        }

        if (items.size() == 0) {
            showError(getString(R.string.itemStock_noContent), false);
            return;
        }

        // Move the current outlet's balance to the top of the list.
        Outlet originalOutlet = getSession().getOutlet();
        if (originalOutlet != null) {
            // Scans from the end and stops at the first match, so if several rows carry the
            // outlet's id, only the one with the highest index moves. Index 0 is skipped because a
            // match there is already first. Example: outlets [A, B, C] with session outlet C: i=2
            // matches, C is removed and inserted at 0, giving [C, A, B], and the others keep their
            // order.
            for (int i = items.size() - 1; i > 0; i--) {
                if (items.get(i).getOutletId().equals(originalOutlet.getId())) {
                    // Reorders the reply's list in place, so that list must allow add and remove.
                    items.add(0, items.remove(i));
                    break;
                }
            }
        }

        vLoadingProgressBar.setVisibility(View.GONE);
        vContentRootContainer.setVisibility(View.VISIBLE);
        vErrorRetryView.hide();

        // The adapter keeps this list object and redraws every row.
        adapter.setItems(items);
    }

    /**
     * Stores the id under "item.id", the key onViewCreated reads back.
     */
    public static ItemStockBalanceFragment newInstance(long itemId) {
        ItemStockBalanceFragment fragment = new ItemStockBalanceFragment();

        Bundle args = new Bundle();
        args.putLong("item.id", itemId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        vContentRootContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        // requireNonNull fails at once if the fragment has no activity at this point.
        vContentRootContainer.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getActivity()), DividerItemDecoration.VERTICAL));
        // Passing null gives the adapter an empty list, so no rows are drawn until showItems runs.
        adapter = new StockBalanceAdapter(null);
        vContentRootContainer.setAdapter(adapter);

        if (getArguments() != null) {
            itemId = getArguments().getLong("item.id");
        }

        // Runs on every view creation, so each time this fragment's view is rebuilt, the data is
        // fetched again.
        loadData();
    }

    /**
     * Any click routed to this fragment reloads, whichever view sent it.
     */
    @Override
    public void onClick(View v) {
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_stock_balance, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests still running for this view are dropped with it.
        EventBus.getInstance().cancel(this);
    }

    /**
     * Its list is never null, because both the constructor and setItems replace null with an empty
     * list.
     */
    class StockBalanceAdapter extends RecyclerView.Adapter<StockBalanceViewHolder> {
        private List<ItemStockBalance> items;

        public StockBalanceAdapter(List<ItemStockBalance> items) {
            this.items = items != null ? items : new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(StockBalanceViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public StockBalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is the layout resource id returned by getItemViewType, so it is
            // inflated directly.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new StockBalanceViewHolder(view);
        }

        public void setItems(List<ItemStockBalance> items) {
            this.items = items != null ? items : new ArrayList<>();
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses this one layout, and its id doubles as the view type.
            return R.layout.item_stock_balance;
        }
    }

  /**
   * Looks up the five text views once per row view; bind fills them for each entry.
   */
  class StockBalanceViewHolder extends RecyclerView.ViewHolder {
    private TextView outletName;
    private TextView availableQuantity;
    private TextView onHandQuantity;
    private TextView salesOrderQuantity;
    private TextView netQuantity;

    public StockBalanceViewHolder(View itemView) {
    super(itemView);

    outletName = itemView.findViewById(R.id.vOutletName);
    availableQuantity = itemView.findViewById(R.id.vAvailableQuantity);
    onHandQuantity = itemView.findViewById(R.id.vOnHandQuantity);
    salesOrderQuantity = itemView.findViewById(R.id.vSalesOrderQuantity);
    netQuantity = itemView.findViewById(R.id.vNetQuantity);
    }

    /**
     * Whole numbers lose the decimal part: 5.0 casts to 5, compares equal and prints "5". 2.5
     * casts to 2, differs, and prints as "2.5".
     */
    private String formatQuantity(double quantity) {
    long qAsLong = (long) quantity;

    if (quantity == qAsLong) {
    return String.format("%d", qAsLong);
    }

    return String.format("%s", quantity);
    }

    public void bind(ItemStockBalance item) {
    // A null entry returns early and leaves whatever text the recycled row showed before.
    if (item == null) {
    return;
    }

    // A missing outlet name shows as "-".
    outletName.setText(item.getOutletName() != null ? item.getOutletName() : "-");
    availableQuantity.setText(formatQuantity(item.getAvailableQuantity()));
    onHandQuantity.setText(formatQuantity(item.getOnHandQuantity()));
    salesOrderQuantity.setText(formatQuantity(item.getSalesOrderQuantity()));
    netQuantity.setText(formatQuantity(item.getNetQuantity()));
    }
    }
  }
