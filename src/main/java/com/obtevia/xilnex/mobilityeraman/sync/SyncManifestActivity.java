/*
 * Shows every sync scope grouped into sections and lets the user start syncs from the menu. On
 * create it opens a SyncManager for the session, takes its observed SyncScopeStatus results, and
 * builds a fixed list of sections that feeds SyncManifestAdapter. While the activity is started, a
 * Realm change listener maps each inserted or changed status row to its scope key, so the adapter
 * refreshes just that row. The menu either queues an incremental sync of all scopes, or stops
 * syncing, resets sync state with a separate SyncManager and then syncs everything again. The
 * manager is closed in onDestroy.
 */
package com.obtevia.xilnex.mobilityeraman.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtevia.xilnex.core.sync.SyncManager;
import com.obtevia.xilnex.core.sync.SyncScopeStatus;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sync scopes and lets the user force an incremental
 * sync of all scopes or a full sync from the start.
 */
public class SyncManifestActivity extends AuthenticatedActivity {
    /**
     * Assigned by ButterKnife.bind in onCreate, so it is null until then.
     */
    @BindView(R.id.vSyncManifestRecyclerView)
    RecyclerView vSyncManifestRecyclerView;

    /**
     * Created in onCreate from the current session and closed in onDestroy. It is handed to every
     * SyncScope that buildSections creates, so it must be set before that call.
     */
    private SyncManager syncManager;
    /**
     * Live Realm results from observeResults. The listener is attached in onStart and removed in
     * onStop, so it fires only while the screen is visible.
     */
    private RealmResults<SyncScopeStatus> syncResults;
    /**
     * Shared with the change listener, which forwards row updates to it.
     */
    protected SyncManifestAdapter adapter;
    /**
     * Turns Realm change sets into single-row refreshes. Positions in the results are not adapter
     * positions, so each index is resolved to a SyncScopeStatus, and the adapter then finds the
     * row by that status's scope key.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<SyncScopeStatus>> changeListener
            = new OrderedRealmCollectionChangeListener<RealmResults<SyncScopeStatus>>() {
        @Override
        public void onChange(RealmResults<SyncScopeStatus> results, OrderedCollectionChangeSet changeSet) {
            // Once the results are invalid their indices can no longer be resolved, so the whole
            // list is redrawn instead.
            if (!results.isValid()) {
                // Results are no longer valid, refresh the whole list
                adapter.notifyDataSetChanged();
                return;
            }

            // An insertion is handled like a change, because a newly stored status still means
            // that scope's row must be redrawn. For example, insertion index 3 reads results[3]
            // and refreshes the row whose scope key matches it.
            for (int i = 0; i < changeSet.getInsertions().length; i++) {
                int index = changeSet.getInsertions()[i];
                SyncScopeStatus scopeStatus = results.get(index);
                // Null entries are skipped. A key that matches no row in the adapter changes
                // nothing.
                if (scopeStatus != null) {
                    adapter.notifyScopeChanged(scopeStatus.getScopeKey());
                }
            }

            // Change indices refer to the new state of the results, so they can be read from
            // results directly.
            for (int i = 0; i < changeSet.getChanges().length; i++) {
                int index = changeSet.getChanges()[i];
                SyncScopeStatus scopeStatus = results.get(index);
                if (scopeStatus != null) {
                    adapter.notifyScopeChanged(scopeStatus.getScopeKey());
                }
            }
        }
    };

    /**
     * Needs only a Context; the intent carries no extras.
     */
    public static void start(Context c) {
        c.startActivity(new Intent(c, SyncManifestActivity.class));
    }

    /**
     * Builds the fixed manifest of three sections in this order, each scope with a display title
     * and a scope key. The key must equal the one stored in SyncScopeStatus, or listener refreshes
     * will not find the row. Called once from onCreate, after syncManager is set.
     */
    protected List<SyncSection> buildSections() {
        List<SyncSection> output = new ArrayList<>();
        SyncSection itemLookup = new SyncSection("Item Lookup", null);
        itemLookup.getScopes().add(new SyncScope(syncManager, "Item", null, "sync.scope.item", true));
        itemLookup.getScopes().add(new SyncScope(syncManager, "Barcode Lookup", null, "sync.scope.barcodeLookup", true));
        itemLookup.getScopes().add(new SyncScope(syncManager, "Matrix", null, "sync.scope.matrixItem", true));
        itemLookup.getScopes().add(new SyncScope(syncManager, "Package", null, "sync.scope.packageItem", true));
        itemLookup.getScopes().add(new SyncScope(syncManager, "Unique Item", null, "sync.scope.uniqueItem", true));
        itemLookup.getScopes().add(new SyncScope(syncManager, "Alternate Unique Item", null, "sync.scope.alternateUniqueItem", true));
        itemLookup.getScopes().add(new SyncScope(syncManager, "Batch Item", null, "sync.scope.batchItem", true));
        itemLookup.getScopes().add(new SyncScope(syncManager, "Stock (Global)", null, "sync.scope.stock.global", true));
        // The title includes the session location's name, so the session and its location must be
        // non-null here. onCreate returns before this point when there is no session.
        itemLookup.getScopes().add(new SyncScope(syncManager, String.format("Stock (%s)", getSession().getLocation().getName()), null, "sync.scope.stock", true));
        itemLookup.getScopes().add(new SyncScope(syncManager, "Item Vendor", null, "sync.scope.itemVendor", true));
        output.add(itemLookup);

        SyncSection stockTake = new SyncSection("Stock Take Segment", null);
        stockTake.getScopes().add(new SyncScope(syncManager, "Profile", null, "sync.scope.profile", true));
        stockTake.getScopes().add(new SyncScope(syncManager, "Profile Item", null, "sync.scope.profileItem", true));
        stockTake.getScopes().add(new SyncScope(syncManager, "Profile Location", null, "sync.scope.profileLocation", true));
        output.add(stockTake);

        SyncSection storage = new SyncSection("Storage", null);
        storage.getScopes().add(new SyncScope(syncManager, "Cell", null, "sync.scope.cell", true));
        output.add(storage);

        return output;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the activity sets no content and creates no manager. This is why
        // onDestroy checks syncManager for null.
        if (getSession() == null) {
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The layout must be set before ButterKnife.bind so that the RecyclerView can be found.
        setContentView(R.layout.activity_sync_manifest);

        ButterKnife.bind(this);

        // Must come before buildSections, which passes this manager to every SyncScope.
        syncManager = new SyncManager(getSession());
        syncResults = syncManager.observeResults();

        adapter = new SyncManifestAdapter(buildSections());
        vSyncManifestRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        vSyncManifestRecyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_sync_manifest, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Still null when onCreate returned early for lack of a session.
        if (this.syncManager != null) {
            this.syncManager.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_sync_all:
                AlertDialog.Builder action1 = new AlertDialog.Builder(this);
                action1.setTitle(R.string.sync_all_incremental_title);
                action1.setMessage(R.string.sync_all_incremental_desc);
                // The incremental path queues all scopes and keeps the existing sync state.
                action1.setPositiveButton(R.string.sync_all_incremental_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session is checked again when the button is clicked. Without one,
                        // nothing is queued and no toast is shown.
                        if (getSession() != null) {
                            XilnexSyncService.syncAll(SyncManifestActivity.this);
                            Toast.makeText(SyncManifestActivity.this, R.string.sync_all_incremental_started, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                action1.setNegativeButton(R.string.general_cancel, null);
                action1.show();
                return true;
            case R.id.action_sync_all_from_start:
                AlertDialog.Builder action2 = new AlertDialog.Builder(this);
                action2.setTitle(R.string.sync_all_fromStart_title);
                action2.setMessage(R.string.sync_all_fromStart_desc);
                action2.setPositiveButton(R.string.general_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getSession() != null) {
                            // The order matters. Running sync is stopped first so that the reset
                            // does not overlap it. A short-lived manager then does the reset and
                            // is closed before the full sync starts.
                            XilnexSyncService.stopSync(SyncManifestActivity.this);
                            // Uses its own manager, separate from the field, and closes it
                            // straight after the reset.
                            SyncManager syncManager1 = new SyncManager(getSession());
                            syncManager1.reset();
                            syncManager1.close();
                            XilnexSyncService.syncAll(SyncManifestActivity.this);
                            Toast.makeText(SyncManifestActivity.this, R.string.sync_all_fromStart_started, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                action2.setNegativeButton(R.string.general_cancel, null);
                action2.show();
                return true;
        }

        // Items this screen does not handle fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the listener is registered only while the activity
        // is started.
        syncResults.addChangeListener(changeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        syncResults.removeChangeListener(changeListener);
    }
}
