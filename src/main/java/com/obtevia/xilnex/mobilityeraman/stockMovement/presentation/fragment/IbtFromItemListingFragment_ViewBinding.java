/*
 * Binds the item listing fragment's views from an inflated root view to its fields by resource id,
 * casting each one to the field's widget type. It must run after the layout is inflated and before
 * the fragment reads these fields.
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

public class IbtFromItemListingFragment_ViewBinding implements Unbinder {
  /**
   * A missing id or a mismatched view type throws with the quoted field text in the message, so
   * each of these ids must stay in the layout with the expected widget class.
   */
  public IbtFromItemListingFragment_ViewBinding(IbtFromItemListingFragment target, View source) {
    target.vRootContainer = Utils.findRequiredViewAsType(source, R.id.vRootContainer, "field 'vRootContainer'", LinearLayout.class);
    // Fetched without a cast, so any view type is accepted for this id.
    target.vBottomPadding = Utils.findRequiredView(source, R.id.vBottomPadding, "field 'vBottomPadding'");
    target.vScannerView = Utils.findRequiredViewAsType(source, R.id.vScannerView, "field 'vScannerView'", DecoratedBarcodeView.class);
    target.vBottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.vBottomSheetLayout, "field 'vBottomSheetLayout'", LinearLayout.class);
    target.vTotalCount = Utils.findRequiredViewAsType(source, R.id.vTotalCount, "field 'vTotalCount'", TextView.class);
    target.vScannedItemsRecyclerView = Utils.findRequiredViewAsType(source, R.id.vScannedItemsRecyclerView, "field 'vScannedItemsRecyclerView'", RecyclerView.class);
    target.vItemSearchView = Utils.findRequiredViewAsType(source, R.id.vItemSearchView, "field 'vItemSearchView'", ItemSearchView.class);
    target.vItemFilter = Utils.findRequiredViewAsType(source, R.id.vItemFilter, "field 'vItemFilter'", SearchView.class);
    target.vEventLogView = Utils.findRequiredViewAsType(source, R.id.vEventLogView, "field 'vEventLogView'", EventLogView.class);
  }

  @Override
  public void unbind() {
  }
}
