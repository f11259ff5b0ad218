/*
 * Fetches one queue number's contents: buildUri extends the parent's path with "queue", and
 * fetchQueueNumber appends the number and sends a GET whose reply is parsed into QueueInfo.
 */
package app.inventory.api;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import app.inventory.model.QueueInfo;

/**
 * Queue numbers on the server: what documents a queue number holds.
 */
public class QueueNumberService extends DocumentApi {

    @Override
    protected Uri.Builder buildUri() {
        return super.buildUri().appendPath("queue");
    }

    public void fetchQueueNumber(long queueNumber, Listener<QueueInfo> listener, ErrorListener errorListener, Object tag, boolean shouldCache) {
        // The number is written in decimal as the last path segment, so 42 requests …/queue/42.
        send(Request.Method.GET, buildUri().appendPath(Long.toString(queueNumber)), QueueInfo.class, null, listener, errorListener, tag, shouldCache);
    }
}
