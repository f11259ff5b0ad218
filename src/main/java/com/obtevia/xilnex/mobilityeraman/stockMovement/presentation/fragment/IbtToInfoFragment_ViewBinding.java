/*
 * Binds the IBT-to info screen's views onto the matching fields of an IbtToInfoFragment. The
 * constructor does all the work: it looks up each view by id in the given root and casts it to the
 * field's type. It must therefore run after that layout is inflated. If a view is missing or has
 * another type, Utils.findRequiredViewAsType throws, and the quoted field name in the message
 * shows which field failed.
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

public class IbtToInfoFragment_ViewBinding implements Unbinder {
    /**
     * Each lookup stands alone, so the order of the assignments does not matter. Adding a field to
     * the fragment's layout contract means adding one more line of the same shape here.
     */
    public IbtToInfoFragment_ViewBinding(IbtToInfoFragment ibtToInfoFragment, View view) {
        ibtToInfoFragment.vContentContainer = Utils.findRequiredViewAsType(view, R.id.vContentContainer, "field 'vContentContainer'", LinearLayout.class);
        ibtToInfoFragment.vDateLayout = Utils.findRequiredViewAsType(view, R.id.vDateLayout, "field 'vDateLayout'", TextInputLayout.class);
        ibtToInfoFragment.vDate = Utils.findRequiredViewAsType(view, R.id.vDate, "field 'vDate'", TextInputEditText.class);
        ibtToInfoFragment.vExternalDocNoLayout = Utils.findRequiredViewAsType(view, R.id.vExternalDocNoLayout, "field 'vExternalDocNoLayout'", TextInputLayout.class);
        ibtToInfoFragment.vExternalDocNo = Utils.findRequiredViewAsType(view, R.id.vExternalDocNo, "field 'vExternalDocNo'", TextInputEditText.class);
        ibtToInfoFragment.vLocationLayout = Utils.findRequiredViewAsType(view, R.id.vLocationLayout, "field 'vLocationLayout'", TextInputLayout.class);
        ibtToInfoFragment.vLocation = Utils.findRequiredViewAsType(view, R.id.vLocation, "field 'vLocation'", TextInputEditText.class);
        ibtToInfoFragment.vLoadingIcon = Utils.findRequiredViewAsType(view, R.id.vLoadingIcon, "field 'vLoadingIcon'", ContentLoadingProgressBar.class);
        ibtToInfoFragment.vErrorRetryView = Utils.findRequiredViewAsType(view, R.id.vErrorRetryView, "field 'vErrorRetryView'", ErrorRetryView.class);
        ibtToInfoFragment.vTransferType = Utils.findRequiredViewAsType(view, R.id.vTransferType, "field 'vTransferType'", AutoCompleteTextView.class);
    }

    /**
     * The binding keeps no reference to the fragment or the view, so unbind has nothing of its own
     * to clear.
     */
    @Override
    public void unbind() {
        // Bound views are not released.
    }
}
