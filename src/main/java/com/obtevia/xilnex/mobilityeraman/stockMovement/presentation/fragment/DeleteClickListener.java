package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;
import android.view.View;

import common.lib.util.DialogHelper;

import com.obtevia.xilnex.mobilityeraman.R;

/**
 * The Delete button only asks first. Only the confirm action in DeleteConfirmListener removes the
 * batch, and the edit dialog stays open until then.
 */
class DeleteClickListener implements View.OnClickListener {
    final EditDialogShowListener listener;
    final DialogInterface dialog;

    DeleteClickListener(EditDialogShowListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.alert(
                listener.fragment.requireContext(),
                null,
                String.format("Delete %s", listener.item.getDescription()),
                true,
                listener.fragment.getString(R.string.general_delete),
                new DeleteConfirmListener(this)
        ).show();
    }
}
