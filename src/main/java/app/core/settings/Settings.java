package app.core.settings;

import app.core.auth.LoginRequest;
import app.core.session.LoginResponse;
import app.inventory.model.Outlet;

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

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public boolean isEnabled(String flag) {
        return Boolean.TRUE.equals(flags.get(flag));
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
