package app.inventory.api;

import android.content.Context;
import android.net.Uri;

import com.obtevia.xilnex.mobilityeraman.R;

import app.core.AppContext;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the server APIs: the base URL, a preference that defaults to the api_base_url string,
 * and the headers that carry the session key.
 */
public abstract class BaseApi {
    public static final String PREFERENCES = "app";
    public static final String KEY_BASE_URL = "api.baseUrl";

    protected Uri.Builder buildUri() {
        Context context = AppContext.getContext();
        String baseUrl = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_BASE_URL, context.getString(R.string.api_base_url));
        return Uri.parse(baseUrl).buildUpon();
    }

    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        Settings settings = SettingsProvider.getInstance().getSettings();
        if (settings != null && settings.getSessionKey() != null) {
            headers.put("Authorization", "Bearer " + settings.getSessionKey());
        }
        return headers;
    }
}
