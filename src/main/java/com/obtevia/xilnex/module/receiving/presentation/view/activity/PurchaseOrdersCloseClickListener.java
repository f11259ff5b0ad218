/*
 * Handles the close button of the purchase-order load-error dialog by finishing the report
 * activity, reached through the error listener, so the receiving is never bound.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.DialogInterface;

class PurchaseOrdersCloseClickListener implements DialogInterface.OnClickListener {


    final PurchaseOrdersErrorListener listener;

    PurchaseOrdersCloseClickListener(PurchaseOrdersErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.finish();
    }
}
