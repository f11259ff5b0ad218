package com.obtevia.xilnex.module.transfer.presentation.view.activity;

import android.view.View;

/**
 * Loads the typed note id and ignores blank input. The dialog stays open until
 * refreshMenu closes it.
 */
class SearchConfirmListener implements View.OnClickListener {

    final DialogShowListener dialogListener;

    SearchConfirmListener(DialogShowListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        dialogListener.searchField.clearFocus();
        if (dialogListener.searchField.getText().toString().trim().length() != 0) {
            dialogListener.activity.loadNote(Long.parseLong(dialogListener.searchField.getText().toString()));
        }
    }
}
