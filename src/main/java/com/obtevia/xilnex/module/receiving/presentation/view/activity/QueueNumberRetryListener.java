/*
 * Retry button for the queue number error dialog; it fetches the same queue number again, which
 * reruns the queue checks and the purchase order chain.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.DialogInterface;

class QueueNumberRetryListener implements DialogInterface.OnClickListener {

    final QueueNumberErrorCallback callback;

    QueueNumberRetryListener(QueueNumberErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.loadQueueNumber(callback.queueNumber);
    }
}
