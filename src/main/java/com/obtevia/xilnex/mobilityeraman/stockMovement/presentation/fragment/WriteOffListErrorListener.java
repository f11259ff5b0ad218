/*
 * Handles a failed history search for WriteOffHistoryListingFragment: hides the loader and list,
 * shows ErrorMessageHelper's text for the Volley error, and attaches a retry for the same range.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;

import java.util.Date;

class WriteOffListErrorListener implements Response.ErrorListener {
    final WriteOffHistoryListingFragment historyFragment;
    final Date fromDate;
    final Date toDate;

    WriteOffListErrorListener(WriteOffHistoryListingFragment historyFragment, Date fromDate, Date toDate) {
        this.historyFragment = historyFragment;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        historyFragment.vLoadingIcon.hide();
        // INVISIBLE, unlike GONE, keeps the list's space in the layout while the error view is
        // shown.
        historyFragment.vRecyclerView.setVisibility(View.INVISIBLE);

        historyFragment.vErrorRetryView.setErrorDescription(ErrorMessageHelper.getErrorMessage(error));
        historyFragment.vErrorRetryView.setOnClickListener(new ErrorRetryClickListener(this));
        historyFragment.vErrorRetryView.setVisibility(View.VISIBLE);

    }
}
