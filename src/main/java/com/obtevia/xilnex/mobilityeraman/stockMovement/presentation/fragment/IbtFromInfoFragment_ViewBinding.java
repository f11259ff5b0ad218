/*
 * Finds each view the IBT from info screen needs in an inflated root view by resource id and
 * stores it in the fragment field of the same name, cast to the widget type that field expects.
 * All the work happens in the constructor, so the layout must be inflated before it runs.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

public class IbtFromInfoFragment_ViewBinding implements Unbinder {
  /**
   * Each lookup throws an exception whose message quotes the field text if the id is absent from
   * source or the view is of another type. Removing or retyping one of these ids in the layout
   * therefore fails here, rather than leaving the field null.
   */
  public IbtFromInfoFragment_ViewBinding(IbtFromInfoFragment target, View source) {
    target.vContentContainer = Utils.findRequiredViewAsType(source, R.id.vContentContainer, "field 'vContentContainer'", LinearLayout.class);
    target.vDateLayout = Utils.findRequiredViewAsType(source, R.id.vDateLayout, "field 'vDateLayout'", TextInputLayout.class);
    target.vDate = Utils.findRequiredViewAsType(source, R.id.vDate, "field 'vDate'", TextInputEditText.class);
    target.vExternalDocNoLayout = Utils.findRequiredViewAsType(source, R.id.vExternalDocNoLayout, "field 'vExternalDocNoLayout'", TextInputLayout.class);
    target.vExternalDocNo = Utils.findRequiredViewAsType(source, R.id.vExternalDocNo, "field 'vExternalDocNo'", TextInputEditText.class);
    target.vLocationLayout = Utils.findRequiredViewAsType(source, R.id.vLocationLayout, "field 'vLocationLayout'", TextInputLayout.class);
    target.vLocation = Utils.findRequiredViewAsType(source, R.id.vLocation, "field 'vLocation'", TextInputEditText.class);
    target.vLoadingIcon = Utils.findRequiredViewAsType(source, R.id.vLoadingIcon, "field 'vLoadingIcon'", ContentLoadingProgressBar.class);
    target.vErrorRetryView = Utils.findRequiredViewAsType(source, R.id.vErrorRetryView, "field 'vErrorRetryView'", ErrorRetryView.class);
    target.vTransferType = Utils.findRequiredViewAsType(source, R.id.vTransferType, "field 'vTransferType'", AutoCompleteTextView.class);
  }

  /**
   * Does nothing, so the fragment's fields keep their views after this call.
   */
  @Override
  public void unbind() {
  }
}
