package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import c.a.a.p;
import c.a.a.u;
import app.core.network.ErrorMessages;
import app.core.module.receiving.R;
import app.core.util.DialogHelper;

/**
 * When the receiving fetch fails, shows an error dialog. Retry fetches the same id again and Close
 * finishes the report activity.
 */
class ReceivingLoadErrorListener implements p.a_2 {

    final ReceivingReportActivity activity;
    final long receivingId;

    ReceivingLoadErrorListener(ReceivingReportActivity activity, long receivingId) {
        this.activity = activity;
        this.receivingId = receivingId;
    }

    @Override
    public void a(u error) {
        DialogHelper.createErrorDialog(activity,
                null,
                ErrorMessages.fromError(activity, error),
                false,
                activity.getString(R.string.com_obtevia_xilnex_module_receiving_retry),
                new LoadRetryClickListener(this),

                activity.getString(R.string.com_obtevia_xilnex_module_receiving_close),
                new LoadCloseClickListener(this)).v();
    }
}
