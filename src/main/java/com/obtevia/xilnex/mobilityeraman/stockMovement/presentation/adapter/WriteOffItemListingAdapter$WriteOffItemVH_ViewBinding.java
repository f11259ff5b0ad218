/*
 * Fills the write-off item row holder's three view fields by looking up views by id in its
 * inflated row. ButterKnife.bind, called in the holder's constructor, finds this class from the
 * holder's binary class name. A missing id or a view of another type makes the lookup throw, and
 * unbind leaves the fields set.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.widget.ItemInfoView;

public class WriteOffItemListingAdapter$WriteOffItemVH_ViewBinding implements Unbinder {
  public WriteOffItemListingAdapter$WriteOffItemVH_ViewBinding(WriteOffItemListingAdapter.WriteOffItemVH target,
      View source) {
    target.vItemInfoView = Utils.findRequiredViewAsType(source, R.id.vItemInfoView, "field 'vItemInfoView'", ItemInfoView.class);
    target.vStatus = Utils.findRequiredViewAsType(source, R.id.vStatus, "field 'vStatus'", TextView.class);
    target.vQuantity = Utils.findRequiredViewAsType(source, R.id.vQuantity, "field 'vQuantity'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
