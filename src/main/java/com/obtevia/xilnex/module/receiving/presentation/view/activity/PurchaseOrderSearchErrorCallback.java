/*
 * Handles a failed search by vendor PO number. It closes the progress dialog, plays error feedback
 * and shows the ErrorMessages text with Retry, which repeats searchPurchaseOrderByRefNo with the
 * same number, and Dismiss. Unlike the two load callbacks, it leaves the selection and focus of
 * the input fields as they are.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import androidx.appcompat.app.AlertDialog;

import app.core.module.common.ui.ErrorMessages;
import com.obtevia.xilnex.mobilityeraman.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class PurchaseOrderSearchErrorCallback implements Response.ErrorListener {

    final ReceivingSessionCreateByDocumentActivity activity;
    final String referenceNo;

    PurchaseOrderSearchErrorCallback(ReceivingSessionCreateByDocumentActivity activity, final String referenceNo) {
        this.activity = activity;
        this.referenceNo = referenceNo;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideProgress();

        activity.feedback.error();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(ErrorMessages.getMessage(activity, error));
        builder.setPositiveButton(R.string.general_retry, new PurchaseOrderSearchRetryListener(this));
        builder.setNegativeButton(R.string.general_dismiss, null);
        builder.setCancelable(true);
        builder.show();
    }
}
