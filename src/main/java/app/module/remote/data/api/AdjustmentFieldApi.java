/*
 * Fetches the adjustment field list with a GET request and passes the parsed list to the listener.
 * A reply without data goes to the error listener as an ApiError. The request is tagged with
 * listenerState so its owner can cancel it through EventBus.cancel.
 */
package app.module.remote.data.api;

import android.net.Uri;

import app.inventory.api.BaseApi;
import app.module.remote.data.api.model.AdjustmentField;
import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * GET adjustment/field: the fields a kind of adjustment has and which of them are required.
 */
public class AdjustmentFieldApi extends BaseApi {

    @Override
    protected Uri.Builder buildUri() {
        return super.buildUri().appendPath("adjustment").appendPath("field");
    }

    public void getAdjustmentFields(AdjustmentField.Kind kind, final Listener<List<AdjustmentField>> listener,
                                    final ErrorListener errorListener, Object listenerState, boolean shouldCache) {
        // The query value is the fixed string StockAdjustment, the serialized name of Kind's one
        // constant.
        String url = buildUri().appendQueryParameter("kind", "StockAdjustment")
                .build().toString();
        Type responseType = new TypeToken<ApiResponse<List<AdjustmentField>>>() {
        }.getType();
        // This constructor sends no command id, and the null body makes getBody return null, so
        // the GET has no body.
        ApiRequest<Object, ApiResponse<List<AdjustmentField>>> request = new ApiRequest<>(Request.Method.GET, url, responseType, null,
                new Listener<ApiResponse<List<AdjustmentField>>>() {
                    @Override
                    public void onResponse(ApiResponse<List<AdjustmentField>> apiResponse) {
                        // An empty list still counts as data. Only a missing envelope or null data
                        // is an error, and with no error listener such a reply reaches no one.
                        if (apiResponse != null && apiResponse.getData() != null) {
                            listener.onResponse(apiResponse.getData());
                        } else if (errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }
                }, errorListener, getHeaders());
        // Tagging by listenerState lets the owner cancel every request it started with a single
        // EventBus.cancel call.
        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }
}
