/*
 * Fills the five text fields of an IbtToListVH holder by finding each TextView under the row's
 * root by id. ButterKnife.bind in the holder's constructor finds this class by name and runs this
 * constructor.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class IbtToListAdapter$IbtToListVH_ViewBinding implements Unbinder {
  public IbtToListAdapter$IbtToListVH_ViewBinding(IbtToListAdapter.IbtToListVH target, View source) {
    // Each lookup throws, naming the field, if the id is absent from the row layout or the view is
    // not a TextView.
    target.vDocumentId = Utils.findRequiredViewAsType(source, R.id.vDocumentId, "field 'vDocumentId'", TextView.class);
    target.vOutlet = Utils.findRequiredViewAsType(source, R.id.vOutlet, "field 'vOutlet'", TextView.class);
    target.vDate = Utils.findRequiredViewAsType(source, R.id.vDate, "field 'vDate'", TextView.class);
    target.vTime = Utils.findRequiredViewAsType(source, R.id.vTime, "field 'vTime'", TextView.class);
    target.vTransferType = Utils.findRequiredViewAsType(source, R.id.vTransferType, "field 'vTransferType'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
