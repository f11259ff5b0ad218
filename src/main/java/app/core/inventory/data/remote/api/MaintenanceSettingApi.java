/*
 * Fetches maintenance settings from the server. The overridden URI builder adds the endpoint path,
 * and getSettings adds the query, queues a GET and unwraps the reply envelope for the listener.
 */
package app.core.inventory.data.remote.api;

import android.net.Uri;

import app.inventory.api.BaseApi;
import app.inventory.model.MaintenanceSetting;
import app.inventory.model.MaintenanceSettingsResponse;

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
 * GET maintenance/setting: the values the server keeps for one category and type of setting.
 */
public class MaintenanceSettingApi extends BaseApi {

    /**
     * Every URI this class builds ends in maintenance/setting after the base path, so getSettings
     * only has to add its query.
     */
    @Override
    protected Uri.Builder buildUri() {
        Uri.Builder builder = super.buildUri();
        builder.appendPath("maintenance");
        builder.appendPath("setting");
        return builder;
    }

    /**
     * The listener gets the settings of the category and type; a reply without data goes to the
     * error listener.
     */
    public void getSettings(String category, String type, final Listener<List<MaintenanceSetting>> listener,
                            final ErrorListener errorListener, Object listenerState, boolean shouldCache) {
        Uri.Builder uri = buildUri();
        // Example: category A and type B give .../maintenance/setting?category=A&type=B, with
        // Uri.Builder encoding the values.
        uri.appendQueryParameter("category", category);
        uri.appendQueryParameter("type", type);
        Type responseType = new TypeToken<ApiResponse<MaintenanceSettingsResponse>>() {
        }.getType();
        ApiRequest<Object, ApiResponse<MaintenanceSettingsResponse>> request = new ApiRequest<>(Request.Method.GET, uri.build().toString(), responseType, null,
                new Listener<ApiResponse<MaintenanceSettingsResponse>>() {
                    @Override
                    public void onResponse(ApiResponse<MaintenanceSettingsResponse> apiResponse) {
                        // Only the settings list inside the data reaches the listener. When the
                        // error listener is null, a reply without data is not reported at all.
                        if (apiResponse != null && apiResponse.getData() != null) {
                            listener.onResponse(apiResponse.getData().getMaintenanceSettings());
                        } else if (errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }
                }, errorListener, getHeaders());
        // The tag lets the caller cancel this request by its state object through the queue, and
        // shouldCache lets Volley answer from its cache.
        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }
}
