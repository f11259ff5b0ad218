/*
 * Tests the sync manifest screen, reached from the home menu, against a stub server. It covers
 * syncing every scope, syncing one tapped scope, incremental and from-start syncs, and retrying a
 * scope that failed. Each test signs in against a fresh server and clears the store afterwards.
 * Progress is read from the store rather than the screen: synced() and status() each open a
 * SyncManager on the signed-in session, read from it and close it. Because of that they can be
 * polled repeatedly inside waitFor without keeping a manager open.
 */
package com.obtevia.xilnex.mobilityeraman.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.obtevia.xilnex.core.sync.SyncManager;
import com.obtevia.xilnex.core.sync.SyncScopeStatus;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.TestSupport;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.settings.Settings;
import app.inventory.cache.ItemRepository;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncManifestActivityTest {
    private StubServer server;
    /**
     * The signed-in settings; the retry test signs in again and replaces it, and clear() uses
     * whichever value is current.
     */
    private Settings session;

    @Before
    public void signIn() throws Exception {
        // A new StubServer per test keeps one test's server state out of the next; useServer
        // points the app at it before signing in.
        server = new StubServer().start();
        TestSupport.useServer(server);
        session = TestSupport.signIn("alice", "secret");
    }

    @After
    public void clear() {
        TestSupport.clearStore(session);
        server.stop();
    }

    /** Opens Sync from the home menu, as a person does. */
    private SyncManifestActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.home_selections);
        // Measuring and laying out the grid gives it view holders; without a layout,
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        // Position 0 of the home grid starts the manifest screen; the started intent is taken and
        // used to build that activity.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SyncManifestActivity.class, started).setup().get();
    }

    /**
     * Lays the list out 5000 pixels tall so that rows as far down as position 16 get holders, then
     * returns the view with the given id from the row at position.
     */
    private static TextView row(SyncManifestActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.vSyncManifestRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Clicks the positive button of the most recent dialog and drains the main looper, so its
     * action has started before the test goes on.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the sync results stored for the session, opening and closing a new manager on each
     * call.
     */
    private long synced() {
        SyncManager manager = new SyncManager(session);
        long count = manager.observeResults().size();
        manager.close();
        return count;
    }

    /**
     * Reads one scope's stored status; the tests expect null here until that scope has synced.
     */
    private SyncScopeStatus status(String scopeKey) {
        SyncManager manager = new SyncManager(session);
        SyncScopeStatus status = manager.getStatus(scopeKey);
        manager.close();
        return status;
    }

    @Test
    public void syncAllFillsTheCatalogueAndShowsEachScopesLastSync() throws Exception {
        SyncManifestActivity activity = openFromHome();
        // Before any sync, row 9 names the stock scope for the outlet and row 1 shows the
        // not-synced text.
        assertEquals("Stock (Main Street)", row(activity, 9, R.id.vSyncScope).getText().toString());
        assertEquals(activity.getString(R.string.sync_scopeStatus_notSync), row(activity, 1, R.id.vSyncInfo).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_sync_all);
        confirm();
        // Every scope is done once the count of stored results equals
        // XilnexSyncService.SCOPES.size().
        TestSupport.waitFor("every scope", () -> synced() == XilnexSyncService.SCOPES.size());

        // Rows 1, 9 and 16 sample the list; each must now show a full-sync time and a visible
        // timestamp view.
        for (int position : new int[]{1, 9, 16}) {
            assertTrue(row(activity, position, R.id.vSyncInfo).getText().toString().startsWith("Last full sync at"));
            assertEquals(View.VISIBLE, row(activity, position, R.id.vLastSyncTimestamp).getVisibility());
        }
        ItemRepository items = new ItemRepository(session);
        assertEquals("White T-Shirt", items.findPricing(101).getName());
        items.close();
        activity.finish();
    }

    @Test
    public void tappingAScopeSyncsThatScopeAlone() throws Exception {
        SyncManifestActivity activity = openFromHome();
        ((View) row(activity, 1, R.id.vSyncScope).getParent().getParent()).performClick();
        confirm();
        TestSupport.waitFor("the item scope", () -> status("sync.scope.item") != null);

        // Only the tapped scope left a result, and it was a full sync.
        assertEquals(1, synced());
        assertTrue(status("sync.scope.item").isFullSync());
        ItemRepository items = new ItemRepository(session);
        assertEquals("Slim Jeans", items.findPricing(102).getName());
        items.close();
    }

    @Test
    public void laterSyncsFetchOnlyChangesAndSyncFromStartDownloadsEverythingAgain() throws Exception {
        SyncManifestActivity activity = openFromHome();
        shadowOf(activity).clickMenuItem(R.id.action_sync_all);
        confirm();
        TestSupport.waitFor("every scope", () -> synced() == XilnexSyncService.SCOPES.size());
        // The item scope's timestamp after the first full sync; a change in it marks the second
        // sync as done.
        String firstTimestamp = status("sync.scope.item").getLastSyncTimestamp();

        JsonObject renamed = new JsonObject();
        renamed.addProperty("id", 105);
        renamed.addProperty("code", "COFFEE-SACHET");
        renamed.addProperty("name", "Coffee sachet 20g");
        renamed.addProperty("stockTypeName", "Normal");
        // Puts a renamed item 105 into the server's item scope, so the next sync has a change to
        // fetch.
        server.putSyncRow("sync.scope.item", renamed, "id");

        shadowOf(activity).clickMenuItem(R.id.action_sync_all);
        confirm();
        TestSupport.waitFor("the incremental sync", () -> !firstTimestamp.equals(status("sync.scope.item").getLastSyncTimestamp()));
        // The second pass is incremental: it picks up item 105's new name, while item 101 from the
        // first pass stays.
        assertFalse(status("sync.scope.item").isFullSync());
        ItemRepository items = new ItemRepository(session);
        assertEquals("Coffee sachet 20g", items.findPricing(105).getName());
        assertEquals("White T-Shirt", items.findPricing(101).getName());
        items.close();
        // After an incremental run, the row text reads Last sync instead of Last full sync.
        assertTrue(row(activity, 1, R.id.vSyncInfo).getText().toString().startsWith("Last sync at"));

        shadowOf(activity).clickMenuItem(R.id.action_sync_all_from_start);
        confirm();
        // Right after a sync from start is confirmed, the cell scope already has no stored status,
        // before the new full run is waited on.
        assertNull(status("sync.scope.cell"));
        TestSupport.waitFor("the full sync", () -> synced() == XilnexSyncService.SCOPES.size());
        assertTrue(status("sync.scope.item").isFullSync());
    }

    @Test
    public void aScopeThatFailsIsRetriedLater() throws Exception {
        // With the server stopped, the enqueued cell sync cannot complete; the test waits until
        // WorkManager holds work under the unique name sync.retry and checks that no status was
        // stored.
        server.stop();
        Context context = RuntimeEnvironment.getApplication();
        XilnexSyncService.enqueue(context, false, SyncRequest.create("sync.scope.cell", session.getLocationId()));
        TestSupport.waitFor("the retry to be scheduled",
                () -> !WorkManager.getInstance(context).getWorkInfosForUniqueWork("sync.retry").get().isEmpty());
        assertNull(status("sync.scope.cell"));

        server = new StubServer().start();
        TestSupport.useServer(server);
        // The server restarted: the session has to be opened again.
        session = TestSupport.signIn("alice", "secret");
        // retry runs the pending scope again against the new server and session; the cell status
        // appearing shows that it went through.
        XilnexSyncService.retry(context);
        TestSupport.waitFor("the retried scope", () -> status("sync.scope.cell") != null);
    }
}
