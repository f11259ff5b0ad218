/*
 * A Volley request that writes body T as UTF-8 JSON through a shared Gson and parses the reply
 * into R using a reflective Type. Caller headers are copied into its own map, and X-Command-Id is
 * added when a command id is given. The parsed result goes to the listener on delivery, and a JSON
 * parse failure becomes a ParseError for the error listener.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request: the body T is sent as JSON and the reply parsed into R. A command id, when
 * given, is sent as a header so the server handles a resent command only once.
 */
public class ApiRequest<T, R> extends Request<R> {
    public static final String HEADER_COMMAND_ID = "X-Command-Id";
    /**
     * Gson instances are thread-safe, so one is shared by every request.
     */
    private static final Gson GSON = new Gson();

    /**
     * A Type rather than a Class, so generic replies such as ApiResponse<List<AdjustmentField>>
     * parse with their element types.
     */
    private final Type responseType;
    private final T body;
    private final Response.Listener<R> listener;
    /**
     * Entries are copied in, so later changes to the caller's map don't reach this request.
     */
    private final Map<String, String> headers = new HashMap<>();

    public ApiRequest(int method, String url, Type responseType, T body, Response.Listener<R> listener,
                      Response.ErrorListener errorListener, Map<String, String> headers) {
        this(null, method, url, responseType, body, listener, errorListener, headers);
    }

    public ApiRequest(String commandId, int method, String url, Type responseType, T body, Response.Listener<R> listener,
                      Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, errorListener);
        this.responseType = responseType;
        this.body = body;
        this.listener = listener;
        if (headers != null) {
            this.headers.putAll(headers);
        }
        // Put after putAll, so the command id replaces any X-Command-Id in the caller's headers.
        if (commandId != null) {
            this.headers.put(HEADER_COMMAND_ID, commandId);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body gives null, and Volley then sends no body.
        return body == null ? null : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            // Gson returns null for empty input, so an empty reply reaches the listener as null.
            // The APIs above check for that.
            R result = GSON.fromJson(json, responseType);
            // Cache headers are parsed so that Volley can cache the reply when caching is on.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            // Only JSON errors are caught (JsonSyntaxException is a subclass); other runtime
            // exceptions propagate out.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(R response) {
        // With no listener, a parsed reply is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
