/*
 * Builds REST calls for inventory movements under the base URI plus a movement path segment, and
 * passes each request to the shared EventBus instance to be sent asynchronously. Every public
 * method follows the same order: build the URL, capture a Gson type for the ApiResponse wrapper,
 * read headers from the base class, and construct an ApiRequest whose inner listener unwraps the
 * payload. It then sets the tag and cache flag and enqueues the request. Callers get either the
 * unwrapped MovementHeader data on their Listener or an ApiError on their ErrorListener; nothing
 * is returned directly.
 */
package app.inventory.api;

import android.net.Uri;

import app.inventory.model.MovementHeader;
import app.inventory.model.MovementHeaderResponse;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;

import util.DateUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MovementApi extends BaseApi {

    /**
     * Every endpoint below starts from this builder, so the movement segment sits after whatever
     * path the superclass produces and before any id, sub-path or query.
     */
    @Override
    protected Uri.Builder buildUri() {
        Uri.Builder builder = super.buildUri();
        builder.appendPath("movement");
        return builder;
    }

    public void createMovement(String commandId, MovementHeader header, final Listener<MovementHeader> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Creation POSTs to the collection root itself with no id segment, giving base/movement.
        String apiUrl = buildUri().build().toString();

        // The anonymous TypeToken subclass keeps the full generic type
        // ApiResponse<MovementHeaderResponse> past erasure, so the reply can be deserialized into
        // the wrapper rather than a raw type.
        Type responseType = new TypeToken<ApiResponse<MovementHeaderResponse>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        // The header is nested inside the same MovementHeaderResponse type used for replies
        // instead of being sent on its own as the body.
        MovementHeaderResponse movementHeaderRequest = new MovementHeaderResponse();
        movementHeaderRequest.setMovementHeader(header);

        // Write calls pass commandId as the first constructor argument; the read methods below use
        // the constructor without it.
        ApiRequest<MovementHeaderResponse, ApiResponse<MovementHeaderResponse>> request = new ApiRequest<>(commandId, Request.Method.POST, apiUrl, responseType, movementHeaderRequest,
                new Listener<ApiResponse<MovementHeaderResponse>>() {

                    @Override
                    public void onResponse(ApiResponse<MovementHeaderResponse> apiResponse) {
                        // A null response, data wrapper or header is reported as a new ApiError
                        // instead of a success. When listener is null nothing is reported at all,
                        // even if errorListener is set.
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getMovementHeader() != null) {
                            listener.onResponse(apiResponse.getData().getMovementHeader());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        // The Volley tag lets requests be grouped by listenerState, for example when cancelling by
        // tag. setShouldCache decides whether Volley may cache this response.
        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    public void getMovement(long id, final Listener<MovementHeader> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Example: id 42 gives base/movement/42.
        String apiUrl = buildUri().appendPath(Long.toString(id)).build().toString();

        Type responseType = new TypeToken<ApiResponse<MovementHeaderResponse>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        ApiRequest<Object, ApiResponse<MovementHeaderResponse>> request = new ApiRequest<>(Request.Method.GET, apiUrl, responseType, null,
                new Listener<ApiResponse<MovementHeaderResponse>>() {

                    @Override
                    public void onResponse(ApiResponse<MovementHeaderResponse> apiResponse) {
                        // Only the data wrapper is checked here, so a null movement header inside
                        // non-null data reaches the listener as null rather than going to
                        // errorListener.
                        if (listener != null && apiResponse != null && apiResponse.getData() != null) {
                            listener.onResponse(apiResponse.getData().getMovementHeader());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);

        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    public void searchMovements(
            String movementType,
            String docStatus,
            Date fromDate,
            Date toDate,
            String outletId,
            final Listener<List<MovementHeader>> listener, ErrorListener errorListener, Object listenerState, boolean shouldCache) {

        // Each filter is optional and a null argument leaves its parameter out. Passing all nulls
        // queries base/movement/query with no parameters.
        Uri.Builder builder = buildUri().appendPath("query");

        if (movementType != null)
            builder.appendQueryParameter("movementType", movementType);

        if (docStatus != null)
            builder.appendQueryParameter("documentStatus", docStatus);

        // Dates are formatted by DateUtils.formatDate and sent under the names datefrom and
        // dateto, in exactly that case.
        if (fromDate != null)
            builder.appendQueryParameter("datefrom", DateUtils.formatDate(fromDate));

        if (toDate != null)
            builder.appendQueryParameter("dateto", DateUtils.formatDate(toDate));

        if (outletId != null)
            builder.appendQueryParameter("outletid", outletId);

        String apiUrl = builder.build().toString();

        Type responseType = new TypeToken<ApiResponse<MovementHeaderResponse>>() {
        }.getType();
        Map<String, String> headers = getHeaders();

        ApiRequest<Object, ApiResponse<MovementHeaderResponse>> request = new ApiRequest<>(Request.Method.GET, apiUrl, responseType, null,
                new Listener<ApiResponse<MovementHeaderResponse>>() {

                    @Override
                    public void onResponse(ApiResponse<MovementHeaderResponse> apiResponse) {
                        // The list is read through getMovementHeaders, the plural accessor of the
                        // same wrapper that the other methods read singly. An empty but non-null
                        // list still counts as success.
                        if (listener != null && apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getMovementHeaders() != null) {
                            listener.onResponse(apiResponse.getData().getMovementHeaders());
                        } else if (listener != null && errorListener != null) {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }

                }, errorListener, headers);


        request.setTag(listenerState);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }


}
