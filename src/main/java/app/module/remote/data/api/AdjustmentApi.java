package app.module.remote.data.api;

import android.net.Uri;

import app.inventory.api.BaseApi;
import app.inventory.model.ProductModel;
import app.inventory.model.StockTakeRequest;
import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * POST adjustment: a stock take with its adjustment lines, type, reason and category becomes a
 * stock adjustment on the server, which returns the stock take as it then stands.
 */
public class AdjustmentApi extends BaseApi {

    @Override
    protected Uri.Builder buildUri() {
        return super.buildUri().appendPath("adjustment");
    }

    /**
     * A resent commandId is handled once. A reply without the stock take goes to the error
     * listener.
     */
    public void submitAdjustment(String commandId, ProductModel stockTake, final Listener<ProductModel> listener,
                                 final ErrorListener errorListener, Object listenerState, boolean shouldCache) {
        Type responseType = new TypeToken<ApiResponse<StockTakeRequest>>() {
        }.getType();
        StockTakeRequest body = new StockTakeRequest();
        body.setStockTake(stockTake);
        ApiRequest<StockTakeRequest, ApiResponse<StockTakeRequest>> request = new ApiRequest<>(commandId, Request.Method.POST,
                buildUri().build().toString(), responseType, body,
                new Listener<ApiResponse<StockTakeRequest>>() {
                    @Override
                    public void onResponse(ApiResponse<StockTakeRequest> apiResponse) {
                        if (apiResponse != null && apiResponse.getData() != null && apiResponse.getData().getStockTakeResult() != null) {
                            listener.onResponse(apiResponse.getData().getStockTakeResult());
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
