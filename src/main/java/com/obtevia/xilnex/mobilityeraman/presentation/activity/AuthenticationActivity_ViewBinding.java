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
    public AuthenticationActivity_ViewBinding(AuthenticationActivity target, View source) {
        target.vLoginContainer = Utils.c(source, R.id.vLoginContainer, "field 'vLoginContainer'",
                LinearLayout.class);
        target.vAccountUsername = Utils.c(source, R.id.vAccountUsername, "field 'vAccountUsername'",
                EditText.class);
        target.vAccountPassword = Utils.c(source, R.id.vAccountPassword, "field 'vAccountPassword'",
                EditText.class);
        target.vLoginButton = Utils.c(source, R.id.vLoginButton, "field 'vLoginButton'", Button.class);
        target.vLoadingIcon = Utils.c(source, R.id.vLoadingIcon, "field 'vLoadingIcon'",
                ContentLoadingProgressBar.class);
    }
}
