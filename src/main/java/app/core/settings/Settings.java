package app.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContext;
import app.core.auth.LoginRequest;
import app.core.module.session.model.CompanyInfo;
import app.core.session.LoginResponse;
import app.inventory.api.BaseApi;
import app.inventory.model.Outlet;
import app.network.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in session: the key sent with every request, the credentials to restore it, and the
 * user, outlet, location, permissions and flags the screens read. Saved by SettingsProvider.
 */
public class Settings {
    private String sessionKey;
    private LoginRequest credentials;
    private int accountId;
    private String licenseKey;
    private User user;
    private Outlet outlet;
    private Outlet location;
    private List<String> permissions = new ArrayList<>();
    private Map<String, Boolean> flags = new HashMap<>();
    private Map<String, Double> values = new HashMap<>();
    private CompanyInfo company;

    public Settings(String sessionKey, LoginResponse response, int accountId, String licenseKey) {
        this.sessionKey = sessionKey;
        this.credentials = response.getCredentials();
        this.accountId = accountId;
        this.licenseKey = licenseKey;
        this.user = response.getUser();
        this.outlet = response.getOutlet();
        // A user without a separate stock location works in the outlet's own.
        this.location = response.getLocation() != null ? response.getLocation() : response.getOutlet();
        if (response.getPermissions() != null) {
            permissions.addAll(response.getPermissions());
        }
        if (response.getFlags() != null) {
            flags.putAll(response.getFlags());
        }
        this.company = response.getCompany();
        if (response.getValues() != null) {
            values.putAll(response.getValues());
        }
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public LoginRequest getCredentials() {
        return credentials;
    }

    public int getAccountId() {
        return accountId;
    }

    public User getUser() {
        return user;
    }

    public Outlet getOutlet() {
        return outlet;
    }

    public Outlet getLocation() {
        return location;
    }

    public String getLocationId() {
        return location == null ? null : location.getId();
    }

    /**
     * The name of a module's local store for this account and location.
     */
    public String getRealmName(String module) {
        return module + "-" + accountId + "-" + getLocationId();
    }

    /**
     * Preferences kept per account and user, such as a screen's camera mode.
     */
    public SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences(
                "session-" + accountId + "-" + (user == null ? "" : user.getId()), Context.MODE_PRIVATE);
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public boolean isEnabled(String flag) {
        return Boolean.TRUE.equals(flags.get(flag));
    }

    public CompanyInfo getCompany() {
        return company;
    }

    /**
     * A module setting that is on or off, such as whether the vendor's products are checked.
     */
    public boolean getSetting(String key, boolean defaultValue) {
        return getConfig(key, (Boolean) defaultValue);
    }

    /**
     * A numeric module setting, such as a number of decimal places.
     */
    public double getSetting(String key, double defaultValue) {
        return getConfig(key, (Double) defaultValue);
    }

    /**
     * A numeric setting of the account, or the default when the server gave none.
     */
    public Double getDouble(String name, Double defaultValue) {
        return getConfig(name, defaultValue);
    }

    /**
     * The code of the outlet the user works at.
     */
    public String getStoreCode() {
        return outlet == null ? null : outlet.getId();
    }

    public String getUserName() {
        return user == null ? null : user.getName();
    }

    /**
     * The queue the session's server requests go through, where their owners cancel them.
     */
    public EventBus getApi() {
        return EventBus.getInstance();
    }

    /**
     * The flag's value, or the given default when the session does not carry the flag.
     */
    public boolean isEnabled(String flag, boolean defaultValue) {
        return getSetting(flag, defaultValue);
    }

    /**
     * The app's own preferences, shared by every session on the device.
     */
    public SharedPreferences getAppPreferences() {
        return AppContext.getContext().getSharedPreferences(BaseApi.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The flag's value, or the given default when the server sent none.
     */
    public boolean getFlag(String flag, boolean defaultValue) {
        return getSetting(flag, defaultValue);
    }

    /**
     * A switch of the server's configuration, sent with the flags, or the default.
     */
    public Boolean getConfig(String key, Boolean defaultValue) {
        Boolean value = flags.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * A number of the server's configuration, such as the quantity decimals, or the default.
     */
    public Double getConfig(String key, Double defaultValue) {
        Double value = values.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The signed-in user as the server describes it.
     */
    public static class User {
        private String id;
        private String name;
        private String username;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }
    }
}
