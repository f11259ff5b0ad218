/*
 * Handles a successful history search for WriteOffHistoryListingFragment, keeping the fragment and
 * the exact date range that was searched so that a retry can repeat it.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

import com.android.volley.Response;
import app.inventory.model.MovementHeader;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementMapper;

import java.util.Date;
import java.util.List;

class ListLoadListener implements Response.Listener<List<MovementHeader>> {
    final WriteOffHistoryListingFragment historyFragment;
    final Date fromDate;
    final Date toDate;

    ListLoadListener(WriteOffHistoryListingFragment historyFragment, Date fromDate, Date toDate) {
        this.historyFragment = historyFragment;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public void onResponse(List<MovementHeader> response) {
        historyFragment.vLoadingIcon.hide();

        // An empty result hides the list but leaves the adapter's items as they are, so rows from
        // an earlier search stay in it unseen. The no-result message takes the list's place, and a
        // tap reruns this same range through ListRetryClickListener.
        if (response.size() == 0) {
            historyFragment.vRecyclerView.setVisibility(View.INVISIBLE);

            historyFragment.vErrorRetryView.setErrorDescription(historyFragment.getString(R.string.search_noResult));
            historyFragment.vErrorRetryView.setOnClickListener(new ListRetryClickListener(this));
            historyFragment.vErrorRetryView.setVisibility(View.VISIBLE);

            return;
        }

        // StockMovementMapper turns the server headers into the StockMovement items the adapter
        // shows. The error view is set to GONE so a message left by an earlier failed or empty
        // search disappears.
        StockMovementMapper mapper = new StockMovementMapper();
        historyFragment.adapter.setItems(mapper
                .toRealmList(response));
        historyFragment.vRecyclerView.setVisibility(View.VISIBLE);
        historyFragment.vErrorRetryView.setVisibility(View.GONE);
    }
}
