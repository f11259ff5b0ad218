/*
 * Connects SyncManifestActivity's annotated field to its layout. The constructor looks up
 * vSyncManifestRecyclerView in the given root view and assigns it, and the lookup fails if the
 * view is missing or of another type. unbind is empty, so the reference stays set.
 */
package com.obtevia.xilnex.mobilityeraman.sync;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtevia.xilnex.mobilityeraman.R;

public class SyncManifestActivity_ViewBinding implements Unbinder {
  public SyncManifestActivity_ViewBinding(SyncManifestActivity target, View source) {
    target.vSyncManifestRecyclerView = Utils.findRequiredViewAsType(source, R.id.vSyncManifestRecyclerView, "field 'vSyncManifestRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
