/*
 * Shows a read-only dialog with the details of the segment held by the hosting screen's presenter,
 * filled into one formatted string resource.
 */
package com.core.retail.module.stocktake.ui.segment.view.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.storage.model.StockTakeSegment;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeSegmentActivity;
import util.DateUtils;

/**
 * The details of the segment on the segment screen: its status, date, outlet, who counts it and
 * its remark.
 */
public class ItemSearchDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a StockTakeSegmentActivity, or the cast throws. The segment is read on
        // every creation, so a recreated dialog shows the current state.
        StockTakeSegment segment = ((StockTakeSegmentActivity) requireActivity()).getPresenter().getSegment();
        // A null remark is passed as an empty string, so the message shows an empty remark.
        String details = getString(R.string.stockTake_segmentDetails, segment.getStatus(), DateUtils.DateFormatter.format(segment.getCreatedDate()),
                segment.getOutletName(), segment.getIssuer(), segment.getRemark() == null ? "" : segment.getRemark());
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.stockTake_segmentDetailsTitle)
                .setMessage(details)
                .setPositiveButton(R.string.general_close, null)
                .create();
    }
}
