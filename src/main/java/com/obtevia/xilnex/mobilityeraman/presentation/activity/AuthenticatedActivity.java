package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.shared.module.auth.session.Settings;
import com.shared.module.auth.session.SettingsProvider;

/**
 * Base for screens that need a signed-in session. The session is read once in onCreate.
 */
public abstract class AuthenticatedActivity extends AppCompatActivity
{

    private Settings session;

    public Settings getSession()
    {
        return session;
    }

    protected void redirectToAuthentication()
    {
        AuthenticationActivity.start(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Set user session
        session = SettingsProvider.getInstance().getSettings();
        // With no session the login screen opens and this activity finishes. Subclasses still run
        // the rest of their onCreate, so getSession() can return null there.
        if (session == null)
        {
            redirectToAuthentication();
        }
    }
}
