package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;

/**
 * Removes the stored batch directly inside a transaction, without the merger. It then rereads the
 * totals and restarts decoding.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.listener.fragment.realm.beginTransaction();
        clickListener.listener.item.delete();
        clickListener.listener.fragment.realm.commitTransaction();
        clickListener.dialog.dismiss();
        clickListener.listener.fragment.refreshTotals(clickListener.listener.fragment.getStockService().getMovement());
        clickListener.listener.fragment.inputController.startDecoding();
        clickListener.dialog.dismiss();
    }
}
