/*
 * Handles the retry button of the purchase-order error dialog. It hides the progress bar and calls
 * loadPurchaseOrders again with the same id list, which binds against the receiving the activity
 * already stored.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.DialogInterface;
import android.view.View;

class PurchaseOrdersRetryClickListener implements DialogInterface.OnClickListener {


    final PurchaseOrdersErrorListener listener;

    PurchaseOrdersRetryClickListener(PurchaseOrdersErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.progressBar.setVisibility(View.GONE);
        listener.activity.loadPurchaseOrders(listener.purchaseOrderIds);
    }
}
