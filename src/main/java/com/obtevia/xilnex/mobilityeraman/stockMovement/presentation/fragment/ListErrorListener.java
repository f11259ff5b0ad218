/*
 * Handles a failed movement search for IbtToHistoryListingFragment. It hides the loading icon and
 * the list, shows the error message in the retry view, and makes a tap on that view repeat the
 * search with the dates this listener holds.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;

import java.util.Date;

class ListErrorListener implements Response.ErrorListener {

    final IbtToHistoryListingFragment fragment;
    final Date startDate;
    final Date endDate;

    ListErrorListener(
            IbtToHistoryListingFragment fragment,
            Date startDate,
            Date endDate) {
        this.fragment = fragment;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.vLoadingIcon.hide();
        fragment.vRecyclerView.setVisibility(View.INVISIBLE);

        fragment.vErrorRetryView.setErrorDescription(ErrorMessageHelper.getErrorMessage(error));
        // Passing itself gives the retry listener these exact dates.
        fragment.vErrorRetryView.setOnClickListener(new IbtToErrorRetryListener(this));
        fragment.vErrorRetryView.setVisibility(View.VISIBLE);
    }
}
