package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.DialogInterface;

class SubmitRetryFallbackListener implements DialogInterface.OnClickListener {
  final SubmitErrorHandler errorHandler;

  SubmitRetryFallbackListener(SubmitErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }

  /**
   * Reached from the conflict dialog; it resubmits exactly as WriteOffSubmitRetryListener does, with the
   * uid unchanged.
   */
  @Override public void onClick(DialogInterface dialog, int which) {
    errorHandler.activity.submitSegment(errorHandler.uid, errorHandler.segment);
  }
}
