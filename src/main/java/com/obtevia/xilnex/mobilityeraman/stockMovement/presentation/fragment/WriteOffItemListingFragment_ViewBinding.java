/*
 * ButterKnife.bind finds this class by name and runs its constructor. The constructor looks up
 * each view by id in the inflated fragment layout and assigns it to the matching package-visible
 * field of WriteOffItemListingFragment. The Utils helpers fail with the quoted field name when a
 * required view is missing or has the wrong type, so layout changes surface at bind time. Binding
 * runs only once, from onViewCreated.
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

/**
 * Binder class for the WriteOffItemListingFragment
 */
public class WriteOffItemListingFragment_ViewBinding implements Unbinder {

  public WriteOffItemListingFragment_ViewBinding(WriteOffItemListingFragment target, View view) {
      target.vRootContainer = Utils.findRequiredViewAsType(view,
              R.id.vRootContainer, "field 'vRootContainer'", LinearLayout.class);
      // vBottomPadding is declared as a plain View, so the untyped lookup is enough and no cast
      // check is made.
      target.vBottomPadding = Utils.findRequiredView(view,
              R.id.vBottomPadding, "field 'vBottomPadding'");
      target.vScannerView = Utils.findRequiredViewAsType(view,
              R.id.vScannerView, "field 'vScannerView'", DecoratedBarcodeView.class);

      target.vBottomSheetLayout = Utils.findRequiredViewAsType(view,
              R.id.vBottomSheetLayout, "field 'vBottomSheetLayout'", LinearLayout.class);
      target.vTotalCount = Utils.findRequiredViewAsType(view,
              R.id.vTotalCount, "field 'vTotalCount'", TextView.class);
      target.vScannedItemsRecyclerView = Utils.findRequiredViewAsType(view,
              R.id.vScannedItemsRecyclerView, "field 'vScannedItemsRecyclerView'", RecyclerView.class);

      target.vItemSearchView = Utils.findRequiredViewAsType(view,
              R.id.vItemSearchView, "field 'vItemSearchView'", ItemSearchView.class);
      target.vItemFilter = Utils.findRequiredViewAsType(view,
              R.id.vItemFilter, "field 'vItemFilter'", SearchView.class);

      target.vEventLogView = Utils.findRequiredViewAsType(view,
              R.id.vEventLogView, "field 'vEventLogView'", EventLogView.class);
  }

  /**
   * Nothing is cleared on unbind, so the fragment's view fields keep their references after the
   * view is destroyed.
   */
  @Override
  public void unbind() {
  }

}
