/*
 * Robolectric tests drive the login screen against a local StubServer that is started and handed
 * to TestSupport before each test and stopped after it. The login helper builds the activity,
 * fills both fields and clicks the button. The server's answer arrives asynchronously, so each
 * test polls with TestSupport.waitFor until a licence request, a dialog or a toast shows up, and
 * only then asserts. answerLicence runs the requested LicenseActivity and feeds its result back to
 * the login screen, which closes the refusal path. Tests that stop the server replace it, so the
 * @After method stops a running instance.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obtevia.license.LicenseActivity;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.settings.SettingsProvider;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
    /**
     * Reassigned by tests that stop and restart the server, so stopServer always stops the current
     * instance.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        TestSupport.useServer(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AuthenticationActivity login(String username, String password) {
        // setup() runs the lifecycle through resume, so the view fields exist before text is set
        // and the button is clicked.
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        activity.vAccountUsername.setText(username);
        activity.vAccountPassword.setText(password);
        activity.vLoginButton.performClick();
        return activity;
    }

    /** Runs the licence screen the activity asked for and hands its answer back. */
    private static void answerLicence(Activity activity, Intent licenceRequest) {
        // The licence screen is built from the very intent the login screen started and must
        // finish at once; its result code and data are then delivered to the login screen through
        // receiveResult, as onActivityResult would be.
        Activity licence = Robolectric.buildActivity(LicenseActivity.class, licenceRequest).setup().get();
        assertTrue(licence.isFinishing());
        shadowOf(activity).receiveResult(licenceRequest, shadowOf(licence).getResultCode(), shadowOf(licence).getResultIntent());
    }

    @Test
    public void loginReachesTheLicenceStepWhichRefusesAndTheScreenCloses() throws Exception {
        // The padded username still leads to alice's licence key below, so surrounding spaces do
        // not stop the login.
        AuthenticationActivity activity = login(" alice ", "secret");
        TestSupport.waitFor("the licence request", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent licenceRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request started for a result is also recorded in the plain started-activity queue,
        // and both hold the same intent.
        assertEquals(licenceRequest, shadowOf(activity).getNextStartedActivity());
        assertEquals(LicenseActivity.class.getName(), licenceRequest.getComponent().getClassName());
        assertEquals("LIC-ALICE", licenceRequest.getStringExtra("license.key"));

        answerLicence(activity, licenceRequest);
        // After the licence screen's answer the login screen finishes, starts nothing further, and
        // no settings are stored.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SettingsProvider.getInstance().getSettings());
    }

    @Test
    public void wrongPasswordShowsTheInvalidCredentialsText() throws Exception {
        AuthenticationActivity activity = login("alice", "wrong");
        // The error dialog comes from the server's reply, so it appears only after the request
        // completes.
        TestSupport.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.auth_invalidUsernameOrPassword), message.getText().toString());
        // The form stays visible and the screen stays open, so the user can try again.
        assertTrue(activity.vLoginContainer.isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldShowsThePromptAndSendsNothing() {
        // A password of only spaces counts as empty: the prompt toast shows at once and no licence
        // request is started, so no waiting is needed.
        AuthenticationActivity activity = login("alice", "  ");

        assertEquals(activity.getString(R.string.auth_enterUsernameOrPassword_prompt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertTrue(activity.vLoginContainer.isShown());
    }

    @Test
    public void otherFailuresShowTheGeneralErrorMessage() throws Exception {
        // With the server stopped before the click, the request fails at network level, which maps
        // to the general network error text rather than the credentials text.
        server.stop();
        AuthenticationActivity activity = login("alice", "secret");
        TestSupport.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.volley_error_network), message.getText().toString());
        // A fresh server is started so the @After method has one to stop.
        server = new StubServer().start();
    }

    @Test
    public void savedSessionIsRestoredSilentlyUpToTheLicenceStep() throws Exception {
        // A stored session exists before the activity is built, so it hides the form and restores
        // the session without user input.
        TestSupport.signIn("alice", "secret");
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        assertFalse(activity.vLoginContainer.isShown());

        TestSupport.waitFor("the licence request", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("LIC-ALICE", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("license.key"));
        // A silent restore shows no dialog at all on the way to the licence step.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void restoreOnANetworkErrorOffersRetryAndCancel() throws Exception {
        TestSupport.signIn("alice", "secret");
        // Stopping the server after signing in makes the restore fail with a network error, which
        // brings up the retry dialog.
        server.stop();
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        TestSupport.waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button retry = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.general_retry), retry.getText().toString());
        assertEquals(activity.getString(R.string.general_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        server = new StubServer().start();
        // The new server has its own base URL, so the app is pointed at it before Retry is
        // pressed.
        TestSupport.setBaseUrl(server.getBaseUrl());
        retry.performClick();
        // The new server does not know the old session but takes the stored credentials.
        TestSupport.waitFor("the licence request", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    }
}
