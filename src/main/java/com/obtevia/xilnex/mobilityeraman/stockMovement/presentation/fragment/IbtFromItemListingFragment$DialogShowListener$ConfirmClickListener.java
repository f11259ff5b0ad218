/*
 * Validates the edit dialog when its positive button is pressed, then either saves the batch or
 * asks first. A batch with a type needs a date that parses, and a manufacture date after today is
 * refused with an error on the date field, which leaves the dialog open. The date is then checked
 * against the product's buffer days. A date that is too close goes through a confirm dialog whose
 * continue choice saves through ContinueClickListener; otherwise the fragment saves directly and
 * the edit dialog closes.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;
import android.view.View;

import app.inventory.cache.ProductPricing;

import util.DateUtils;
import common.lib.util.DialogHelper;

import com.obtevia.xilnex.mobilityeraman.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

class ConfirmClickListener implements View.OnClickListener {

    final DialogInterface dialog;

    final DialogShowListener parent;


    ConfirmClickListener( DialogShowListener showListener,  DialogInterface dialog) {
        this.parent = showListener;
        this.dialog = dialog;
    }

    @Override public void onClick(final View v) {
        Date parsedDate = null;

        if (parent.batch.getType() != null) {
            if (parent.dateInput.getText() != null) {
                try {
                    // Text that fails to parse is treated like no date, so it reaches the
                    // required-date error below.
                    parsedDate = DateUtils.parseDate(parent.dateInput.getText().toString());
                } catch (ParseException ignored) {
                }
            }

            if (parent.batch.getType() != null && parsedDate == null) {
                parent.dateLayout.setError(String.format("%s is required.", parent.dateInfoTitle.getText().toString()));
                return;
            }

            Date currentDate = DateUtils.startOfDay(new Date());
            // currentDate is the start of today, so a parsed date later than that, such as
            // tomorrow, is refused.
            if ("Manufacture".equalsIgnoreCase(parent.batch.getType()) && (currentDate.before(parsedDate))) {
                parent.dateLayout.setError("Cannot set future date as manufacture date");
                return;
            }
        }

        final ProductPricing productPricing = parent.fragment.itemRepository.findPricing(parent.batch.getItemId());

        final Calendar currentBufferDate = Calendar.getInstance();
        currentBufferDate.add(Calendar.DAY_OF_YEAR, productPricing.getBufferDays());

        // Worked example: with bufferDays 30 and expiryBufferDays 20, a manufacture date ten days
        // ago gives a next expiry ten days ahead. That is before today plus 30, so the warning
        // appears. An expiry date is compared as it is.
        Calendar nextExpiryDate = Calendar.getInstance();
        if (parent.batch.getType() != null) {
            nextExpiryDate.setTime(parsedDate);
            if (parent.batch.getType().equalsIgnoreCase("Manufacture")) {
                nextExpiryDate.add(Calendar.DAY_OF_YEAR, productPricing.getExpiryBufferDays());
            }
        }


        if (parent.batch.getType() != null && nextExpiryDate.before(currentBufferDate)) {
            DialogHelper.confirm(parent.fragment.requireContext(),
                    null,
                    parent.fragment.getString(R.string.stockMovement_ibtFrom_lessThanBufferDate),
                    false,
                    parent.fragment.getString(R.string.general_continue),
                    new ContinueClickListener(this, parsedDate),
                    parent.fragment.getString(R.string.general_cancel),
                    null).show();
            return;
        }

        parent.fragment.saveItemQuantity(parent.batch, parsedDate, parent.quantityView.getCurrentValue(), parent.isNew);

        dialog.dismiss();
    }
}
