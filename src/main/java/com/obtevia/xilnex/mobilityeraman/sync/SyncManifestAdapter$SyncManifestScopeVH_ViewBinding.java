/*
 * Looks up the four views of a scope row in the inflated item view and assigns them to
 * SyncManifestScopeVH: title, status text, sync button and last-sync timestamp. Every lookup is
 * required, so the scope row layout must contain each id with the matching view type. unbind is
 * empty, so the references stay in place.
 */
package com.obtevia.xilnex.mobilityeraman.sync;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class SyncManifestAdapter$SyncManifestScopeVH_ViewBinding implements Unbinder {
  public SyncManifestAdapter$SyncManifestScopeVH_ViewBinding(SyncManifestAdapter.SyncManifestScopeVH target,
      View source) {
    target.vSyncScope = Utils.findRequiredViewAsType(source, R.id.vSyncScope, "field 'vSyncScope'", TextView.class);
    target.vSyncInfo = Utils.findRequiredViewAsType(source, R.id.vSyncInfo, "field 'vSyncInfo'", TextView.class);
    target.vSyncButton = Utils.findRequiredViewAsType(source, R.id.vSyncButton, "field 'vSyncButton'", ImageView.class);
    target.vLastSyncTimestamp = Utils.findRequiredViewAsType(source, R.id.vLastSyncTimestamp, "field 'vLastSyncTimestamp'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
