/*
 * Assigns the eleven views that StockTakeSegmentScanActivity uses from its inflated layout when
 * ButterKnife.bind runs. They cover the barcode scanner, the item search and filter, and a bottom
 * sheet holding the scanned items list and total count. They also include an event log and a stock
 * restriction button. Each lookup is required, so any missing id makes the bind call throw, and
 * the quoted field name appears in the error message.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.widget.EventLogView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

public class StockTakeSegmentScanActivity_ViewBinding implements Unbinder
{
    public StockTakeSegmentScanActivity_ViewBinding(StockTakeSegmentScanActivity target, View view)
    {
       target.vRootContainer = Utils.findRequiredViewAsType(
                view, R.id.vRootContainer, "field 'vRootContainer'", LinearLayout.class);
        // Looked up without a type, so the target field only needs to be a View.
        target.vBottomPadding = Utils.findRequiredView(view, R.id.vBottomPadding,
                "field 'vBottomPadding'");
        // DecoratedBarcodeView comes from the ZXing Android Embedded library; the layout must
        // declare that class for the cast to succeed.
        target.vScannerView = Utils.findRequiredViewAsType(
                view, R.id.vScannerView, "field 'vScannerView'",
                DecoratedBarcodeView.class);
        target.vItemSearchViewContainer = Utils.findRequiredViewAsType(view,
                R.id.vItemSearchViewContainer, "field 'vItemSearchViewContainer'",
                LinearLayout.class);
        target.vBottomSheetLayout = Utils.findRequiredViewAsType(view,
                R.id.vBottomSheetLayout, "field 'vBottomSheetLayout'",
                LinearLayout.class);
        target.vTotalCount = Utils.findRequiredViewAsType(
                view, R.id.vTotalCount, "field 'vTotalCount'", TextView.class);
        target.vScannedItemsRecyclerView = Utils.findRequiredViewAsType(view,
                R.id.vScannedItemsRecyclerView, "field 'vScannedItemsRecyclerView'",
                RecyclerView.class);
        target.vItemSearchView = Utils.findRequiredViewAsType(view,
                R.id.vItemSearchView, "field 'vItemSearchView'",
                ItemSearchView.class);
        // This is the androidx SearchView, so the activity field must use that class and not
        // android.widget.SearchView.
        target.vItemFilter = Utils.findRequiredViewAsType(
                view, R.id.vItemFilter, "field 'vItemFilter'", SearchView.class);
        target.vEventLogView = Utils.findRequiredViewAsType(view,
                R.id.vEventLogView, "field 'vEventLogView'",
                EventLogView.class);
        target.vStockRestriction = Utils.findRequiredViewAsType(view,
                R.id.vStockRestriction, "field 'vStockRestriction'",
                MaterialButton.class);
    }

  @Override
  public void unbind() {
  }
}
