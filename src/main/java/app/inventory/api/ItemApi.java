package app.inventory.api;

import android.net.Uri;

import app.inventory.model.ItemResponse;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;

import java.lang.reflect.Type;

/**
 * The server's item resource: one item's details, and the address of its image.
 */
public class ItemApi extends BaseApi {

    @Override
    protected Uri.Builder buildUri() {
        return super.buildUri().appendPath("item");
    }

    /**
     * GET item/{id}. An envelope without data goes to the error listener as an ApiError.
     */
    public void fetchItem(long itemId, final Listener<ItemResponse> listener, final ErrorListener errorListener, Object tag, boolean shouldCache) {
        String apiUrl = buildUri().appendPath(Long.toString(itemId)).build().toString();
        Type responseType = new TypeToken<ApiResponse<ItemResponse>>() {
        }.getType();

        ApiRequest<Object, ApiResponse<ItemResponse>> request = new ApiRequest<>(Request.Method.GET, apiUrl, responseType, null,
                new Listener<ApiResponse<ItemResponse>>() {
                    @Override
                    public void onResponse(ApiResponse<ItemResponse> apiResponse) {
                        if (apiResponse != null && apiResponse.getData() != null) {
                            listener.onResponse(apiResponse.getData());
                        } else {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }
                }, errorListener, getHeaders());

        request.setTag(tag);
        request.setShouldCache(shouldCache);
        EventBus.getInstance().add(request);
    }

    /**
     * The address of the item's picture, item/{id}/image, which an image loader fetches as it is.
     */
    public String getImageUrl(long itemId) {
        return buildUri().appendPath(Long.toString(itemId)).appendPath("image").build().toString();
    }
}
