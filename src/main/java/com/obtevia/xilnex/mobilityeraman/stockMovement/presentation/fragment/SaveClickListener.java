package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;
import android.view.View;

import app.inventory.cache.ProductPricing;

import com.obtevia.xilnex.mobilityeraman.R;

import util.DateUtils;
import common.lib.util.DialogHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Checks the edit dialog before saving. An early return keeps the dialog open with the error shown
 * on the date field.
 */
class SaveClickListener implements View.OnClickListener {
    final EditDialogShowListener listener;
    final DialogInterface dialog;

    SaveClickListener(EditDialogShowListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Date date = null;

        // Only typed batches carry a date. An empty or unparsable entry leaves date null and is
        // reported as required.
        if (listener.item.getType() != null) {
            try {
                if (listener.dateInput.getText() != null) {
                    date = DateUtils.parse(listener.dateInput.getText().toString());
                }
            } catch (ParseException e) {
                // NO-OP
                // Setting date to null would trigger the other validation below
            }

            if (listener.item.getType() != null && date == null) {
                listener.dateLayout.setError(String.format("%s is required.", listener.infoTitle.getText().toString()));
                return;
            }

            // A manufacture date after the start of today is refused; today itself passes.
            Date currentDate = DateUtils.startOfDay(new Date());
            if ("Manufacture".equalsIgnoreCase(listener.item.getType()) && currentDate.before(date)) {
                listener.dateLayout.setError("Cannot set future date as manufacture date");
                return;
            }
        }

        // Warns when the batch expires before now plus the buffer days. For manufacture dates,
        // expiry is the entered date plus expiryBufferDays. Example: buffer 30, made 10 days ago,
        // expiry buffer 25 gives expiry in 15 days, so the confirmation is shown.
        ProductPricing pricing = listener.fragment.itemRepository.findPricing(listener.item.getItemId());
        Calendar bufferCalendar = Calendar.getInstance();
        bufferCalendar.add(Calendar.DAY_OF_YEAR, pricing.getBufferDays());

        Calendar expiryCalendar = Calendar.getInstance();
        if (listener.item.getType() != null) {
            expiryCalendar.setTime(date);
            if (listener.item.getType().equalsIgnoreCase("Manufacture")) {
                expiryCalendar.add(Calendar.DAY_OF_YEAR, pricing.getExpiryBufferDays());
            }
        }

        if (listener.item.getType() != null
                && expiryCalendar.before(bufferCalendar)) {
            DialogHelper.confirm(listener.fragment.requireContext(),
                    null,
                    listener.fragment.getString(R.string.stockMovement_receiving_lessThanBufferDate),
                    false,
                    listener.fragment.getString(R.string.general_continue),
                    new BufferDateConfirmListener(this, date),
                    listener.fragment.getString(R.string.general_cancel),
                    null).show();
        } else {
            // Untyped batches skip the buffer check and save directly.
            listener.fragment.saveItemQuantity(
                    listener.item,
                    date,
                    listener.quantitySelector.getCurrentValue(),
                    listener.isNew);

            dialog.dismiss();
        }
    }
}
