// Part of the server stand-in: stock-take segments (POST stockTake/segment) and the segment
// custom fields (GET stockTake/segment/customfield), kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StockTakeRoutes {
    private final JsonObject seed;
    /** Stored segments, each with the outlet of the user who posted it under "postedAt". */
    private final List<JsonObject> segments = new ArrayList<>();
    /** Command id to the document that command created. */
    private final Map<String, JsonObject> commands = new HashMap<>();
    private long nextId = 1;

    StockTakeRoutes(JsonObject seed) {
        this.seed = seed;
    }

    boolean handles(String path) {
        return path.equals("stockTake") || path.startsWith("stockTake/");
    }

    synchronized void handle(HttpExchange exchange, String method, String path, JsonObject user) throws IOException {
        if (method.equals("GET") && path.equals("stockTake/segment/customfield")) {
            JsonObject reply = new JsonObject();
            reply.add("customFields", seed.getAsJsonArray("stockTakeCustomFields"));
            StubServer.send(exchange, 200, StubServer.data(reply));
        } else if (method.equals("POST") && path.equals("stockTake/segment")) {
            JsonObject segment = create(exchange, "segment", segments, user);
            if (segment != null) {
                StubServer.send(exchange, 200, StubServer.data(wrap("segment", segment)));
            }
        } else {
            StubServer.send(exchange, 404, StubServer.message("No such resource: " + method + " " + path));
        }
    }

    /**
     * Stores the body's document under a new id, its lines numbered after it, and returns it; null
     * after answering 400 when the body lacks it. A command id already handled returns the
     * document it created instead of a second one.
     */
    private JsonObject create(HttpExchange exchange, String key, List<JsonObject> store, JsonObject user) throws IOException {
        String commandId = exchange.getRequestHeaders().getFirst("X-Command-Id");
        JsonObject document = commandId == null ? null : commands.get(commandId);
        if (document != null) {
            return document;
        }
        JsonElement body = StubServer.readBody(exchange).get(key);
        if (body == null || !body.isJsonObject()) {
            StubServer.send(exchange, 400, StubServer.message(key + " is required"));
            return null;
        }
        document = body.getAsJsonObject().deepCopy();
        long id = nextId++;
        document.addProperty("id", id);
        JsonArray lines = document.has("segmentItems") ? document.getAsJsonArray("segmentItems") : new JsonArray();
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).getAsJsonObject().addProperty("id", id * 1000 + i + 1);
        }
        document.addProperty("postedAt", StubServer.str(user, "outletId"));
        store.add(document);
        if (commandId != null) {
            commands.put(commandId, document);
        }
        return document;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(key, value);
        return wrapper;
    }

    synchronized List<JsonObject> segments() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject segment : segments) {
            copies.add(segment.deepCopy());
        }
        return copies;
    }
}
