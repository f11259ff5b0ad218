/*
 * Handles Volley errors from fetching a receiving by id. It keeps the activity and that id so its
 * dialog can offer a retry of the same fetch or close the screen.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.module.common.ui.ErrorMessages;
import com.obtevia.xilnex.mobilityeraman.R;
import common.lib.util.DialogHelper;

class ReceivingLoadErrorListener implements Response.ErrorListener {

    final ReceivingReportActivity activity;
    final long receivingId;

    ReceivingLoadErrorListener(ReceivingReportActivity activity, long receivingId) {
        this.activity = activity;
        this.receivingId = receivingId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shows a dialog with the error's message, a retry button that reloads this receiving id
        // and a close button that finishes the activity. Both button listeners get this object to
        // reach those fields.
        DialogHelper.confirm(activity,
                null,
                ErrorMessages.getMessage(activity, error),
                false,
                activity.getString(R.string.com_obtevia_xilnex_module_receiving_retry),
                new LoadRetryClickListener(this),

                activity.getString(R.string.com_obtevia_xilnex_module_receiving_close),
                new LoadCloseClickListener(this)).show();
    }
}
