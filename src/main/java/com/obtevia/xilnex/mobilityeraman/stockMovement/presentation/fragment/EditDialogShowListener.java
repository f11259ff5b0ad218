package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch;

/**
 * Keeps the batch and dialog views for the button handlers. It runs on show because the dialog's
 * buttons exist only then. Replacing their click listeners stops the automatic dismiss, so
 * SaveClickListener can keep the dialog open on errors.
 */
class EditDialogShowListener implements DialogInterface.OnShowListener {
    final ReceivingItemListingFragment fragment;
    final StockBatch item;
    final TextInputEditText dateInput;
    final TextInputLayout dateLayout;
    final TextView infoTitle;
    final QuantitySelectorView quantitySelector;
    final boolean isNew;

    EditDialogShowListener(ReceivingItemListingFragment fragment,
                           StockBatch item,
                           TextInputEditText dateInput,
                           TextInputLayout dateLayout,
                           TextView infoTitle,
                           QuantitySelectorView quantitySelector,
                           boolean isNew) {
        this.fragment = fragment;
        this.item = item;
        this.dateInput = dateInput;
        this.dateLayout = dateLayout;
        this.infoTitle = infoTitle;
        this.quantitySelector = quantitySelector;
        this.isNew = isNew;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        final AlertDialog d = (AlertDialog) dialog;
        Button positive = d.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(new SaveClickListener(this, dialog));

        // only existing items have a delete button
        if (!isNew) {
            Button neutral = d.getButton(DialogInterface.BUTTON_NEUTRAL);
            neutral.setOnClickListener(new DeleteClickListener(this, dialog));
        }
    }
}
