package app.core.session;

import app.core.auth.LoginRequest;
import app.core.settings.Settings;
import app.inventory.model.Outlet;
import app.core.module.session.model.CompanyInfo;

import java.util.List;
import java.util.Map;

/**
 * The server's reply to a login or restore: the session token, the account and licence key, and
 * the user's outlet, location, permissions and flags. The credentials that were sent are kept with
 * it so the session can be restored later.
 */
public class LoginResponse {
    private String sessionToken;
    private int accountId;
    private String licenseKey;
    private Settings.User user;
    private Outlet outlet;
    private Outlet location;
    private List<String> permissions;
    private Map<String, Boolean> flags;
    private Map<String, Double> values;
    private CompanyInfo company;
    private LoginRequest credentials;

    public String getSessionToken() {
        return sessionToken;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public Settings.User getUser() {
        return user;
    }

    public Outlet getOutlet() {
        return outlet;
    }

    public Outlet getLocation() {
        return location;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    public CompanyInfo getCompany() {
        return company;
    }

    public Map<String, Double> getValues() {
        return values;
    }

    public LoginRequest getCredentials() {
        return credentials;
    }

    public void setCredentials(LoginRequest credentials) {
        this.credentials = credentials;
    }
}
