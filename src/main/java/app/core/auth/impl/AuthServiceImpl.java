/*
 * Sends login and restore requests as JSON POSTs through the shared request queue. Both go through
 * one helper that builds the URL, checks the reply and reports to the callback.
 */
package app.core.auth.impl;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import app.core.api.ApiCallback;
import app.core.api.ApiException;
import app.core.auth.AuthService;
import app.core.auth.LoginRequest;
import app.core.session.LoginResponse;
import app.inventory.api.BaseApi;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;

import java.lang.reflect.Type;

/**
 * POSTs the credentials to auth/login, or to auth/restore with the saved session key, and hands
 * the reply on with the credentials that were sent.
 */
public class AuthServiceImpl extends BaseApi implements AuthService {

    @Override
    public void login(LoginRequest request, ApiCallback<LoginResponse> callback, Context context) {
        send("login", request, callback, context);
    }

    @Override
    public void restore(LoginRequest credentials, ApiCallback<LoginResponse> callback, Context context) {
        send("restore", credentials, callback, context);
    }

    /**
     * action becomes the last path segment, so login posts to auth/login and restore posts to
     * auth/restore. The credentials are the request body in both cases.
     */
    private void send(String action, final LoginRequest credentials, final ApiCallback<LoginResponse> callback, Context context) {
        String url = buildUri().appendPath("auth").appendPath(action).build().toString();
        Type responseType = new TypeToken<ApiResponse<LoginResponse>>() {
        }.getType();

        ApiRequest<LoginRequest, ApiResponse<LoginResponse>> request = new ApiRequest<>(Request.Method.POST, url, responseType, credentials,
                apiResponse -> {
                    LoginResponse result = apiResponse == null ? null : apiResponse.getData();
                    // A reply counts only when it has data and a non-empty session token.
                    // Otherwise the error carries the server's message, or null when no envelope
                    // came.
                    if (result == null || TextUtils.isEmpty(result.getSessionToken())) {
                        callback.onError(new ApiException(apiResponse == null ? null : apiResponse.getMessage()));
                        return;
                    }
                    // Attaching the credentials that were sent lets the caller store them to
                    // restore the session later.
                    result.setCredentials(credentials);
                    callback.onSuccess(result);
                }, callback::onError, getHeaders());
        // Tagging with the context lets a screen's requests be cancelled together, and turning
        // caching off keeps the login reply out of Volley's cache.
        request.setTag(context);
        request.setShouldCache(false);
        EventBus.getInstance().add(request);
    }
}
