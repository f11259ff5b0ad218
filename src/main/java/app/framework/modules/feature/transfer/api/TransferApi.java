/*
 * Each public method only chooses an HTTP verb, a path below BaseApi's base URI and an optional
 * body, then passes them to send, which queues the request on the shared EventBus. send wraps the
 * caller's listeners so that a success always delivers a non-null note, and a failure delivers
 * either the raw VolleyError or one whose cause holds the server's text. Every request carries the
 * caller's tag and skips Volley's cache.
 */
package app.framework.modules.feature.transfer.api;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import app.core.api.ApiException;
import app.framework.modules.feature.transfer.view.model.TransferNote;
import app.framework.modules.feature.transfer.view.model.TransferNoteItem;
import app.inventory.api.BaseApi;
import app.network.ApiError;
import app.network.ApiRequest;
import app.network.ApiResponse;
import app.network.EventBus;

/**
 * The server's transfer notes and requests under "transfer/note": fetch one, create one with its
 * first items, and add, update or remove an item. Each reply is the whole note as it now stands. A
 * refusal that carries the server's message reaches the error listener as an ApiException with it.
 */
public class TransferApi extends BaseApi {
    /**
     * Built once. The anonymous TypeToken subclass keeps the generic TransferNote argument that
     * erasure would drop, so Gson can parse both the envelope and its data.
     */
    private static final Type NOTE_RESPONSE = new TypeToken<ApiResponse<TransferNote>>() {
    }.getType();

    @Override
    protected Uri.Builder buildUri() {
        // Every path hangs off this one: getNote(42) targets .../transfer/note/42, and
        // removeItem(42, "a1") targets .../transfer/note/42/item/a1.
        return super.buildUri().appendPath("transfer").appendPath("note");
    }

    public void getNote(long id, Listener<TransferNote> listener, ErrorListener errorListener, Object tag) {
        send(Request.Method.GET, buildUri().appendPath(Long.toString(id)), null, listener, errorListener, tag);
    }

    public void createNote(TransferNote note, Listener<TransferNote> listener, ErrorListener errorListener, Object tag) {
        send(Request.Method.POST, buildUri(), note, listener, errorListener, tag);
    }

    public void addItem(long noteId, TransferNoteItem item, Listener<TransferNote> listener, ErrorListener errorListener, Object tag) {
        send(Request.Method.POST, buildUri().appendPath(Long.toString(noteId)).appendPath("item"), item, listener, errorListener, tag);
    }

    public void updateItem(long noteId, TransferNoteItem item, Listener<TransferNote> listener, ErrorListener errorListener, Object tag) {
        send(Request.Method.PUT, itemUri(noteId, item.getId()), item, listener, errorListener, tag);
    }

    public void removeItem(long noteId, String itemId, Listener<TransferNote> listener, ErrorListener errorListener, Object tag) {
        send(Request.Method.DELETE, itemUri(noteId, itemId), null, listener, errorListener, tag);
    }

    private Uri.Builder itemUri(long noteId, String itemId) {
        // appendPath encodes the segment, so an id holding a slash or a space stays a single path
        // segment.
        return buildUri().appendPath(Long.toString(noteId)).appendPath("item").appendPath(itemId);
    }

    private void send(int method, Uri.Builder uri, Object body, final Listener<TransferNote> listener,
                      final ErrorListener errorListener, Object tag) {
        ApiRequest<Object, ApiResponse<TransferNote>> request = new ApiRequest<>(method, uri.build().toString(), NOTE_RESPONSE, body,
                new Listener<ApiResponse<TransferNote>>() {
                    @Override
                    public void onResponse(ApiResponse<TransferNote> response) {
                        // A reply that arrives but lacks the envelope or its data goes to the
                        // error listener as an ApiError, so the success listener never sees null.
                        if (response != null && response.getData() != null) {
                            listener.onResponse(response.getData());
                        } else {
                            errorListener.onErrorResponse(new ApiError());
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = serverMessage(error);
                        // Without a readable message, the original VolleyError passes on unchanged
                        // with its status and body; otherwise the replacement carries only the
                        // message.
                        errorListener.onErrorResponse(message == null ? error : new VolleyError(new ApiException(message)));
                    }
                }, getHeaders());
        request.setTag(tag);
        // Not cached, so getNote always asks the server instead of returning an earlier copy of
        // the note.
        request.setShouldCache(false);
        EventBus.getInstance().add(request);
    }

    /**
     * The "message" of a refusal's body, or null when it has none.
     */
    private static String serverMessage(VolleyError error) {
        // A failure with no response, such as a lost connection, has no body to read.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        // Any body that is not a JSON object with a string "message", such as plain text, an array
        // or an object without that key, ends in one of the caught exceptions and yields null.
        try {
            return JsonParser.parseString(new String(error.networkResponse.data, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("message").getAsString();
        } catch (JsonParseException | IllegalStateException | NullPointerException | UnsupportedOperationException e) {
            return null;
        }
    }
}
