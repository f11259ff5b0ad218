/*
 * Handles a successful stock-return search for one date range, hiding the spinner first. An empty
 * result hides the list and shows a no-result message in the retry view, whose click reruns the
 * same range. A non-empty result is converted by StockMovementMapper and replaces the adapter's
 * items before the list is shown and the retry view removed.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

import com.android.volley.Response;
import app.inventory.model.MovementHeader;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementMapper;

import java.util.Date;
import java.util.List;

class SuccessListener implements Response.Listener<List<MovementHeader>> {
    final StockReturnHistoryListingFragment historyFragment;
    final Date startDate;
    final Date endDate;

    SuccessListener(StockReturnHistoryListingFragment historyFragment, Date startDate, Date endDate) {
        this.historyFragment = historyFragment;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void onResponse(List<MovementHeader> response) {
        historyFragment.vLoadingIcon.hide();

        // An empty list reuses the error view, so a tap there searches again rather than leaving
        // the user stuck on the message.
        if(response.size() ==0 ) {
            historyFragment.vRecyclerView.setVisibility(View.INVISIBLE);

            historyFragment.vErrorRetryView.setErrorDescription(historyFragment.getString(R.string.search_noResult));
            historyFragment.vErrorRetryView.setOnClickListener(new SuccessRetryListener(this));

            historyFragment.vErrorRetryView.setVisibility(View.VISIBLE);
        }
        else {
            historyFragment.adapter.updateItems(new StockMovementMapper().toRealmList(response));
            historyFragment.vRecyclerView.setVisibility(View.VISIBLE);
            historyFragment.vErrorRetryView.setVisibility(View.GONE);
        }
    }
}
