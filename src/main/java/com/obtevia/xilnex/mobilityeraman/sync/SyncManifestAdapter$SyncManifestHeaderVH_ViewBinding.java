/*
 * Assigns SyncManifestHeaderVH's vSyncGroup from the inflated header row. The TextView is
 * required, so the lookup fails if it is missing. unbind is empty and leaves the field set.
 */
package com.obtevia.xilnex.mobilityeraman.sync;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class SyncManifestAdapter$SyncManifestHeaderVH_ViewBinding implements Unbinder {
  public SyncManifestAdapter$SyncManifestHeaderVH_ViewBinding(SyncManifestAdapter.SyncManifestHeaderVH target,
      View source) {
    target.vSyncGroup = Utils.findRequiredViewAsType(source, R.id.vSyncGroup, "field 'vSyncGroup'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
