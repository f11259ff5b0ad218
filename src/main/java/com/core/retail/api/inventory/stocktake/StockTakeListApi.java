/*
 * Fetches stock-take settings. buildUri adds stockTake/setting to BaseApi's base URI, and
 * fetchSettings adds the kind query parameter and sends a GET through the shared EventBus queue.
 * Gson parses the body into an ApiResponse wrapper, whose data list goes to the listener; failures
 * go to errorListener.
 */
package com.core.retail.api.inventory.stocktake;

import android.net.Uri;

import app.inventory.api.BaseApi;
import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.core.retail.api.inventory.stocktake.model.SettingItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * GET stockTake/setting: the settings of one kind of stock take.
 */
public class StockTakeListApi extends BaseApi {

    @Override
    protected Uri.Builder buildUri() {
        return super.buildUri().appendPath("stockTake").appendPath("setting");
    }

    public void fetchSettings(SettingItem.Kind kind, final Listener<List<SettingItem>> listener,
                              final ErrorListener errorListener, Object listenerState, boolean shouldCache) {
        String url = buildUri().appendQueryParameter("kind", "StockTakeBySegment").build().toString();
        // The anonymous TypeToken subclass keeps the full generic type, which erasure would
        // otherwise lose, so Gson can build the list of SettingItem.
        Type responseType = new TypeToken<ApiResponse<List<SettingItem>>>() {
        }.getType();
        ApiRequest<Object, ApiResponse<List<SettingItem>>> request = new ApiRequest<>(Request.Method.GET, url, responseType, null,
                new Listener<ApiResponse<List<SettingItem>>>() {
                    @Override
                    public void onResponse(ApiResponse<List<SettingItem>> apiResponse) {
                        // A reply with no body or no data counts as a failure and reaches
                        // errorListener as an empty ApiError; when errorListener is null the reply
                        // is dropped.
                        if (apiResponse != null && apiResponse.getData() != null) {
                            listener.onResponse(apiResponse.getData());
                        } else if (errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }
                }, errorListener, getHeaders());
        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }
}
