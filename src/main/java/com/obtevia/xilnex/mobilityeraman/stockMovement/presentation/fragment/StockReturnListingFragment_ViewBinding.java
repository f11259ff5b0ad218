/*
 * Binds the fragment's nine annotated view fields by looking each one up by id in the inflated
 * view and checking its type. ButterKnife.bind in the fragment's onViewCreated finds this class by
 * its name, which is the fragment's name plus _ViewBinding.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.widget.EventLogView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

public class StockReturnListingFragment_ViewBinding implements Unbinder {
    public StockReturnListingFragment_ViewBinding(StockReturnListingFragment stockReturnListingFragment, View view) {
        // If a view is missing from the layout or has the wrong type, the lookup throws, and the
        // quoted field name appears in the error message.
        stockReturnListingFragment.vRootContainer = Utils.findRequiredViewAsType(view, R.id.vRootContainer, "field 'vRootContainer'", LinearLayout.class);
        // The field is a plain View, so the untyped lookup is used and no type check is needed.
        stockReturnListingFragment.vBottomPadding = Utils.findRequiredView(view, R.id.vBottomPadding, "field 'vBottomPadding'");
        stockReturnListingFragment.vScannerView = Utils.findRequiredViewAsType(view, R.id.vScannerView, "field 'vScannerView'", DecoratedBarcodeView.class);
        stockReturnListingFragment.vBottomSheetLayout = Utils.findRequiredViewAsType(view, R.id.vBottomSheetLayout, "field 'vBottomSheetLayout'", LinearLayout.class);
        stockReturnListingFragment.vTotalCount = Utils.findRequiredViewAsType(view, R.id.vTotalCount, "field 'vTotalCount'", TextView.class);
        stockReturnListingFragment.vScannedItemsRecyclerView = Utils.findRequiredViewAsType(view, R.id.vScannedItemsRecyclerView, "field 'vScannedItemsRecyclerView'", RecyclerView.class);
        stockReturnListingFragment.vItemSearchView = Utils.findRequiredViewAsType(view, R.id.vItemSearchView, "field 'vItemSearchView'", ItemSearchView.class);
        stockReturnListingFragment.vItemFilter = Utils.findRequiredViewAsType(view, R.id.vItemFilter, "field 'vItemFilter'", SearchView.class);
        stockReturnListingFragment.vEventLogView = Utils.findRequiredViewAsType(view, R.id.vEventLogView, "field 'vEventLogView'", EventLogView.class);
    }

    /**
     * Nothing is released here, so the fragment's fields still hold their views after unbind.
     */
    @Override
    public void unbind() {
    }
}
