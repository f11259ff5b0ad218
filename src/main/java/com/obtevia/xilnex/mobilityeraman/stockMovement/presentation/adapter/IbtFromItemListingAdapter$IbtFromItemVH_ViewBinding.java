/*
 * Fills the three view fields of an IbtFromItemVH holder by finding each view under the row's root
 * by id and casting it to the field's type. ButterKnife.bind in the holder's constructor finds
 * this class by its name and runs this constructor.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.widget.ItemInfoView;

public class IbtFromItemListingAdapter$IbtFromItemVH_ViewBinding implements Unbinder {
  public IbtFromItemListingAdapter$IbtFromItemVH_ViewBinding(
      IbtFromItemListingAdapter.IbtFromItemVH target, View source) {
    // Each lookup fails with an exception naming the field if the id is absent from the row layout
    // or the view has another type.
    target.vItemInfoView = Utils.findRequiredViewAsType(source, R.id.vItemInfoView, "field 'vItemInfoView'", ItemInfoView.class);
    target.vDateInfo = Utils.findRequiredViewAsType(source, R.id.vDateInfo, "field 'vDateInfo'", TextView.class);
    target.vQuantity = Utils.findRequiredViewAsType(source, R.id.vQuantity, "field 'vQuantity'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
