package com.obtevia.xilnex.mobilityeraman.sync;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of sync scopes.
 */
class SyncSection implements SyncManifestItem {
    private final String title;
    private final List<SyncScope> scopes = new ArrayList<>();

    /**
     * @param description shown under the title when given; the manifest gives none.
     */
    SyncSection(String title, String description) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    List<SyncScope> getScopes() {
        return scopes;
    }
}
