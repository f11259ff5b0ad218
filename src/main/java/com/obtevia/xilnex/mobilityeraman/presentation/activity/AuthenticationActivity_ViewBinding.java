/*
 * Binds and releases AuthenticationActivity's views in the ButterKnife pattern: the constructor
 * fills each @BindView field from the given root view, and unbind clears them. ButterKnife.bind in
 * the activity finds this class by its name, so the class must keep the target's name and field
 * list.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class AuthenticationActivity_ViewBinding implements Unbinder {
    private AuthenticationActivity target;

    public AuthenticationActivity_ViewBinding(AuthenticationActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a wrong view type fails at bind time with a
        // message naming the field.
        target.vLoginContainer = Utils.findRequiredViewAsType(source, R.id.vLoginContainer, "field 'vLoginContainer'",
                LinearLayout.class);
        target.vAccountUsername = Utils.findRequiredViewAsType(source, R.id.vAccountUsername, "field 'vAccountUsername'",
                EditText.class);
        target.vAccountPassword = Utils.findRequiredViewAsType(source, R.id.vAccountPassword, "field 'vAccountPassword'",
                EditText.class);
        target.vLoginButton = Utils.findRequiredViewAsType(source, R.id.vLoginButton, "field 'vLoginButton'", Button.class);
        target.vLoadingIcon = Utils.findRequiredViewAsType(source, R.id.vLoadingIcon, "field 'vLoadingIcon'",
                ContentLoadingProgressBar.class);
    }

    @Override
    public void unbind() {
        AuthenticationActivity target = this.target;
        // target doubles as the bound flag, so a second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vLoginContainer = null;
        target.vAccountUsername = null;
        target.vAccountPassword = null;
        target.vLoginButton = null;
        target.vLoadingIcon = null;
    }
}
