/*
 * Queries the server for the storage cells where items lie. fetchLocations turns a LocationRequest
 * into a GET URL, queues it on the shared EventBus and unwraps the ApiResponse envelope. It hands
 * the list to the listener, or an ApiError to the error listener. LocationRequest is built through
 * its Builder, which fixes primaryOnly and optionally an item id.
 */
package shared.core.app.data.remote.location;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import app.inventory.api.BaseApi;
import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;
import shared.core.app.data.remote.location.model.ItemLocation;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The server's storage cells of items.
 */
public class StockApi extends BaseApi {

    /**
     * GET location/query with the request's filters. An envelope without data goes to the error
     * listener as an ApiError.
     */
    public void fetchLocations(LocationRequest locationRequest, final Listener<List<ItemLocation>> listener,
                               final ErrorListener errorListener, Object tag) {
        // primaryOnly is always sent; itemId is sent only when the builder set one, so without it
        // the query is not limited to one item.
        Uri.Builder builder = buildUri().appendPath("location").appendPath("query")
                .appendQueryParameter("primaryOnly", Boolean.toString(locationRequest.primaryOnly));
        if (locationRequest.itemId != null) {
            builder.appendQueryParameter("itemId", Long.toString(locationRequest.itemId));
        }
        // The anonymous TypeToken subclass keeps the generic type for Gson, which a plain class
        // literal would lose.
        Type responseType = new TypeToken<ApiResponse<List<ItemLocation>>>() {
        }.getType();

        ApiRequest<Object, ApiResponse<List<ItemLocation>>> request = new ApiRequest<>(Request.Method.GET,
                builder.build().toString(), responseType, null,
                new Listener<ApiResponse<List<ItemLocation>>>() {
                    @Override
                    public void onResponse(ApiResponse<List<ItemLocation>> apiResponse) {
                        // A null envelope or null data goes to the error listener, so the listener
                        // never receives null.
                        if (apiResponse != null && apiResponse.getData() != null) {
                            listener.onResponse(apiResponse.getData());
                        } else {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }
                }, errorListener, getHeaders());
        // The tag lets the caller cancel this request through Volley's queue.
        request.setTag(tag);
        EventBus.getInstance().add(request);
    }

    /**
     * Which cells to list: those of one item, and all of them or only each outlet's primary cell.
     */
    public static class LocationRequest {
        /**
         * itemId is a Long so that an absent id can be told apart from id 0.
         */
        private final boolean primaryOnly;
        private final Long itemId;

        private LocationRequest(Builder builder) {
            this.primaryOnly = builder.primaryOnly;
            this.itemId = builder.itemId;
        }

        public static class Builder {
            private final boolean primaryOnly;
            private Long itemId;

            /**
             * primaryOnly has no default and must be given; the item id is optional.
             */
            public Builder(boolean primaryOnly) {
                this.primaryOnly = primaryOnly;
            }

            public Builder setItemId(long itemId) {
                this.itemId = itemId;
                return this;
            }

            public LocationRequest build() {
                return new LocationRequest(this);
            }
        }
    }
}
