/*
 * Handles the continue choice on the buffer-date warning. It saves the batch with the date parsed
 * earlier and the quantity shown now, then closes the edit dialog held by the confirm listener.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;

import java.util.Date;

class ContinueClickListener implements DialogInterface.OnClickListener {

    final Date selectedDate;

    final ConfirmClickListener parent;


    ContinueClickListener(final ConfirmClickListener confirmListener, final Date finalParsedDate) {
        this.parent = confirmListener;
        this.selectedDate = finalParsedDate;
    }

    @Override public void onClick(final DialogInterface dialogInterfac, final int i) {
        parent.parent.fragment.saveItemQuantity(parent.parent.batch, selectedDate, parent.parent.quantityView.getCurrentValue(), parent.parent.isNew);

        parent.dialog.dismiss();
    }
}
