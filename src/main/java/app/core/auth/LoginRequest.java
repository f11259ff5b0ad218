package app.core.auth;

/**
 * The credentials sent to log in. The same object is kept in the settings to restore the session.
 */
public class LoginRequest {
    private String username;
    private String password;

    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }
}
