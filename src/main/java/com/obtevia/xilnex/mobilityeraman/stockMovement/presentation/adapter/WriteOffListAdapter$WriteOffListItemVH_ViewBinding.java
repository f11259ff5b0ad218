/*
 * Fills the write-off document row holder's four text fields by looking up views by id in its
 * inflated row. ButterKnife.bind, in that holder's constructor, finds this class from the holder's
 * binary class name. A missing id or a view of another type makes the lookup throw, and unbind
 * leaves the fields set.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class WriteOffListAdapter$WriteOffListItemVH_ViewBinding implements Unbinder {
  public WriteOffListAdapter$WriteOffListItemVH_ViewBinding(WriteOffListAdapter.WriteOffListItemVH target,
      View source) {
    target.vDocumentId = Utils.findRequiredViewAsType(source, R.id.vDocumentId, "field 'vDocumentId'", TextView.class);
    target.vOutlet = Utils.findRequiredViewAsType(source, R.id.vOutlet, "field 'vOutlet'", TextView.class);
    target.vDate = Utils.findRequiredViewAsType(source, R.id.vDate, "field 'vDate'", TextView.class);
    target.vTime = Utils.findRequiredViewAsType(source, R.id.vTime, "field 'vTime'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
