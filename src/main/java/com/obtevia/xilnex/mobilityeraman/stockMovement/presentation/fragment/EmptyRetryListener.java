/*
 * Runs the history search again, with the dates held by the wrapped ListResponseListener, when the
 * no-result view is tapped.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

class EmptyRetryListener implements View.OnClickListener {
    final ListResponseListener listener;

    EmptyRetryListener(ListResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.fragment.fetchHistory(listener.startDate, listener.endDate);
    }

}
