/*
 * Retry button for the PO-number search error dialog; it repeats the search with the number the
 * error callback stored, which is the text as it was then, not the field's current text.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.DialogInterface;

class PurchaseOrderSearchRetryListener implements DialogInterface.OnClickListener {

    final PurchaseOrderSearchErrorCallback callback;

    PurchaseOrderSearchRetryListener(PurchaseOrderSearchErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.searchPurchaseOrderByRefNo(callback.referenceNo);
    }
}
