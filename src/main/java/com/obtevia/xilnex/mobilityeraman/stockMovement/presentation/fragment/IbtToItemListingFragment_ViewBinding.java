/*
 * Copies nine widget references from an inflated layout into the matching fields of an
 * IbtToItemListingFragment, all inside the constructor. Each lookup goes through ButterKnife's
 * findRequiredView helpers, which throw when an id is missing or the view has the wrong class. The
 * quoted field name only labels that error. No call order is required beyond building this object
 * on a view that already holds every listed id.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.widget.EventLogView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

public class IbtToItemListingFragment_ViewBinding implements Unbinder {
  public IbtToItemListingFragment_ViewBinding(IbtToItemListingFragment target, View source) {
    target.vRootContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vRootContainer, "field 'vRootContainer'", LinearLayout.class);
    // vBottomPadding has no type check because the field is a plain View, so any widget with that
    // id fits.
    target.vBottomPadding = butterknife.internal.Utils.findRequiredView(source, R.id.vBottomPadding, "field 'vBottomPadding'");
    target.vScannerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vScannerView, "field 'vScannerView'", DecoratedBarcodeView.class);
    target.vBottomSheetLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vBottomSheetLayout, "field 'vBottomSheetLayout'", LinearLayout.class);
    target.vTotalCount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vTotalCount, "field 'vTotalCount'", TextView.class);
    target.vScannedItemsRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vScannedItemsRecyclerView, "field 'vScannedItemsRecyclerView'", RecyclerView.class);
    target.vItemSearchView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vItemSearchView, "field 'vItemSearchView'", ItemSearchView.class);
    target.vItemFilter = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vItemFilter, "field 'vItemFilter'", SearchView.class);
    target.vEventLogView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vEventLogView, "field 'vEventLogView'", EventLogView.class);
  }

  /**
   * unbind leaves every fragment field set, so the views stay referenced after unbinding.
   */
  @Override
  public void unbind() {
  }
}
