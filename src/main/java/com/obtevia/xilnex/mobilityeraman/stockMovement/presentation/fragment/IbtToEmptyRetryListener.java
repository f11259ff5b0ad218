/*
 * Retries the listing from the empty-result state by asking the fragment to search again with the
 * dates the loaded listener kept.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

class IbtToEmptyRetryListener implements View.OnClickListener {

    final ListLoadedListener listener;

    IbtToEmptyRetryListener(ListLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.fragment.fetchHistory(listener.startDate, listener.endDate);
    }
}
