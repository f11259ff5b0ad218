// Part of the server stand-in: stock movement documents (POST movement, GET movement/{id},
// GET movement/query), the outlet list (GET outlet) and the maintenance settings the movement
// screens read (GET maintenance/setting), kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MovementRoutes {
    /** The app's documentDate on the wire and its query dates. */
    private static final DateTimeFormatter DOCUMENT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    private static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);

    private final JsonObject seed;
    /** Stored documents, each with the outlet of the user who posted it under "postedAt". */
    private final List<JsonObject> documents = new ArrayList<>();
    /** Command id to the document that command created. */
    private final Map<String, JsonObject> commands = new HashMap<>();
    /** Statuses the next movement posts answer with, storing nothing. */
    private final Deque<Integer> failures = new ArrayDeque<>();
    /** Command ids of every movement post received, in order. */
    private final List<String> postedCommandIds = new ArrayList<>();
    private long nextId = 1;

    MovementRoutes(JsonObject seed) {
        this.seed = seed;
    }

    boolean handles(String path) {
        return path.equals("movement") || path.startsWith("movement/") || path.equals("outlet")
                || path.equals("maintenance/setting");
    }

    synchronized void handle(HttpExchange exchange, String method, String path, JsonObject user) throws IOException {
        if (method.equals("GET") && path.equals("outlet")) {
            JsonObject reply = new JsonObject();
            reply.add("outlets", seed.getAsJsonArray("outlets"));
            StubServer.send(exchange, 200, StubServer.data(reply));
        } else if (method.equals("GET") && path.equals("maintenance/setting")) {
            settings(exchange);
        } else if (method.equals("POST") && path.equals("movement")) {
            post(exchange, user);
        } else if (method.equals("GET") && path.equals("movement/query")) {
            query(exchange);
        } else if (method.equals("GET")) {
            JsonObject document = find(path.substring("movement/".length()));
            if (document == null) {
                StubServer.send(exchange, 404, StubServer.message("No such movement: " + path));
            } else {
                StubServer.send(exchange, 200, StubServer.data(wrap("movementHeader", reply(document))));
            }
        } else {
            StubServer.send(exchange, 405, StubServer.message("Not allowed: " + method + " " + path));
        }
    }

    /**
     * Stores the document with a new id and returns it. A command id already handled returns the
     * document it created instead of a second one.
     */
    private void post(HttpExchange exchange, JsonObject user) throws IOException {
        String commandId = exchange.getRequestHeaders().getFirst("X-Command-Id");
        postedCommandIds.add(commandId);
        if (!failures.isEmpty()) {
            StubServer.send(exchange, failures.poll(), StubServer.message("The movement could not be posted now."));
            return;
        }
        JsonObject document = commandId == null ? null : commands.get(commandId);
        if (document == null) {
            JsonElement header = StubServer.readBody(exchange).get("movementHeader");
            if (header == null || !header.isJsonObject()) {
                StubServer.send(exchange, 400, StubServer.message("movementHeader is required"));
                return;
            }
            document = header.getAsJsonObject().deepCopy();
            long id = nextId++;
            document.addProperty("id", id);
            JsonArray details = document.has("movementDetails") ? document.getAsJsonArray("movementDetails") : new JsonArray();
            for (int i = 0; i < details.size(); i++) {
                details.get(i).getAsJsonObject().addProperty("id", id * 1000 + i + 1);
                details.get(i).getAsJsonObject().addProperty("movementHeaderId", id);
            }
            document.addProperty("postedAt", StubServer.str(user, "outletId"));
            documents.add(document);
            if (commandId != null) {
                commands.put(commandId, document);
            }
        }
        StubServer.send(exchange, 200, StubServer.data(wrap("movementHeader", reply(document))));
    }

    /**
     * The documents matching each filter given: movementType, documentStatus, outletid (the outlet
     * they were posted at) and documentDate within datefrom..dateto.
     */
    private void query(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        LocalDate from = query.containsKey("datefrom") ? LocalDate.parse(query.get("datefrom"), QUERY_DATE) : null;
        LocalDate to = query.containsKey("dateto") ? LocalDate.parse(query.get("dateto"), QUERY_DATE) : null;
        JsonArray matching = new JsonArray();
        for (JsonObject document : documents) {
            String date = StubServer.str(document, "documentDate");
            LocalDate documentDate = date.isEmpty() ? null : LocalDate.parse(date, DOCUMENT_DATE);
            if (matches(query, "movementType", StubServer.str(document, "movementType"))
                    && matches(query, "documentStatus", StubServer.str(document, "documentStatus"))
                    && matches(query, "outletid", StubServer.str(document, "postedAt"))
                    && (from == null || documentDate != null && !documentDate.isBefore(from))
                    && (to == null || documentDate != null && !documentDate.isAfter(to))) {
                matching.add(reply(document));
            }
        }
        StubServer.send(exchange, 200, StubServer.data(wrap("movementHeaders", matching)));
    }

    /**
     * The seeded maintenance settings of the category and type asked for (each filter only if
     * given).
     */
    private void settings(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        JsonArray matching = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("maintenanceSettings")) {
            JsonObject setting = e.getAsJsonObject();
            if (matches(query, "category", StubServer.str(setting, "category"))
                    && matches(query, "type", StubServer.str(setting, "type"))) {
                matching.add(setting);
            }
        }
        StubServer.send(exchange, 200, StubServer.data(wrap("maintenanceSettings", matching)));
    }

    private static boolean matches(Map<String, String> query, String name, String value) {
        return !query.containsKey(name) || query.get(name).equalsIgnoreCase(value);
    }

    private JsonObject find(String id) {
        for (JsonObject document : documents) {
            if (StubServer.str(document, "id").equals(id)) {
                return document;
            }
        }
        return null;
    }

    private static JsonObject reply(JsonObject document) {
        JsonObject copy = document.deepCopy();
        copy.remove("postedAt");
        return copy;
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    synchronized List<JsonObject> documents() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject document : documents) {
            copies.add(reply(document));
        }
        return copies;
    }

    synchronized List<String> postedCommandIds() {
        return new ArrayList<>(postedCommandIds);
    }

    synchronized void failNextPost(int status) {
        failures.add(status);
    }
}
