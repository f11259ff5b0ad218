package com.core.retail.module.session.store;

import app.core.settings.Settings;

/**
 * The signed-in session the segment presenter works in.
 */
public class SessionStore {
    private final Settings settings;

    public SessionStore(Settings settings) {
        this.settings = settings;
    }

    public Settings getSettings() {
        return settings;
    }
}
