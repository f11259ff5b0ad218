/*
 * Closes the receiving report screen when the close button of the receiving load-error dialog is
 * pressed. It reaches the activity through the error listener that built that dialog.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.DialogInterface;

class LoadCloseClickListener implements DialogInterface.OnClickListener {


    final ReceivingLoadErrorListener listener;

    LoadCloseClickListener(ReceivingLoadErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.finish();
    }
}
