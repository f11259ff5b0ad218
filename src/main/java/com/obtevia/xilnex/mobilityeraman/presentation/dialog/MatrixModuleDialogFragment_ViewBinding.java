/*
 * Fills every view field of the matrix dialog from its inflated layout when onCreateDialog calls
 * ButterKnife.bind, before the adapter and spinner setup touch them. All ten ids are required, so
 * removing any of them from the layout makes binding throw rather than leave a field null.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.dialog;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class MatrixModuleDialogFragment_ViewBinding implements Unbinder {
  public MatrixModuleDialogFragment_ViewBinding(MatrixModuleDialogFragment target, View source) {
    // findRequiredView serves the four fields typed as plain View, where no cast is needed; the
    // others go through findRequiredViewAsType, which also checks the widget class.
    target.vRootContainer = Utils.findRequiredView(source, R.id.vRootContainer, "field 'vRootContainer'");
    target.vMatrixGroupView = Utils.findRequiredView(source, R.id.vMatrixGroupView, "field 'vMatrixGroupView'");
    target.vSpinnerMatrixGroupXView = Utils.findRequiredView(source, R.id.vSpinnerMatrixGroupXView, "field 'vSpinnerMatrixGroupXView'");
    target.vSpinnerMatrixGroupXName = Utils.findRequiredViewAsType(source, R.id.vSpinnerMatrixGroupXName, "field 'vSpinnerMatrixGroupXName'", TextView.class);
    target.vSpinnerMatrixGroupX = Utils.findRequiredViewAsType(source, R.id.vSpinnerMatrixGroupX, "field 'vSpinnerMatrixGroupX'", Spinner.class);
    target.vSpinnerMatrixGroupYView = Utils.findRequiredView(source, R.id.vSpinnerMatrixGroupYView, "field 'vSpinnerMatrixGroupYView'");
    target.vSpinnerMatrixGroupYName = Utils.findRequiredViewAsType(source, R.id.vSpinnerMatrixGroupYName, "field 'vSpinnerMatrixGroupYName'", TextView.class);
    target.vSpinnerMatrixGroupY = Utils.findRequiredViewAsType(source, R.id.vSpinnerMatrixGroupY, "field 'vSpinnerMatrixGroupY'", Spinner.class);
    target.vRecyclerView = Utils.findRequiredViewAsType(source, R.id.vRecyclerView, "field 'vRecyclerView'", RecyclerView.class);
    target.vEmptyListText = Utils.findRequiredViewAsType(source, R.id.vEmptyListText, "field 'vEmptyListText'", TextView.class);
  }

  /**
   * Nothing is cleared here, so the fragment keeps these view references after unbind is called.
   */
  @Override
  public void unbind() {
  }
}
