/*
 * Handles the retry button of the receiving load-error dialog. It hides the progress bar, then
 * calls loadReceiving again with the receiving id kept by the error listener, and loadReceiving
 * shows the bar again while it fetches.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.DialogInterface;
import android.view.View;

class LoadRetryClickListener implements DialogInterface.OnClickListener {


    final ReceivingLoadErrorListener listener;

    LoadRetryClickListener(ReceivingLoadErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.progressBar.setVisibility(View.GONE);
        listener.activity.loadReceiving(listener.receivingId);
    }
}
