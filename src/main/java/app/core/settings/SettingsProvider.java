package app.core.settings;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.core.AppContext;

/**
 * Keeps the session's Settings in the app's preferences, so a restart finds it again.
 */
public class SettingsProvider {
    private static final String PREFERENCES = "session";
    private static final String KEY_SETTINGS = "settings";
    private static final SettingsProvider INSTANCE = new SettingsProvider();

    private final Gson gson = new Gson();

    public static SettingsProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The saved session, or null when nobody is signed in.
     */
    public Settings getSettings() {
        String json = preferences().getString(KEY_SETTINGS, null);
        return json == null ? null : gson.fromJson(json, Settings.class);
    }

    public void save(Settings settings) {
        preferences().edit().putString(KEY_SETTINGS, gson.toJson(settings)).apply();
    }

    private SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences(PREFERENCES, android.content.Context.MODE_PRIVATE);
    }
}
