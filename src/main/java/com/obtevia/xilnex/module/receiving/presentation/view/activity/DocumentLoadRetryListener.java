/*
 * Retry button for the document-load error dialog: it calls addPurchaseOrders again with the error
 * callback's stored ID list and document list, continuing the chain at the order that failed.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.DialogInterface;

class DocumentLoadRetryListener implements DialogInterface.OnClickListener {

    final DocumentLoadErrorCallback callback;

    DocumentLoadRetryListener(DocumentLoadErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.addPurchaseOrders(callback.purchaseOrderIds, callback.documents);
    }
}
