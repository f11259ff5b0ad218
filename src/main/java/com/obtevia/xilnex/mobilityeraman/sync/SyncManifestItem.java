package com.obtevia.xilnex.mobilityeraman.sync;

/**
 * A row of the sync manifest: a section header or one of its scopes.
 */
interface SyncManifestItem {
}
