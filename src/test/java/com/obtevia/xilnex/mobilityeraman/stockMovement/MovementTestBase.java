package com.obtevia.xilnex.mobilityeraman.stockMovement;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.obtevia.xilnex.mobilityeraman.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import app.core.settings.Settings;
import stubserver.StubServer;

/**
 * Each stock movement test starts signed in as alice, with the catalogue synced from the server
 * stand-in and the camera allowed.
 */
abstract class MovementTestBase {
    protected StubServer server;
    protected Settings session;

    @Before
    public void signIn() throws Exception {
        server = new StubServer().start();
        TestSupport.useServer(server);
        session = TestSupport.signIn("alice", "secret");
        TestSupport.syncAll(session);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void clear() {
        TestSupport.clearStore(session);
        server.stop();
    }
}
