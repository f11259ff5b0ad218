/*
 * Retry click for a failed search: reloads the fragment's history with the start and end dates
 * held by the error listener that created it.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

class StockReturnErrorRetryListener implements View.OnClickListener {
    final ErrorListener listener;

    StockReturnErrorRetryListener(ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.historyFragment.loadHistory(listener.startDate, listener.endDate);
    }
}
