/*
 * Receives a login's token, response, account id and licence key as intent extras, rebuilds the
 * response from JSON, and stores all four together as the saved Settings. It then starts
 * HomeActivity and finishes itself, so Back does not return here.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import app.core.session.LoginResponse;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;

/**
 * Saves the session of a login whose licence was granted, then opens the home menu.
 */
public class SessionInitializationActivity extends AppCompatActivity {
    private static final String EXTRA_SESSION_TOKEN = "session.token";
    private static final String EXTRA_LOGIN_RESPONSE = "login.response";
    private static final String EXTRA_ACCOUNT_ID = "account.id";
    private static final String EXTRA_LICENSE_KEY = "license.key";

    public static void start(Context context, String sessionToken, LoginResponse loginResponse, int accountId, String licenseKey) {
        Intent intent = new Intent(context, SessionInitializationActivity.class);
        intent.putExtra(EXTRA_SESSION_TOKEN, sessionToken);
        // Extras cannot carry a LoginResponse object, so it travels as Gson JSON and is parsed
        // back with the same library in onCreate.
        intent.putExtra(EXTRA_LOGIN_RESPONSE, new Gson().toJson(loginResponse));
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_LICENSE_KEY, licenseKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Gson returns null for a null string, so a missing extra gives a null response rather
        // than a failure at this point.
        LoginResponse loginResponse = new Gson().fromJson(intent.getStringExtra(EXTRA_LOGIN_RESPONSE), LoginResponse.class);
        // The session is saved before the home menu is started; a missing account id reads as 0.
        SettingsProvider.getInstance().save(new Settings(intent.getStringExtra(EXTRA_SESSION_TOKEN), loginResponse,
                intent.getIntExtra(EXTRA_ACCOUNT_ID, 0), intent.getStringExtra(EXTRA_LICENSE_KEY)));
        HomeActivity.start(this);
        finish();
    }
}
