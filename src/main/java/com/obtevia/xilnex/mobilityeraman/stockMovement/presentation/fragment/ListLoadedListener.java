/*
 * Handles a successful movement search for IbtToHistoryListingFragment, keeping the queried dates
 * so that an empty result can be retried with the same range. A non-empty result is mapped to
 * stock movements and shown in the list, and the retry view is hidden.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

import com.android.volley.Response;

import app.inventory.model.MovementHeader;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementMapper;

import java.util.Date;
import java.util.List;

class ListLoadedListener implements Response.Listener<List<MovementHeader>> {

    final IbtToHistoryListingFragment fragment;
    final Date startDate;
    final Date endDate;

    ListLoadedListener(
            IbtToHistoryListingFragment fragment,
            Date startDate,
            Date endDate
    ) {
        this.fragment = fragment;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void onResponse(List<MovementHeader> response) {
        fragment.vLoadingIcon.hide();

        // An empty result hides the list, shows the no-result message in the retry view, and
        // returns before the adapter is touched, so the previous items stay behind the hidden
        // list.
        if (response.size() == 0) {

            fragment.vRecyclerView.setVisibility(View.INVISIBLE);
            fragment.vErrorRetryView.setErrorDescription(fragment.getString(R.string.search_noResult));
            fragment.vErrorRetryView.setOnClickListener(new IbtToEmptyRetryListener(this));
            fragment.vErrorRetryView.setVisibility(View.VISIBLE);
            return;
        }

        // We got a result
        fragment.adapter.updateItems(new StockMovementMapper().toRealmList(response));

        fragment.vRecyclerView.setVisibility(View.VISIBLE);
        fragment.vErrorRetryView.setVisibility(View.GONE);
    }
}
