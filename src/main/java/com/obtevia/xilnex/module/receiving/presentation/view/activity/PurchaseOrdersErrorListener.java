/*
 * Handles Volley errors from fetching the purchase orders a receiving refers to. It keeps the
 * activity and the exact id list that was requested. Its retry button repeats that same fetch
 * through these fields, and its close button ends the screen.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.module.common.ui.ErrorMessages;
import com.obtevia.xilnex.mobilityeraman.R;
import common.lib.util.DialogHelper;

import java.util.List;

class PurchaseOrdersErrorListener implements Response.ErrorListener {

    final ReceivingReportActivity activity;
    final List<Long> purchaseOrderIds;

    PurchaseOrdersErrorListener(ReceivingReportActivity activity, List<Long> purchaseOrderIds) {
        this.activity = activity;
        this.purchaseOrderIds = purchaseOrderIds;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Builds a dialog from the error's message with retry and close buttons, and shows it at
        // once. Each button listener receives this object so it can reach the activity and the id
        // list.
        DialogHelper.confirm(activity,
                null,
                ErrorMessages.getMessage(activity, error),
                false,
                activity.getString(R.string.com_obtevia_xilnex_module_receiving_retry),
                new PurchaseOrdersRetryClickListener(this),

                activity.getString(R.string.com_obtevia_xilnex_module_receiving_close),
                new PurchaseOrdersCloseClickListener(this)).show();
    }
}
