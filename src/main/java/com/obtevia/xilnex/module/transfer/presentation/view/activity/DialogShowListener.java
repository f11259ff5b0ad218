/*
 * Wires the note-search dialog's Search button once the dialog is shown, because an AlertDialog's
 * buttons exist only after showing; SearchConfirmListener then replaces the default handler, so
 * pressing Search no longer closes the dialog automatically.
 */
package com.obtevia.xilnex.module.transfer.presentation.view.activity;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class DialogShowListener implements DialogInterface.OnShowListener {

    final TransferNoteActivity activity;
    final EditText searchField;

    DialogShowListener(TransferNoteActivity activity, EditText searchField) {
        this.activity = activity;
        this.searchField = searchField;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button b = activity.searchDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new SearchConfirmListener(this));
    }
}
