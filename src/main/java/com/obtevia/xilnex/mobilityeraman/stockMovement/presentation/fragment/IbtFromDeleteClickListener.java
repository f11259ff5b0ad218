/*
 * A tap shows an alert naming the batch held by the parent DialogShowListener. Its delete button
 * gets an IbtFromDeleteConfirmListener built around this listener, which then reaches the batch,
 * the fragment and the edit dialog through it.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;
import android.view.View;

import common.lib.util.DialogHelper;

import com.obtevia.xilnex.mobilityeraman.R;

/**
 * Asks for confirmation first, and the edit dialog stays open until the deletion is confirmed.
 */
class IbtFromDeleteClickListener implements View.OnClickListener {

    /**
     * The edit dialog; the confirm listener dismisses it after the batch is deleted.
     */
    final DialogInterface dialog;

    /**
     * Supplies the fragment, used for the context and strings, and the batch to be deleted.
     */
    final DialogShowListener parent;

    IbtFromDeleteClickListener( DialogShowListener showListener,  DialogInterface dialog) {
        this.parent = showListener;
        this.dialog = dialog;
    }

    @Override public void onClick(final View v) {

        DialogHelper.alert(parent.fragment.requireContext(),
                null,
                String.format("Delete %s", parent.batch.getDescription()),
                true,
                parent.fragment.getString(R.string.general_delete),
                new IbtFromDeleteConfirmListener( this)).show();
    }
}
