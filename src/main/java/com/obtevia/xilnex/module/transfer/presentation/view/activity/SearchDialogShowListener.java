/*
 * Wires the search dialog's positive button when the dialog is shown, because the button only
 * exists then. Setting the listener directly on the button replaces the builder's handler, so
 * tapping Search does not close the dialog by itself.
 */
package com.obtevia.xilnex.module.transfer.presentation.view.activity;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class SearchDialogShowListener implements DialogInterface.OnShowListener {
    final TransferRequestActivity activity;
    final EditText input;

    SearchDialogShowListener(TransferRequestActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button b = activity.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new SearchButtonClickListener(this));
    }
}
