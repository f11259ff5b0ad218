/*
 * Signs the user in, either by restoring saved credentials at start-up or from the username and
 * password form. It then obtains a device licence before handing off to
 * SessionInitializationActivity. Both paths end in onLoginSucceeded, which keeps the login result
 * and account id in fields and launches the licence request. onActivityResult picks up that
 * request's result, starts the next screen only on a valid licence, and always finishes this
 * activity. The loading icon and the login container are swapped so that only one shows at a time,
 * and failures return the user to the form, sometimes after a dialog.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.obtevia.license.LicenseManager;
import com.obtevia.license.LicenseResult;
import com.obtevia.license.request.LicenseRequest;
import com.obtevia.xilnex.mobilityeraman.R;

import app.network.EventBus;
import app.core.AppContext;
import app.core.auth.AuthService;
import app.core.auth.LoginRequest;
import app.core.auth.impl.AuthServiceImpl;
import app.core.api.ApiCallback;
import app.core.api.ApiException;
import app.core.session.LoginResponse;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.core.module.common.ui.ErrorMessages;

import util.ActivityHelper;

public class AuthenticationActivity extends AppCompatActivity {
    @BindView(R.id.vAccountUsername)
    EditText vAccountUsername;
    @BindView(R.id.vAccountPassword)
    EditText vAccountPassword;
    @BindView(R.id.vLoginButton)
    Button vLoginButton;
    @BindView(R.id.vLoginContainer)
    LinearLayout vLoginContainer;
    @BindView(R.id.vLoadingIcon)
    ContentLoadingProgressBar vLoadingIcon;

    /**
     * Login and restore both go through this service with this activity as the last argument, the
     * same object onDestroy passes to EventBus.cancel.
     */
    AuthService authService = new AuthServiceImpl();

    /**
     * Start the login activity.
     *
     * @param context the calling activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        context.startActivity(intent);
    }

    /**
     * Perform the login request.
     */
    protected void performLogin() {
        // Both fields are trimmed, so leading or trailing spaces, even in the password, are not
        // sent.
        String userName = vAccountUsername.getText().toString().trim();
        String password = vAccountPassword.getText().toString().trim();

        // An empty or whitespace-only entry stops here with a toast, before any request is sent or
        // the screen changes.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.auth_enterUsernameOrPassword_prompt, Toast.LENGTH_SHORT).show();
            return;
        }

        ActivityHelper.hideKeyboard(this);

        // Shows progress and hides the form so the button cannot be pressed again while the
        // request runs.
        vLoadingIcon.setVisibility(View.VISIBLE);
        vLoginContainer.setVisibility(View.GONE);


        final LoginRequest request = new LoginRequest(userName, password);
        authService.login(request, new ApiCallback<LoginResponse>() {

            @Override
            public void onSuccess(LoginResponse result) {
                onLoginSucceeded(result.getSessionToken(), result, result.getAccountId());
            }

            @Override
            public void onError(Throwable error) {
                String message;
                // A 401 HTTP status from Volley means the server rejected the credentials and gets
                // its own message. All other failures, including network errors with no response,
                // use the ErrorMessages text.
                if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null && ((VolleyError) error).networkResponse.statusCode == 401) {
                    message = getString(R.string.auth_invalidUsernameOrPassword);
                } else {
                    message = ErrorMessages.getMessage(AuthenticationActivity.this, error);
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AuthenticationActivity.this);
                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton(R.string.general_dismiss, null);
                dialogBuilder.show();

                // The form comes back at once, behind the dialog, so the user can correct the
                // entry and send again.
                showLoginForm();
            }
        }, this);
    }

    /**
     * Kept because onActivityResult receives only licence data and needs these values to start the
     * session screen.
     */
    private LoginResponse loginResult;
    private int accountId;

    protected void onLoginSucceeded(String sessionToken, LoginResponse result, int accountId) {
        loginResult = result;
        this.accountId = accountId;

        LicenseManager licenseManager = LicenseManager.getInstance();
        LicenseRequest licenseRequest = new LicenseRequest(AppContext.getDeviceId(), result.getLicenseKey());
        // 1388 is the request code; onActivityResult handles only results carrying this same
        // value, so both places must change together.
        licenseManager.requestLicense(this, 1388, licenseRequest);
    }

    /**
     * Hide the authentication progress bar and show the login form.
     */
    protected void showLoginForm() {
        vLoadingIcon.setVisibility(View.GONE);
        vLoginContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Restore the current session from previously saved credentials.
     *
     * @param settings the settings object.
     */
    protected void restoreSession(final Settings settings) {
        // A restore needs settings, a non-empty session key and stored credentials; if any one is
        // missing, the code falls back to the manual form.
        if (settings == null || TextUtils.isEmpty(settings.getSessionKey()) || settings.getCredentials() == null) {
            showLoginForm();
            return;
        }
        ActivityHelper.hideKeyboard(this);

        vLoadingIcon.setVisibility(View.VISIBLE);
        vLoginContainer.setVisibility(View.GONE);

        authService.restore(settings.getCredentials(), new ApiCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
                onLoginSucceeded(result.getSessionToken(), result, result.getAccountId());
            }

            @Override
            public void onError(Throwable error) {
                // Connection and timeout failures offer Retry, which calls restoreSession again
                // with the same settings, or Cancel, which shows the form. The dialog cannot be
                // dismissed any other way, so the user must choose.
                if (error instanceof NetworkError || error instanceof TimeoutError) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(AuthenticationActivity.this);
                    dialog.setMessage(ErrorMessages.getMessage(AuthenticationActivity.this, error));
                    dialog.setPositiveButton(R.string.general_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restoreSession(settings);
                        }
                    });
                    dialog.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoginForm();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else if (error instanceof ApiException) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(AuthenticationActivity.this);
                    dialog.setMessage(ErrorMessages.getMessage(AuthenticationActivity.this, error));
                    dialog.setPositiveButton(R.string.general_dismiss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoginForm();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    showLoginForm();
                }
            }
        }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1388) {
            LicenseResult result = LicenseManager.getInstance().parseResult(data);
            // The next screen starts only when the result is OK and parses to a valid licence; its
            // key is passed on with the stored login data.
            if (resultCode == RESULT_OK && result != null && result.isValid()) {
                SessionInitializationActivity.start(this, loginResult.getSessionToken(), loginResult, accountId, result.getLicenseKey());
            }

            // no matter what, we will exit this activity
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        ButterKnife.bind(this);

        vLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performLogin();
            }
        });

        // With no saved settings the form shows immediately; otherwise restoreSession decides
        // whether a restore is possible.
        Settings settings = SettingsProvider.getInstance().getSettings();
        if (settings == null) {
            showLoginForm();
        } else {
            restoreSession(settings);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requests tagged with this activity are cancelled so nothing is delivered to it
        // after it is gone.
        EventBus.getInstance().cancel(this);
    }

}
