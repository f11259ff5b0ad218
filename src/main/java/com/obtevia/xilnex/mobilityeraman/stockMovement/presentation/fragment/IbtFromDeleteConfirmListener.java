package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;

/**
 * Runs once deletion is confirmed. It deletes the batch inside a realm transaction, closes the
 * edit dialog, refreshes the total and the list, and resumes decoding.
 */
class IbtFromDeleteConfirmListener implements DialogInterface.OnClickListener {

    final IbtFromDeleteClickListener parent;


    IbtFromDeleteConfirmListener( final IbtFromDeleteClickListener deleteListener) {
        this.parent = deleteListener;
    }

    @Override public void onClick(final DialogInterface dialogInterface, final int i) {
        parent.parent.fragment.realm.beginTransaction();
        parent.parent.batch.delete();
        parent.parent.fragment.realm.commitTransaction();
        parent.dialog.dismiss();

        IbtFromItemListingFragment ibtFromItemListingFragment = parent.parent.fragment;
        ibtFromItemListingFragment.updateTotalCount(ibtFromItemListingFragment.getStockManager().getMovement());

        parent.parent.fragment.scannerController.startDecoding();
        parent.dialog.dismiss();
    }
}
