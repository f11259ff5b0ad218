/*
 * Assigns a StockTakeSegmentItemVH's item-info widget and six TextViews by looking each id up in
 * the row root, failing with the quoted field description if an id is missing or its view has
 * another class. vItemInfoView is looked up as an ItemInfoView, so the layout must hold that
 * widget type under that id.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.widget.ItemInfoView;

public class StockTakeSegmentItemAdapter$StockTakeSegmentItemVH_ViewBinding implements Unbinder {
  public StockTakeSegmentItemAdapter$StockTakeSegmentItemVH_ViewBinding(StockTakeSegmentItemAdapter.StockTakeSegmentItemVH target,
      View source) {
    target.vItemInfoView = Utils.findRequiredViewAsType(source, R.id.vItemInfoView, "field 'vItemInfoView'", ItemInfoView.class);
    target.vShelf = Utils.findRequiredViewAsType(source, R.id.vShelf, "field 'vShelf'", TextView.class);
    target.vQuantity = Utils.findRequiredViewAsType(source, R.id.vQuantity, "field 'vQuantity'", TextView.class);
    target.vStockRestriction = Utils.findRequiredViewAsType(source, R.id.vStockRestriction, "field 'vStockRestriction'", TextView.class);
    target.vTariffCode = Utils.findRequiredViewAsType(source, R.id.vTariffCode, "field 'vTariffCode'", TextView.class);
    target.vTariffDescription = Utils.findRequiredViewAsType(source, R.id.vTariffDescription, "field 'vTariffDescription'", TextView.class);
    target.vUnitOfMeasurement = Utils.findRequiredViewAsType(source, R.id.vUnitOfMeasurement, "field 'vUnitOfMeasurement'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
