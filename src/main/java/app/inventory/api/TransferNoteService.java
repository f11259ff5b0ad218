/*
 * Fetches one transfer note by id: buildUri adds "transfernote" to the parent's path, and
 * fetchTransferNote appends the id and sends a GET whose reply is parsed into TransferNote.
 */
package app.inventory.api;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import app.inventory.model.TransferNote;

/**
 * Transfer notes on the server.
 */
public class TransferNoteService extends DocumentApi {

    @Override
    protected Uri.Builder buildUri() {
        return super.buildUri().appendPath("transfernote");
    }

    public void fetchTransferNote(long id, Listener<TransferNote> listener, ErrorListener errorListener, Object tag, boolean shouldCache) {
        // An id of 7 requests …/transfernote/7.
        send(Request.Method.GET, buildUri().appendPath(Long.toString(id)), TransferNote.class, null, listener, errorListener, tag, shouldCache);
    }
}
