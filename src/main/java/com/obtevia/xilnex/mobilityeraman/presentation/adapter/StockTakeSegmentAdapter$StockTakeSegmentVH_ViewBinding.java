/*
 * Assigns a StockTakeSegmentVH's four TextViews by looking each id up in the row root, failing
 * with the quoted field description if an id is missing or is not a TextView.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class StockTakeSegmentAdapter$StockTakeSegmentVH_ViewBinding implements Unbinder {
  public StockTakeSegmentAdapter$StockTakeSegmentVH_ViewBinding(StockTakeSegmentAdapter.StockTakeSegmentVH target,
      View source) {
    target.vStockTakePerson = Utils.findRequiredViewAsType(source, R.id.vStockTakePerson, "field 'vStockTakePerson'", TextView.class);
    target.vStockTakeCreationDate = Utils.findRequiredViewAsType(source, R.id.vStockTakeCreationDate, "field 'vStockTakeCreationDate'", TextView.class);
    // The vOutlet field is bound from the vOutletName id, the same pairing as the holder's
    // @BindView.
    target.vOutlet = Utils.findRequiredViewAsType(source, R.id.vOutletName, "field 'vOutlet'", TextView.class);
    target.vSegmentSessionRemark = Utils.findRequiredViewAsType(source, R.id.vSegmentSessionRemark, "field 'vSegmentSessionRemark'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
