package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;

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
        // With no session the login screen opens and this activity finishes. Subclasses return
        // from their onCreate when getSession() is null.
        if (session == null)
        {
            redirectToAuthentication();
        }
    }
}
