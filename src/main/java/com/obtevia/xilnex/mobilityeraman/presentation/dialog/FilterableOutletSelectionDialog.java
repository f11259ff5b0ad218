/*
 * Shows a non-cancelable picker of outlets passed in through the fragment arguments, with a search
 * box that narrows the list as the user types. newInstance stores the list in the arguments bundle
 * and the listener directly on the instance. onCreateDialog reads the list back, wraps it in
 * OutletAdapter and wires the SearchView to the adapter's Filter, which replaces the adapter's
 * visible list. Each row holder keeps the Outlet it shows, so a tap hands that exact object to the
 * listener before dismissing.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import core.lib.app.common.outlet.Outlet;

import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing outlets with a search box. Tapping a row reports that outlet to the listener and
 * then dismisses the dialog.
 */
public class FilterableOutletSelectionDialog extends DialogFragment {
    @BindView(R.id.vRecyclerView)
    RecyclerView vRecyclerView;

    @BindView(R.id.vFilter)
    SearchView vFilter;

    private OutletSelectionListener outletSelectionListener;

    /**
     * The list travels in the arguments under "extra.outlets", so it survives recreation; the
     * listener is a plain field and does not. This setCancelable call and the one in
     * onCreateDialog both keep back presses and outside taps from closing the picker without a
     * choice.
     */
    public static FilterableOutletSelectionDialog newInstance(ArrayList<Outlet> outlets, OutletSelectionListener outletSelectionListener) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("extra.outlets", outlets);
        FilterableOutletSelectionDialog fragment = new FilterableOutletSelectionDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        fragment.setOutletSelectionListener(outletSelectionListener);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null root because the AlertDialog, not a parent view, hosts this layout;
        // binding must come before any use of vRecyclerView or vFilter.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_filterable_outlet_selection, null, false);
        ButterKnife.bind(this, view);

        ArrayList<Outlet> outlets = getArguments().getParcelableArrayList("extra.outlets");
        final OutletAdapter adapter = new OutletAdapter(outlets);
        vRecyclerView.setAdapter(adapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        vRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        vRecyclerView.setHasFixedSize(true);

        vFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.init_outlet_selectCurrentOutlet_prompt);
        builder.setView(view);
        builder.setCancelable(false);
        return builder.create();
    }

    protected void setOutletSelectionListener(OutletSelectionListener listener) {
        this.outletSelectionListener = listener;
    }

    public interface OutletSelectionListener {
        void onOutletSelected(Outlet outlet);
    }

    /**
     * Keeps the unfiltered list untouched and shows a separate visible list that the filter swaps
     * out; positions passed to onBindViewHolder index the visible list.
     */
    class OutletAdapter extends RecyclerView.Adapter<FilterableOutletSelectionVH> implements Filterable {
        private final ArrayList<Outlet> originalOutlets;
        private ArrayList<Outlet> visibleOutlets;

        /**
         * visibleOutlets starts as a copy, so the two lists never share storage; a null outlets
         * list makes the ArrayList copy throw a NullPointerException.
         */
        OutletAdapter(ArrayList<Outlet> outlets) {
            originalOutlets = outlets;
            visibleOutlets = new ArrayList<>(outlets);
        }

        @Override
        public void onBindViewHolder(FilterableOutletSelectionVH vh, int position) {
            vh.bind(visibleOutlets.get(position));
        }

        @Override
        public FilterableOutletSelectionVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_filterable_outlet_selection, parent, false);
            return new FilterableOutletSelectionVH(view);
        }

        @Override
        public int getItemCount() {
            // A null visible list reports zero rows instead of throwing.
            return visibleOutlets == null ? 0 : visibleOutlets.size();
        }

        @Override
        public Filter getFilter() {
            // Builds a fresh Filter per call; Android's Filter runs performFiltering off the main
            // thread and publishResults on it, which is why only publishResults touches
            // visibleOutlets and notifies the view.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // The query is trimmed, so a blank or all-space query counts as empty and
                    // brings back every outlet; otherwise matching is a case-insensitive substring
                    // test on the name, for example "mall" matches "City Mall" but not "Downtown".
                    String queryText = charSequence == null ? null : charSequence.toString().trim();
                    List<Outlet> filteredOutlets;
                    if (TextUtils.isEmpty(queryText)) {
                        filteredOutlets = new ArrayList<>(originalOutlets);
                    } else {
                        filteredOutlets = new ArrayList<>();
                        for (Outlet outlet : originalOutlets) {
                            if (outlet.getName().toLowerCase().contains(queryText.toLowerCase())) {
                                filteredOutlets.add(outlet);
                            }
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.count = filteredOutlets.size();
                    filterResults.values = filteredOutlets;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    //noinspection unchecked
                    visibleOutlets = (ArrayList<Outlet>) filterResults.values;
                    // The cast holds because performFiltering always stores an ArrayList;
                    // notifyDataSetChanged redraws all rows since the filtered list may differ at
                    // any position.
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * An inner, non-static class so onClick can reach the dialog's listener and call dismiss(); it
     * listens on the whole row view, not just the text.
     */
    class FilterableOutletSelectionVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.vOutletName)
        TextView vOutletName;

        private Outlet outlet;

        FilterableOutletSelectionVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Stores the outlet because holders are recycled: onClick must report the outlet last
         * bound to this row, not the one it was created for.
         */
        void bind(Outlet outlet) {
            this.outlet = outlet;
            vOutletName.setText(outlet.getName());
        }

        /**
         * Without a listener (a dialog restored after recreation has none), a tap only dismisses
         * the dialog, so the picker can be opened again.
         */
        @Override
        public void onClick(View v) {
            if (outletSelectionListener != null) {
                outletSelectionListener.onOutletSelected(outlet);
            }
            dismiss();
        }
    }
}
