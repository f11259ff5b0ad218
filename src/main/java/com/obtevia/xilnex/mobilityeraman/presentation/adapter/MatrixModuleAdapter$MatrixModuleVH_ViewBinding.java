/*
 * Looks up each view of one matrix row by id in the row's root view and assigns it to the matching
 * field of a MatrixModuleVH, so the holder can use the fields right after construction. A missing
 * id fails with the quoted field description, and the AsType lookups also check the view's class.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class MatrixModuleAdapter$MatrixModuleVH_ViewBinding implements Unbinder {
  public MatrixModuleAdapter$MatrixModuleVH_ViewBinding(MatrixModuleAdapter.MatrixModuleVH target,
      View source) {
    target.vRootContainer = Utils.findRequiredView(source, R.id.vRootContainer, "field 'vRootContainer'");
    target.vHideView = Utils.findRequiredView(source, R.id.vHideView, "field 'vHideView'");
    target.vMatrixX = Utils.findRequiredViewAsType(source, R.id.vMatrixX, "field 'vMatrixX'", TextView.class);
    target.vMatrixY = Utils.findRequiredViewAsType(source, R.id.vMatrixY, "field 'vMatrixY'", TextView.class);
    // vInputQty is typed as EditText because the holder attaches a TextWatcher to it and moves its
    // cursor.
    target.vInputQty = Utils.findRequiredViewAsType(source, R.id.vInputQty, "field 'vInputQty'", EditText.class);
    target.vBarcode = Utils.findRequiredViewAsType(source, R.id.vBarcode, "field 'vBarcode'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
