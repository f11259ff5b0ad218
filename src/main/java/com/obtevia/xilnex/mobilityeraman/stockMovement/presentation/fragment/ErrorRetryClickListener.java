/*
 * When the error view is tapped after a failed history search, reruns loadHistory with the
 * fragment and date range held by its WriteOffListErrorListener.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

class ErrorRetryClickListener implements View.OnClickListener {
    final WriteOffListErrorListener errorListener;

    ErrorRetryClickListener(WriteOffListErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void onClick(View v) {
        errorListener.historyFragment.loadHistory(errorListener.fromDate, errorListener.toDate);
    }
}
