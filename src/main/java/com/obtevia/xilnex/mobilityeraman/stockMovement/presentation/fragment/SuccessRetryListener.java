/*
 * Retry click for an empty result: reruns the fragment's search with the dates stored in the
 * success listener that created it.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

class SuccessRetryListener implements View.OnClickListener {
    final SuccessListener listener;

    SuccessRetryListener(SuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.historyFragment.loadHistory(listener.startDate, listener.endDate);
    }
}
