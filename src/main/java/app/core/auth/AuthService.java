package app.core.auth;

import android.content.Context;

import app.core.api.ApiCallback;
import app.core.session.LoginResponse;

/**
 * Signs a user in, or restores a saved session from its stored credentials. Requests are tagged
 * with the given context.
 */
public interface AuthService {

    void login(LoginRequest request, ApiCallback<LoginResponse> callback, Context context);

    void restore(LoginRequest credentials, ApiCallback<LoginResponse> callback, Context context);
}
