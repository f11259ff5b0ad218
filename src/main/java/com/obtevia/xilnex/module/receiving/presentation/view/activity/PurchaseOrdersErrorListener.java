package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import c.a.a.p;
import c.a.a.u;
import app.core.network.ErrorMessages;
import app.core.module.receiving.R;
import app.core.util.DialogHelper;

import java.util.List;

/**
 * When the purchase-order fetch fails, offers Retry with the same id list or Close. The receiving
 * field is already set, so a retry can still bind.
 */
class PurchaseOrdersErrorListener implements p.a_2 {

    final ReceivingReportActivity activity;
    final List<Long> purchaseOrderIds;

    PurchaseOrdersErrorListener(ReceivingReportActivity activity, List<Long> purchaseOrderIds) {
        this.activity = activity;
        this.purchaseOrderIds = purchaseOrderIds;
    }

    @Override
    public void a(u error) {
        DialogHelper.createErrorDialog(activity,
                null,
                ErrorMessages.fromError(activity, error),
                false,
                activity.getString(R.string.com_obtevia_xilnex_module_receiving_retry),
                new PurchaseOrdersRetryClickListener(this),

                activity.getString(R.string.com_obtevia_xilnex_module_receiving_close),
                new PurchaseOrdersCloseClickListener(this)).v();
    }
}
