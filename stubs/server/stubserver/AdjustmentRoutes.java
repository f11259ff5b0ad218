// Part of the server stand-in: stock and wastage adjustments (POST stockAdjustment, PUT
// stockAdjustment/{id}, GET stockAdjustment/{id} and PUT stockAdjustment/{id}/cancel), kept in
// memory by id.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdjustmentRoutes {
    private static final String PREFIX = "stockAdjustment";

    /** Stored adjustments by id, each as the app sent it with the ids and status the server gave. */
    private final Map<Long, JsonObject> adjustments = new LinkedHashMap<>();
    /** Command id to the id of the adjustment that command created. */
    private final Map<String, Long> commands = new HashMap<>();
    private long nextId = 1;

    boolean handles(String path) {
        return path.equals(PREFIX) || path.startsWith(PREFIX + "/");
    }

    synchronized void handle(HttpExchange exchange, String method, String path, JsonObject user) throws IOException {
        String[] parts = path.split("/");
        if (method.equals("POST") && parts.length == 1) {
            String commandId = exchange.getRequestHeaders().getFirst("X-Command-Id");
            JsonObject adjustment = commandId != null && commands.containsKey(commandId) ? adjustments.get(commands.get(commandId)) : null;
            if (adjustment == null) {
                JsonObject body = StubServer.readBody(exchange);
                String status = StubServer.str(body, "status");
                if (!status.equals("SAVED") && !status.equals("CONFIRMED")) {
                    StubServer.send(exchange, 400, StubServer.message("A new adjustment is SAVED or CONFIRMED, not " + status));
                    return;
                }
                adjustment = store(nextId++, body, user);
                if (commandId != null) {
                    commands.put(commandId, adjustment.get("id").getAsLong());
                }
            }
            StubServer.send(exchange, 200, StubServer.data(adjustment));
            return;
        }
        JsonObject stored = parts.length > 1 && parts[1].matches("\\d+") ? adjustments.get(Long.parseLong(parts[1])) : null;
        if (stored == null) {
            StubServer.send(exchange, 404, StubServer.message("No such stock adjustment: " + path));
        } else if (method.equals("GET") && parts.length == 2) {
            StubServer.send(exchange, 200, StubServer.data(stored));
        } else if (!method.equals("PUT") || parts.length > 3) {
            StubServer.send(exchange, 405, StubServer.message("Not allowed: " + method + " " + path));
        } else if (parts.length == 2) {
            update(exchange, stored, user);
        } else if (parts[2].equals("cancel")) {
            JsonObject body = StubServer.readBody(exchange);
            String remark = StubServer.str(body, "remark").trim();
            if (remark.isEmpty()) {
                StubServer.send(exchange, 400, StubServer.message("A cancelled adjustment needs a remark"));
                return;
            }
            cancel(exchange, stored, remark, StubServer.str(body, "cancelBy"));
        } else {
            StubServer.send(exchange, 404, StubServer.message("No such stock adjustment action: " + path));
        }
    }

    /** An open (SAVED) adjustment takes the app's lines and status again; a done one stays. */
    private void update(HttpExchange exchange, JsonObject stored, JsonObject user) throws IOException {
        JsonObject body = StubServer.readBody(exchange);
        String status = StubServer.str(body, "status");
        if (!StubServer.str(stored, "status").equals("SAVED") || !status.equals("SAVED") && !status.equals("CONFIRMED")) {
            StubServer.send(exchange, 409, StubServer.message("Adjustment " + stored.get("id") + " is " + StubServer.str(stored, "status")));
            return;
        }
        StubServer.send(exchange, 200, StubServer.data(store(stored.get("id").getAsLong(), body, user)));
    }

    /** Only a SAVED adjustment is cancelled. */
    private void cancel(HttpExchange exchange, JsonObject stored, String remark, String cancelBy) throws IOException {
        if (!StubServer.str(stored, "status").equals("SAVED")) {
            StubServer.send(exchange, 409, StubServer.message("Adjustment " + stored.get("id") + " is " + StubServer.str(stored, "status")));
            return;
        }
        stored.addProperty("status", "CANCELLED");
        stored.addProperty("remark", remark);
        stored.addProperty("cancelBy", cancelBy);
        StubServer.send(exchange, 200, StubServer.data(stored));
    }

    private JsonObject store(long id, JsonObject body, JsonObject user) {
        JsonObject adjustment = body.deepCopy();
        adjustment.addProperty("id", id);
        if (!adjustment.has("outletId") || adjustment.get("outletId").isJsonNull()) {
            adjustment.addProperty("outletId", StubServer.str(user, "outletId"));
        }
        JsonArray items = adjustment.has("items") && adjustment.get("items").isJsonArray() ? adjustment.getAsJsonArray("items") : new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).getAsJsonObject().addProperty("id", id * 1000 + i + 1);
        }
        adjustment.add("items", items);
        adjustments.put(id, adjustment);
        return adjustment;
    }

    /** Adds an adjustment as another client (the stock take's completion) would have saved it. */
    public synchronized long put(JsonObject adjustment, String outletId) {
        return put(nextId++, adjustment, outletId);
    }

    /** The same under a given id, as a saved stock take's adjustment goes under its stock take's. */
    synchronized long put(long id, JsonObject adjustment, String outletId) {
        JsonObject user = new JsonObject();
        user.addProperty("outletId", outletId);
        nextId = Math.max(nextId, id + 1);
        return store(id, adjustment, user).get("id").getAsLong();
    }

    /** The adjustments stored so far, as the server returns them. */
    public synchronized List<JsonObject> all() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonElement e : adjustments.values()) {
            copies.add(e.getAsJsonObject().deepCopy());
        }
        return copies;
    }
}
