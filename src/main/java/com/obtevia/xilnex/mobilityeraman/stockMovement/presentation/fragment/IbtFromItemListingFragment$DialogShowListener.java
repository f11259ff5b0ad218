/*
 * Wires the edit dialog's buttons once it is shown. It holds the batch, the new-or-existing flag,
 * the date and quantity views and the fragment, so the click listeners can read them through
 * parent. The buttons exist only after show. A listener set directly on a button replaces
 * AlertDialog's own handler, which would dismiss the dialog on every click, and this is what lets
 * validation errors keep the dialog open.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch;

class DialogShowListener implements DialogInterface.OnShowListener {

    final StockBatch batch;

    final boolean isNew;

    final TextInputEditText dateInput;

    final TextInputLayout dateLayout;

    final TextView dateInfoTitle;

    final QuantitySelectorView quantityView;

    final IbtFromItemListingFragment fragment;


    DialogShowListener(IbtFromItemListingFragment fragment, StockBatch item, TextInputEditText date, TextInputLayout layout, TextView dateInfoTitle, QuantitySelectorView quantitySelectorView, boolean isNew) {
        this.fragment = fragment;
        this.batch = item;
        this.dateInput = date;
        this.dateLayout = layout;
        this.dateInfoTitle = dateInfoTitle;
        this.quantityView = quantitySelectorView;
        this.isNew = isNew;
    }

    @Override public void onShow(DialogInterface dialog) {
        final AlertDialog alertDialog = (AlertDialog) dialog;
        Button button1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button1.setOnClickListener(new ConfirmClickListener(this, dialog));
        // Only existing batches get a neutral delete button, so it is looked up only for them.
        if (!this.isNew) {
            Button button2 = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            button2.setOnClickListener(new IbtFromDeleteClickListener( this, dialog));
        }
    }
}
