/*
 * Handles taps on the search dialog's positive button: it clears focus from the shared number
 * field and, when the typed text is not blank, asks the activity to load the transfer note with
 * that id.
 */
package com.obtevia.xilnex.module.transfer.presentation.view.activity;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {
    final SearchDialogShowListener listener;

    SearchButtonClickListener(SearchDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        this.listener.input.clearFocus();

        if (this.listener.input.getText().toString().trim().length() != 0) {
            listener.activity.loadTransferNote(
                    Long.parseLong(this.listener.input.getText().toString()));
        }

    }
}
