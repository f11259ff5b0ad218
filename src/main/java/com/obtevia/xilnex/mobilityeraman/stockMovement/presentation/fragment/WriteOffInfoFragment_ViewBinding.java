/*
 * Binds the fragment's views: ButterKnife.bind in the fragment builds this class by name, and its
 * constructor finds each annotated view in the inflated layout by id and assigns it to the
 * matching field.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;

public class WriteOffInfoFragment_ViewBinding implements Unbinder {

  /**
   * findRequiredViewAsType throws if a view is missing or of another type, and the quoted field
   * name labels that error, so layout changes must keep every id listed here.
   */
  public WriteOffInfoFragment_ViewBinding(WriteOffInfoFragment target, View source) {
    target.vContentContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vContentContainer,
        "field 'vContentContainer'", LinearLayout.class);
    target.vDateLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vDateLayout,
        "field 'vDateLayout'", TextInputLayout.class);
    target.vDate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vDate, "field 'vDate'",
        TextInputEditText.class);
    target.vExternalDocNoLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vExternalDocNoLayout,
        "field 'vExternalDocNoLayout'", TextInputLayout.class);
    target.vExternalDocNo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vExternalDocNo,
        "field 'vExternalDocNo'", TextInputEditText.class);
    target.vLocationLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vLocationLayout,
        "field 'vLocationLayout'", TextInputLayout.class);
    target.vLocation = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vLocation, "field 'vLocation'",
        TextInputEditText.class);
    target.vLoadingIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vLoadingIcon,
        "field 'vLoadingIcon'", ContentLoadingProgressBar.class);
    target.vErrorRetryView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vErrorRetryView,
        "field 'vErrorRetryView'", ErrorRetryView.class);
  }

  /**
   * Nothing is released here, so the fragment's view fields keep pointing at their views after
   * unbinding.
   */
  @Override
  public void unbind() {
  }
}
