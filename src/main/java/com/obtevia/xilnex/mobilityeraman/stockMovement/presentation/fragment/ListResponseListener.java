/*
 * Handles a successful history search for IbtFromHistoryListingFragment. It hides the spinner,
 * then either shows the no-result message in the retry view, or maps the headers with
 * StockMovementMapper into the adapter and shows the list. It keeps the request's dates so
 * EmptyRetryListener can run the same search again.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

import com.android.volley.Response;
import app.inventory.model.MovementHeader;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementMapper;

import java.util.Date;
import java.util.List;

class ListResponseListener implements Response.Listener<List<MovementHeader>> {
    final IbtFromHistoryListingFragment fragment;
    final Date startDate;
    final Date endDate;

    ListResponseListener(IbtFromHistoryListingFragment fragment, Date startDate, Date endDate) {
        this.fragment = fragment;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void onResponse(List<MovementHeader> response) {
        fragment.vLoadingIcon.hide();
        // An empty result makes the list INVISIBLE, so it keeps its layout space, and the
        // adapter's previous items are left in place.
        if (response.size() == 0) {
            fragment.vRecyclerView.setVisibility(View.INVISIBLE);
            fragment.vErrorRetryView.setErrorDescription(fragment.getString(R.string.search_noResult));
            fragment.vErrorRetryView.setOnClickListener(new EmptyRetryListener(this));
            fragment.vErrorRetryView.setVisibility(View.VISIBLE);
        } else {
            StockMovementMapper mapper = new StockMovementMapper();
            fragment.adapter.updateItems(mapper.toRealmList(response));
            fragment.vRecyclerView.setVisibility(View.VISIBLE);
            fragment.vErrorRetryView.setVisibility(View.GONE);
        }
    }
}
