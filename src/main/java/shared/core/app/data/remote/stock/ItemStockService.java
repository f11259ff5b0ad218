package shared.core.app.data.remote.stock;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import app.inventory.api.BaseApi;
import app.network.ApiRequest;
import app.network.ApiResponse;
import shared.core.app.data.remote.stock.model.ItemStockBalanceResponse;

import java.lang.reflect.Type;

/**
 * The server's stock balance of one item in every outlet.
 */
public class ItemStockService extends BaseApi {

    /**
     * GET stock/balance?itemId=..&outlet=.. on the given queue; the listener gets the whole
     * envelope. The outlet is the asking outlet's name.
     */
    public void fetchStock(String itemId, String outletName, Listener<ApiResponse<ItemStockBalanceResponse>> listener,
                           ErrorListener errorListener, Object tag, RequestQueue requestQueue) {
        String apiUrl = buildUri().appendPath("stock").appendPath("balance")
                .appendQueryParameter("itemId", itemId)
                .appendQueryParameter("outlet", outletName)
                .build().toString();
        Type responseType = new TypeToken<ApiResponse<ItemStockBalanceResponse>>() {
        }.getType();

        ApiRequest<Object, ApiResponse<ItemStockBalanceResponse>> request = new ApiRequest<>(Request.Method.GET, apiUrl,
                responseType, null, listener, errorListener, getHeaders());
        request.setTag(tag);
        requestQueue.add(request);
    }
}
