package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;

import java.util.Date;

/**
 * The Continue action of the buffer warning. It saves with the date SaveClickListener already
 * checked, then closes the edit dialog.
 */
class BufferDateConfirmListener implements DialogInterface.OnClickListener {
    final SaveClickListener saveListener;
    final Date date;

    BufferDateConfirmListener(SaveClickListener saveListener, Date date) {
        this.saveListener = saveListener;
        this.date = date;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        saveListener.listener.fragment.saveItemQuantity(
                saveListener.listener.item,
                date,
                saveListener.listener.quantitySelector.getCurrentValue(),
                saveListener.listener.isNew);

        saveListener.dialog.dismiss();
    }
}
