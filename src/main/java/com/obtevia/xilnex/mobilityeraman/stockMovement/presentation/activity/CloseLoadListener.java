/*
 * Close button of the load-failure dialog: it dismisses the dialog, then finishes the write-off
 * screen held by the shared LoadErrorHandler.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.content.DialogInterface;

class CloseLoadListener implements DialogInterface.OnClickListener {
  final LoadErrorHandler errorHandler;

  CloseLoadListener(LoadErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    errorHandler.activity.finish();
  }
}
