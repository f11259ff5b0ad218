/*
 * Base of the stock-take listing tabs. onViewCreated sets up the from and to date fields and
 * builds an adapter that reads the shared rows list. The date range is shown only for tabs that
 * search the server. Search and each onResume call the subclass's load. load builds Row objects
 * and hands them to show, which replaces the list and refreshes it. onViewCreated runs before
 * onResume, so from, to and adapter exist by the time load first runs.
 */
package core.common.feature.module.stocktake.ui.common.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import com.obtevia.xilnex.mobilityeraman.R;
import util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A tab of the stock-take listings: rows of documents, each opening its document, with a date
 * range (the last 30 days to start with) that the history tabs search the server by.
 */
abstract class ListingFragment extends Fragment {
    /**
     * Set in onViewCreated; subclasses read these in load and endOfRange.
     */
    protected DateUtils.DateField from;
    protected DateUtils.DateField to;
    /**
     * Owned here and replaced as a whole by show; the adapter reads it by position.
     */
    private final List<Row> rows = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /** One row: two lines of text and what a tap opens. */
    static final class Row {
        final String title;
        final String detail;
        /**
         * Runs on the main thread when the row is tapped; subclasses use it to start the
         * document's screen.
         */
        final Runnable open;

        Row(String title, String detail, Runnable open) {
            this.title = title;
            this.detail = detail;
            this.open = open;
        }
    }

    /**
     * Read from the global provider on each call, not cached.
     */
    protected Settings getSession() {
        return SettingsProvider.getInstance().getSettings();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_take_listing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        from = new DateUtils.DateField(view.findViewById(R.id.vDateFrom), view.findViewById(R.id.vDateFromButton));
        to = new DateUtils.DateField(view.findViewById(R.id.vDateTo), view.findViewById(R.id.vDateToButton));
        Calendar start = Calendar.getInstance();
        // Calendar rolls across month and year boundaries, so thirty days back is always a valid
        // date.
        start.add(Calendar.DAY_OF_MONTH, -30);
        from.setDate(start.getTime());
        to.setDate(new Date());
        // Local tabs hide the whole range, Search included.
        view.findViewById(R.id.vDateRange).setVisibility(searchesServer() ? View.VISIBLE : View.GONE);
        // Search reloads with whatever dates the fields hold at the time of the tap.
        view.findViewById(R.id.vBtnSearch).setOnClickListener(v -> load());
        RecyclerView list = view.findViewById(R.id.vRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_take_line, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Row row = rows.get(position);
                ((TextView) holder.itemView.findViewById(R.id.vItemName)).setText(row.title);
                ((TextView) holder.itemView.findViewById(R.id.vItemDetail)).setText(row.detail);
                // Set again on every bind, because recycled holders would otherwise keep another
                // row's action.
                holder.itemView.setOnClickListener(v -> row.open.run());
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the tab returns, so a document edited or saved elsewhere shows its
        // current state.
        load();
    }

    protected void show(List<Row> shown) {
        // Clearing first makes show replace the list rather than append to it; an empty list
        // empties the tab. It needs the adapter from onViewCreated.
        rows.clear();
        rows.addAll(shown);
        adapter.notifyDataSetChanged();
    }

    /** Whether the tab lists the server's documents by date range. */
    protected abstract boolean searchesServer();

    protected abstract void load();

    /** The end of the range's last day. */
    protected Date endOfRange() {
        // Example: if startOfDay of the to date gives midnight, adding a day gives the next
        // midnight, and taking 1 ms away gives 23:59:59.999 of the to date.
        Calendar end = Calendar.getInstance();
        end.setTime(DateUtils.startOfDay(to.getDate()));
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MILLISECOND, -1);
        return end.getTime();
    }
}
