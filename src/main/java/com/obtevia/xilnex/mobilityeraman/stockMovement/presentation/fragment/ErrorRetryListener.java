/*
 * When the error view is tapped, calls fetchHistory again with the start and end dates kept by the
 * failed request's ErrorResponseListener.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

class ErrorRetryListener implements View.OnClickListener {
    final ErrorResponseListener listener;

    ErrorRetryListener(ErrorResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.fragment.fetchHistory(listener.startDate, listener.endDate);
    }
}
