/*
 * When the no-result view is tapped, reruns the history search with the fragment and date range
 * that the wrapped ListLoadListener was built with.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;

class ListRetryClickListener implements View.OnClickListener {
    final ListLoadListener listLoadListener;

    ListRetryClickListener(ListLoadListener listLoadListener) {
        this.listLoadListener = listLoadListener;
    }

    @Override
    public void onClick(View v) {
        listLoadListener.historyFragment.loadHistory(listLoadListener.fromDate, listLoadListener.toDate);
    }
}
