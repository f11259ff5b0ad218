/*
 * Retries a failed listing by asking the fragment to search again with the exact dates the error
 * listener kept.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

class IbtToErrorRetryListener implements View.OnClickListener {

    final ListErrorListener listener;

    IbtToErrorRetryListener(ListErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.fragment.fetchHistory(listener.startDate, listener.endDate);
    }
}
