/*
 * Loads the account's outlet list with a GET to the outlet path under the base URL. It unwraps the
 * envelope's outlet list for the listener. A reply without one becomes an ApiError for the error
 * listener when one was given.
 */
package app.inventory.api;

import android.net.Uri;

import app.inventory.model.Outlet;
import app.inventory.model.OutletListResponse;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * GET outlet: the account's outlets, for picking a location.
 */
public class OutletLoader extends BaseApi {

    @Override
    protected Uri.Builder buildUri() {
        Uri.Builder builder = super.buildUri();
        // The base builder comes from the configured base URL, so this path is added after it.
        builder.appendPath("outlet");
        return builder;
    }

    /**
     * The listener gets the outlet list; a reply without one goes to the error listener.
     */
    public void load(final Listener<List<Outlet>> listener, final ErrorListener errorListener, Object listenerState, boolean shouldCache) {
        Type responseType = new TypeToken<ApiResponse<OutletListResponse>>() {
        }.getType();
        ApiRequest<Object, ApiResponse<OutletListResponse>> request = new ApiRequest<>(Request.Method.GET, buildUri().build().toString(), responseType, null,
                new Listener<ApiResponse<OutletListResponse>>() {
                    @Override
                    public void onResponse(ApiResponse<OutletListResponse> apiResponse) {
                        // All three levels must be present, because a reply with data but no
                        // outlet list also counts as a failure.
                        if (apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getOutlets() != null) {
                            listener.onResponse(apiResponse.getData().getOutlets());
                        } else if (errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }
                }, errorListener, getHeaders());
        // The caller's state object is used as the request tag.
        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }
}
