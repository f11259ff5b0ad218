/*
 * Fetches purchase orders through the shared document send step, under the purchaseorder path. A
 * single fetch goes to the order's id. A fetch by several ids and a filtered search both go to the
 * query path, which returns a list.
 */
package app.inventory.api;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.reflect.TypeToken;

import app.inventory.model.PurchaseOrder;

import java.util.List;

/**
 * Purchase orders on the server: one by id, several by id, or a search.
 */
public class PurchaseOrderService extends DocumentApi {

    @Override
    protected Uri.Builder buildUri() {
        return super.buildUri().appendPath("purchaseorder");
    }

    public void fetchPurchaseOrder(long id, Listener<PurchaseOrder> listener, ErrorListener errorListener, Object tag, boolean shouldCache) {
        send(Request.Method.GET, buildUri().appendPath(Long.toString(id)), PurchaseOrder.class, null, listener, errorListener, tag, shouldCache);
    }

    public void fetchPurchaseOrders(List<Long> ids, Listener<List<PurchaseOrder>> listener, ErrorListener errorListener, Object tag, boolean shouldCache) {
        // The ids are sent comma-separated; for example, 3 and 7 give ids=3,7.
        search(buildUri().appendPath("query").appendQueryParameter("ids", TextUtils.join(",", ids)), listener, errorListener, tag, shouldCache);
    }

    /**
     * GET purchaseorder/query with each filter that is given: the order and vendor codes, only
     * orders that can still be received, the location, the status, the expected-date range and the
     * vendor's own PO numbers.
     */
    public void searchPurchaseOrders(String no, String vendorCode, Boolean receivableOnly, String locationId, String status,
                                     Long expectedFrom, Long expectedTo, List<String> vendorPoNos,
                                     Listener<List<PurchaseOrder>> listener, ErrorListener errorListener, Object tag, boolean shouldCache) {
        Uri.Builder uri = buildUri().appendPath("query");
        // Holds name and value pairs; even positions are query names and odd ones are their
        // values.
        Object[] filters = {"no", no, "vendorCode", vendorCode, "receivable", receivableOnly, "location", locationId,
                "status", status, "expectedFrom", expectedFrom, "expectedTo", expectedTo,
                "vendorPoNo", vendorPoNos == null ? null : TextUtils.join(",", vendorPoNos)};
        for (int i = 0; i < filters.length; i += 2) {
            // Null filters are left out. For example, no "PO1" with all other filters null gives
            // query?no=PO1, and receivableOnly true adds receivable=true.
            if (filters[i + 1] != null) {
                uri.appendQueryParameter((String) filters[i], String.valueOf(filters[i + 1]));
            }
        }
        search(uri, listener, errorListener, tag, shouldCache);
    }

    private void search(Uri.Builder uri, Listener<List<PurchaseOrder>> listener, ErrorListener errorListener, Object tag, boolean shouldCache) {
        // The data type is a list, so the envelope's data is parsed as a list of orders.
        send(Request.Method.GET, uri, new TypeToken<List<PurchaseOrder>>() {
        }.getType(), null, listener, errorListener, tag, shouldCache);
    }
}
