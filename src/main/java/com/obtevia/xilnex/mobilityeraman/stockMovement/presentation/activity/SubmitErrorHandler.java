/*
 * Reacts to a failed write-off submit. It hides the progress dialog, then shows either a conflict
 * dialog with only Retry, or the server's error message with Retry and Dismiss. Both Retry paths
 * call submitSegment with the uid and movement kept here.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import core.common.net.ErrorMessageHelper;
import common.lib.util.DialogHelper;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;

class SubmitErrorHandler implements Response.ErrorListener {
  /**
   * Request uid of the failed attempt, reused on retry rather than regenerated.
   */
  final String uid;
  final StockMovement segment;
  final WriteOffActivity activity;

  SubmitErrorHandler(WriteOffActivity activity, String uid, StockMovement segment) {
    this.activity = activity;
    this.uid = uid;
    this.segment = segment;
  }

  @Override public void onErrorResponse(VolleyError error) {
    activity.hideProgress();
    // Timeouts and HTTP 409 responses both get the conflict message.
    boolean conflict =
        error instanceof TimeoutError || (error.networkResponse != null
            && error.networkResponse.statusCode == 409);
    if (conflict) {
      DialogHelper.alert(activity, null,
          activity.getString(R.string.volley_error_409_default), false,
          activity.getString(R.string.general_retry), new SubmitRetryFallbackListener(this)).show();
    } else {
      // The Dismiss button has no listener, so it only closes the dialog and the write-off screen
      // stays open.
      DialogHelper.confirm(activity, null,
          ErrorMessageHelper.getErrorMessage(error), false,
          activity.getString(R.string.general_retry), new WriteOffSubmitRetryListener(this),
          activity.getString(R.string.general_dismiss), null).show();
    }
  }
}
