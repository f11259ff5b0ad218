package app.stockadjustment.data;

import android.net.Uri;

import app.inventory.api.BaseApi;
import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;
import app.stockadjustment.model.StockAdjustment;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The server's stock adjustments, under stockAdjustment: load one by id, save (a new one is
 * posted, a stored one put back under its id), confirm and cancel. Every reply carries the
 * adjustment as the server now holds it.
 */
public class StockAdjustmentApi extends BaseApi {
    private static final Type RESPONSE_TYPE = new TypeToken<ApiResponse<StockAdjustment>>() {
    }.getType();

    @Override
    protected Uri.Builder buildUri() {
        return super.buildUri().appendPath("stockAdjustment");
    }

    /**
     * GET stockAdjustment/{id}.
     */
    public void load(long id, Listener<StockAdjustment> listener, ErrorListener errorListener, Object tag) {
        send(null, Request.Method.GET, buildUri().appendPath(Long.toString(id)), null, listener, errorListener, tag);
    }

    /**
     * POST stockAdjustment for an adjustment the server has not stored yet, else PUT
     * stockAdjustment/{id}. The command id makes a resent post store it once.
     */
    public void save(String commandId, StockAdjustment adjustment, Listener<StockAdjustment> listener, ErrorListener errorListener, Object tag) {
        if (adjustment.getId() > 0) {
            send(commandId, Request.Method.PUT, buildUri().appendPath(Long.toString(adjustment.getId())), adjustment, listener, errorListener, tag);
        } else {
            send(commandId, Request.Method.POST, buildUri(), adjustment, listener, errorListener, tag);
        }
    }

    /**
     * PUT stockAdjustment/{id}/cancel with the remark and who cancels.
     */
    public void cancel(String commandId, long id, String remark, String cancelBy, Listener<StockAdjustment> listener, ErrorListener errorListener, Object tag) {
        JsonObject body = new JsonObject();
        body.addProperty("remark", remark);
        body.addProperty("cancelBy", cancelBy);
        send(commandId, Request.Method.PUT, buildUri().appendPath(Long.toString(id)).appendPath("cancel"), body, listener, errorListener, tag);
    }

    private <T> void send(String commandId, int method, Uri.Builder uri, T body, final Listener<StockAdjustment> listener,
                          final ErrorListener errorListener, Object tag) {
        ApiRequest<T, ApiResponse<StockAdjustment>> request = new ApiRequest<>(commandId, method, uri.build().toString(), RESPONSE_TYPE, body,
                new Listener<ApiResponse<StockAdjustment>>() {
                    @Override
                    public void onResponse(ApiResponse<StockAdjustment> response) {
                        if (response != null && response.getData() != null) {
                            listener.onResponse(response.getData());
                        } else {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }
                }, errorListener, getHeaders());
        request.setTag(tag);
        request.setShouldCache(false);
        EventBus.getInstance().add(request);
    }
}
