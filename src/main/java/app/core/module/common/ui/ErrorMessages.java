/*
 * Picks a user-facing message for a failed request, checking the most specific error kinds first.
 */
package app.core.module.common.ui;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.obtevia.xilnex.mobilityeraman.R;

import app.core.api.ApiException;

/**
 * Turns a failed request into the text shown to the user.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String getMessage(Context context, Throwable error) {
        // The server's message is used only when it is present. An ApiException without one falls
        // through every check to the general server error.
        if (error instanceof ApiException && !TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        }
        if (error instanceof TimeoutError) {
            return context.getString(R.string.volley_error_timeout);
        }
        // NoConnectionError is a NetworkError too.
        if (error instanceof NetworkError) {
            return context.getString(R.string.volley_error_network);
        }
        // Any other Volley error that has an HTTP response shows its status code, for example 500,
        // in the status string.
        if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null) {
            return context.getString(R.string.volley_error_status, ((VolleyError) error).networkResponse.statusCode);
        }
        return context.getString(R.string.general_serverError);
    }
}
