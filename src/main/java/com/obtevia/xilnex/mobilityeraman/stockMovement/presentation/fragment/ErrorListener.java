/*
 * Handles a failed stock-return search for one date range. It hides the spinner and the list, and
 * shows the text from ErrorMessageHelper in the retry view. It also wires a retry click that
 * reloads the same range through the fragment.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;

import java.util.Date;

class ErrorListener implements Response.ErrorListener {
    final StockReturnHistoryListingFragment historyFragment;
    /**
     * The start and end dates are kept so that the retry listener can repeat exactly the range
     * that failed.
     */
    final Date startDate;
    final Date endDate;

    ErrorListener(StockReturnHistoryListingFragment historyFragment, Date startDate, Date endDate) {
        this.historyFragment = historyFragment;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        historyFragment.vLoadingIcon.hide();

        historyFragment.vRecyclerView.setVisibility(View.INVISIBLE);
        historyFragment.vErrorRetryView.setErrorDescription(ErrorMessageHelper.getErrorMessage(error));
        historyFragment.vErrorRetryView.setOnClickListener(new StockReturnErrorRetryListener(this));
        historyFragment.vErrorRetryView.setVisibility(View.VISIBLE);
    }
}
