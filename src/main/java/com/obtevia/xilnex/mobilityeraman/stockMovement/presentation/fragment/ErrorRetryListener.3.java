package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

/**
 * Retry after a failed request: reloads the range stored in the listener.
 */
class ErrorRetryListener implements View.OnClickListener {
    final ErrorListener listener;

    ErrorRetryListener(ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.historyFragment.loadHistory(listener.startDate, listener.endDate);
    }
}
