/*
 * Shared sending step for the document services. It wraps the requested data type in the response
 * envelope, builds the request with the session headers, and queues it on the app's request queue
 * with the caller's tag and cache choice.
 */
package app.inventory.api;

import android.net.Uri;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;

import java.lang.reflect.Type;

/**
 * Base of the document services: sends one request, tagged with its owner, and hands the
 * envelope's data to the listener.
 */
public abstract class DocumentApi extends BaseApi {

    protected <T> void send(int method, Uri.Builder uri, Type dataType, Object body, final Listener<T> listener,
                            ErrorListener errorListener, Object tag, boolean shouldCache) {
        // For example, a data type of PurchaseOrder gives the response type
        // ApiResponse<PurchaseOrder>, which Gson then parses.
        Type responseType = TypeToken.getParameterized(ApiResponse.class, dataType).getType();
        ApiRequest<Object, ApiResponse<T>> request = new ApiRequest<>(method, uri.build().toString(), responseType, body,
                response -> listener.onResponse(response == null ? null : response.getData()),
                errorListener, getHeaders());
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }
}
