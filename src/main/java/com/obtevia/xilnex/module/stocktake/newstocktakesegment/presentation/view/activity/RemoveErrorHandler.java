package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import c.a.a.p;
import c.a.a.t;
import c.a.a.u;
import core.common.feature.module.stocktake.StringResources;
import core.common.net.ErrorMessageHelper;

import java.net.HttpURLConnection;

/**
 * Error handler whose retry calls completeStockTake again. Progress is dismissed before any dialog
 * appears.
 */
class RemoveErrorHandler implements p.a {

    final StockTakeActivity activity;
    final String uid;

    RemoveErrorHandler(StockTakeActivity activity, String uid) {
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public void a(u error) {
        activity.dismissProgress();

        String errMessage = ErrorMessageHelper.getErrorMessage(error);

        RemoveRetryAction action = new RemoveRetryAction(this);

        // Type t or a 409 status shows the conflict text with the uid. Anything else shows the
        // helper message with no uid.
        if (error instanceof t || (error.b != null && error.b.a == HttpURLConnection.HTTP_CONFLICT)) {
            String errMsg = activity.getString(StringResources.volley_error_409_default);

            activity.showErrorDialog(uid, errMsg, action);
        } else {
            activity.showErrorDialog(null, errMessage, action);
        }
    }
}
