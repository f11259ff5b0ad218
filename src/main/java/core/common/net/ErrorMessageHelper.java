package core.common.net;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import app.core.AppContext;
import app.core.module.common.ui.ErrorMessages;

/**
 * The text shown for a failed request: the server's message when its reply carries one, else the
 * app's message for the kind of failure.
 */
public final class ErrorMessageHelper {

    private ErrorMessageHelper() {
    }

    public static String getErrorMessage(VolleyError error) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JsonElement reply = JsonParser.parseString(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                if (reply.isJsonObject() && reply.getAsJsonObject().has("message")
                        && !reply.getAsJsonObject().get("message").isJsonNull()) {
                    return reply.getAsJsonObject().get("message").getAsString();
                }
            } catch (RuntimeException e) {
                // not JSON: fall back to the app's message
            }
        }
        return ErrorMessages.getMessage(AppContext.getContext(), error);
    }
}
