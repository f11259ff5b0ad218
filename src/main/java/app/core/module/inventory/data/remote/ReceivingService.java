package app.core.module.inventory.data.remote;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import com.google.gson.reflect.TypeToken;

import app.base.platform.modules.summary.model.ReceivingSummary;
import app.core.module.inventory.data.remote.model.Receiving;
import app.inventory.api.DocumentApi;

import java.util.List;

/**
 * Receivings on the server: a session sent to be saved or completed, one fetched by id, and those
 * of a location listed.
 */
public class ReceivingService extends DocumentApi {

    @Override
    protected Uri.Builder buildUri() {
        return super.buildUri().appendPath("receiving");
    }

    /**
     * POST receiving: stores the receiving, or replaces the one sent before from the same session,
     * and returns it with its id and number.
     */
    public void saveReceiving(Receiving receiving, Listener<Receiving> listener, ErrorListener errorListener, Object tag) {
        send(Request.Method.POST, buildUri(), Receiving.class, receiving, listener, errorListener, tag, false);
    }

    public void fetchReceiving(long id, Listener<Receiving> listener, ErrorListener errorListener, Object tag, boolean shouldCache) {
        send(Request.Method.GET, buildUri().appendPath(Long.toString(id)), Receiving.class, null, listener, errorListener, tag, shouldCache);
    }

    /**
     * GET receiving/query: the receivings of the location in the status given, in brief.
     */
    public void fetchReceivings(String locationId, Receiving.Status status, Listener<List<ReceivingSummary>> listener,
                                ErrorListener errorListener, Object tag) {
        send(Request.Method.GET, buildUri().appendPath("query").appendQueryParameter("location", locationId)
                        .appendQueryParameter("status", status.name()),
                new TypeToken<List<ReceivingSummary>>() {
                }.getType(), null, listener, errorListener, tag, false);
    }
}
