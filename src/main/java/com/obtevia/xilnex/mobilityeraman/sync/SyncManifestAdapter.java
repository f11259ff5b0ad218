/*
 * Shows the sync manifest as one flat list in which each section header is followed by its scopes.
 * The constructor flattens the sections once. Each row's layout resource id doubles as its view
 * type, so getItemViewType, onCreateViewHolder and onBindViewHolder agree on the two row kinds.
 * Scope rows show the last sync state; tapping one asks for confirmation before queueing a sync of
 * that single scope for the configured location. notifyScopeChanged lets the activity refresh one
 * row by scope key.
 */
package com.obtevia.xilnex.mobilityeraman.sync;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtevia.xilnex.mobilityeraman.R;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import com.core.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncManifestAdapter extends RecyclerView.Adapter {
    /**
     * Headers and scopes interleaved in display order. An index into this list is an adapter
     * position.
     */
    private List<SyncManifestItem> items = new ArrayList<>();

    /**
     * With the activity's sections this gives 17 rows: Item Lookup at 0 and its 10 scopes at 1 to
     * 10, Stock Take Segment at 11 and its 3 scopes at 12 to 14, Storage at 15 and Cell at 16.
     */
    SyncManifestAdapter(List<SyncSection> sections) {
        for (SyncSection section : sections) {
            this.items.add(section);
            this.items.addAll(section.getScopes());
        }
    }

    /**
     * A linear search for the first scope row with an equal key. Only that row is rebound, and a
     * key that matches no row changes nothing.
     */
    void notifyScopeChanged(String scopeKey) {
        for (int i = 0; i < items.size(); i++) {
            SyncManifestItem manifestItem = items.get(i);
            if (manifestItem instanceof SyncScope) {
                if (((SyncScope)manifestItem).getScopeKey().equals(scopeKey)) {
                    // refresh the row of the matching scope
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout id lets onCreateViewHolder inflate it directly. Any item that is
        // neither a section nor a scope throws.
        SyncManifestItem manifestItem = items.get(position);
        if (manifestItem instanceof SyncSection) {
            return R.layout.item_sync_manifest_header;
        } else if (manifestItem instanceof SyncScope) {
            return R.layout.item_sync_manifest_scope;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof SyncManifestHeaderVH) {
            SyncManifestHeaderVH syncManifestHeaderVH = (SyncManifestHeaderVH) holder;
            syncManifestHeaderVH.bind((SyncSection) items.get(pos));
        } else if (holder instanceof SyncManifestScopeVH) {
            SyncManifestScopeVH syncManifestScopeVH = (SyncManifestScopeVH) holder;
            syncManifestScopeVH.bind((SyncScope) items.get(pos));
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = li.inflate(viewType, parent, false);

        if (viewType == R.layout.item_sync_manifest_header) {
            return new SyncManifestHeaderVH(v);
        } else if (viewType == R.layout.item_sync_manifest_scope) {
            return new SyncManifestScopeVH(v);
        }
        else {
            throw new UnsupportedOperationException();
        }
    }

    class SyncManifestScopeVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.vSyncScope)
        TextView vSyncScope;
        @BindView(R.id.vSyncInfo)
        TextView vSyncInfo;
        @BindView(R.id.vSyncButton)
        ImageView vSyncButton;
        @BindView(R.id.vLastSyncTimestamp)
        TextView vLastSyncTimestamp;

        /**
         * Reset on every bind because holders are recycled. The click handler reads it, so the
         * dialog targets the scope the row is showing now.
         */
        SyncScope scope;

        SyncManifestScopeVH(View itemView) {
            super(itemView);
            // The whole row is the click target, not only vSyncButton.
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        public void bind(SyncScope syncScope) {
            scope = syncScope;

            vSyncScope.setText(syncScope.getTitle());
            Date lastSync = syncScope.getLastSyncDate();

            // There are three states: never synced, fully synced, or partially synced. The last
            // two each show the formatted date in their own string.
            if (lastSync == null) {
                vSyncInfo.setText(itemView.getContext().getString(R.string.sync_scopeStatus_notSync));
            } else {
                if (syncScope.isFullSync()) {
                    vSyncInfo.setText(itemView.getContext().getString(R.string.sync_scopeStatus_lastSyncAt, DateFormatter.format(lastSync)));
                } else {
                    vSyncInfo.setText(itemView.getContext().getString(R.string.sync_scopeStatus_partialSyncAt, DateFormatter.format(lastSync)));
                }
            }

            String lastSyncTimestamp = syncScope.getLastSyncTimestamp();
            vLastSyncTimestamp.setText(lastSyncTimestamp);
            // The view is removed from the layout when there is no timestamp, rather than left as
            // a blank line.
            vLastSyncTimestamp.setVisibility(lastSyncTimestamp == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(final View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(R.string.sync_scope_incremental_title);
            builder.setMessage(view.getContext().getString(R.string.sync_scope_incremental_desc, scope.getTitle()));
            builder.setPositiveButton(R.string.general_add, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without settings there is no location id, so nothing is queued and no toast
                    // is shown.
                    Settings settings = SettingsProvider.getInstance().getSettings();
                    if (settings != null) {
                        // The request pairs this scope's key with the location id taken from
                        // settings.
                        XilnexSyncService.enqueue(view.getContext(), false,
                                SyncRequest.create(scope.getScopeKey(), settings.getLocationId()));
                        Toast.makeText(view.getContext(), R.string.sync_scope_addedToQueue, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(R.string.general_cancel, null);
            builder.show();
        }
    }

    class SyncManifestHeaderVH extends RecyclerView.ViewHolder {
        @BindView(R.id.vSyncGroup)
        TextView vSyncGroup;

        SyncManifestHeaderVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(SyncSection syncSection) {
            vSyncGroup.setText(syncSection.getTitle());
        }
    }
}
