/*
 * Handles a failed history search: it hides the spinner and the list, shows the error text in the
 * retry view, and sets the view to repeat the same search when tapped.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;

import java.util.Date;

class ErrorResponseListener implements Response.ErrorListener {
    final IbtFromHistoryListingFragment fragment;
    final Date startDate;
    final Date endDate;

    ErrorResponseListener(IbtFromHistoryListingFragment fragment, Date startDate, Date endDate) {
        this.fragment = fragment;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.vLoadingIcon.hide();
        fragment.vRecyclerView.setVisibility(View.INVISIBLE);
        fragment.vErrorRetryView.setErrorDescription(ErrorMessageHelper.getErrorMessage(error));
        // The retry listener reads this listener's fragment and dates, so every retry asks for
        // exactly the range that failed.
        fragment.vErrorRetryView.setOnClickListener(new ErrorRetryListener(this));
        fragment.vErrorRetryView.setVisibility(View.VISIBLE);
    }
}
