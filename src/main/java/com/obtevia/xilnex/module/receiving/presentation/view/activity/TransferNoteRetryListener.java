/*
 * Retry button for the transfer note error dialog; it calls loadTransferNote with the ID the error
 * callback stored, repeating the fetch and all of its checks.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.DialogInterface;

class TransferNoteRetryListener implements DialogInterface.OnClickListener {

    final TransferNoteErrorCallback callback;

    TransferNoteRetryListener(TransferNoteErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.loadTransferNote(callback.transferNoteId);
    }
}
