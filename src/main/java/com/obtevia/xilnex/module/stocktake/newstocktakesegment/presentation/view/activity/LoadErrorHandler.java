package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import android.content.Context;

import c.a.a.p;
import c.a.a.t;
import c.a.a.u;
import app.inventory.model.ProductModel;
import core.common.feature.app.AppContext;
import core.common.feature.module.stocktake.StringResources;
import core.common.net.ErrorMessageHelper;

import java.net.HttpURLConnection;

/**
 * Builds one message and shows one dialog. The dialog never carries a uid, even for a conflict.
 */
class LoadErrorHandler implements p.a {

    final StockTakeActivity activity;
    final ProductModel product;

    LoadErrorHandler(StockTakeActivity activity, ProductModel product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void a(u error) {
        String errMessage;
        // Type t or a 409 status selects the fixed conflict text. A null error.b falls through to
        // the helper message.
        if (error instanceof t || (error.b != null && error.b.a == HttpURLConnection.HTTP_CONFLICT)) {
            Context context = AppContext.getContext();

            errMessage = context.getString(StringResources.volley_error_409_default);
        } else {
            errMessage = ErrorMessageHelper.getErrorMessage(error);
        }

        activity.showErrorDialog(null, errMessage, new LoadRetryAction(this));
    }
}
