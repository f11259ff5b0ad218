// Part of the server stand-in, kept in memory: stock-take segments (stockTake/segment...), their
// custom fields and settings, stock takes (stockTake...), and the adjustments made from them
// (adjustment, adjustment/field).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class StockTakeRoutes {
    private final JsonObject seed;
    /** The segments' issueDate on the wire, and the query dates. */
    private static final DateTimeFormatter ISSUE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    private static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    /** Stored segments and stock takes, each with the outlet of the user who posted it under "postedAt". */
    private final List<JsonObject> segments = new ArrayList<>();
    private final List<JsonObject> stockTakes = new ArrayList<>();
    /** Adjustments submitted from stock takes. */
    private final List<JsonObject> adjustments = new ArrayList<>();
    /** Command id to the document that command created. */
    private final Map<String, JsonObject> commands = new HashMap<>();
    private long nextId = 1;
    /** The stock adjustments, where a saved stock take adjustment waits to be finished. */
    private final AdjustmentRoutes stockAdjustments;
    /** Statuses the next segment posts answer with, storing nothing. */
    private final java.util.Deque<Integer> failures = new java.util.ArrayDeque<>();
    /** Command ids of every segment post received, in order. */
    private final List<String> postedCommandIds = new ArrayList<>();

    StockTakeRoutes(JsonObject seed, AdjustmentRoutes stockAdjustments) {
        this.seed = seed;
        this.stockAdjustments = stockAdjustments;
    }

    boolean handles(String path) {
        return path.equals("stockTake") || path.startsWith("stockTake/") || path.equals("adjustment") || path.equals("adjustment/field");
    }

    synchronized void handle(HttpExchange exchange, String method, String path, JsonObject user) throws IOException {
        if (method.equals("GET") && path.equals("stockTake/segment/customfield")) {
            JsonObject reply = new JsonObject();
            reply.add("customFields", seed.getAsJsonArray("stockTakeCustomFields"));
            StubServer.send(exchange, 200, StubServer.data(reply));
        } else if (method.equals("POST") && path.equals("stockTake/segment")) {
            postedCommandIds.add(exchange.getRequestHeaders().getFirst("X-Command-Id"));
            if (!failures.isEmpty()) {
                StubServer.send(exchange, failures.poll(), StubServer.message("The segment could not be posted now."));
                return;
            }
            JsonObject segment = create(exchange, "segment", segments, user);
            if (segment != null) {
                StubServer.send(exchange, 200, StubServer.data(wrap("segment", segment)));
            }
        } else if (method.equals("GET") && path.equals("stockTake/setting")) {
            StubServer.send(exchange, 200, StubServer.data(seed.getAsJsonArray("stockTakeSettings")));
        } else if (method.equals("GET") && path.equals("stockTake/segment")) {
            StubServer.send(exchange, 200, StubServer.data(wrap("segments", query(exchange, segments, "datefrom", "dateto", true))));
        } else if (path.startsWith("stockTake/segment/")) {
            segment(exchange, method, path.substring("stockTake/segment/".length()).split("/"));
        } else if (method.equals("GET") && path.equals("stockTake")) {
            StubServer.send(exchange, 200, StubServer.data(wrap("stockTakes", query(exchange, stockTakes, "issuedateFrom", "issuedateTo", false))));
        } else if (method.equals("POST") && path.equals("stockTake")) {
            JsonObject productIds = new JsonObject();
            JsonObject stockTake = create(exchange, "stockTake", stockTakes, user, productIds);
            if (stockTake != null) {
                stockTake.add("segmentIds", productIds.get("productIds"));
                stockTake.addProperty("status", "Saved");
                // The server records when the stock take was created as its start.
                stockTake.addProperty("startDate", DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US).format(new java.util.Date()));
                StubServer.send(exchange, 200, StubServer.data(wrap("stockTake", stockTake)));
            }
        } else if (path.startsWith("stockTake/")) {
            stockTake(exchange, method, path.substring("stockTake/".length()).split("/"));
        } else if (method.equals("GET") && path.equals("adjustment/field")) {
            StubServer.send(exchange, 200, StubServer.data(seed.getAsJsonArray("adjustmentFields")));
        } else if (method.equals("POST") && path.equals("adjustment")) {
            adjust(exchange);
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
        return create(exchange, key, store, user, new JsonObject());
    }

    /**
     * As above; the rest of the body (e.g. the productIds sent with a stock take) goes into rest.
     */
    private JsonObject create(HttpExchange exchange, String key, List<JsonObject> store, JsonObject user, JsonObject rest) throws IOException {
        String commandId = exchange.getRequestHeaders().getFirst("X-Command-Id");
        JsonObject document = commandId == null ? null : commands.get(commandId);
        if (document != null) {
            return document;
        }
        JsonObject request = StubServer.readBody(exchange);
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            rest.add(entry.getKey(), entry.getValue());
        }
        JsonElement body = request.get(key);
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

    /** GET, PUT (the body's fields replace the stored ones) or PUT .../cancel of one segment. */
    private void segment(HttpExchange exchange, String method, String[] parts) throws IOException {
        JsonObject segment = find(segments, parts[0]);
        if (segment == null) {
            StubServer.send(exchange, 404, StubServer.message("No such segment: " + parts[0]));
            return;
        }
        if (method.equals("PUT")) {
            JsonElement body = StubServer.readBody(exchange).get("segment");
            if (body != null && body.isJsonObject()) {
                replace(segment, body.getAsJsonObject());
            }
            if (parts.length > 1 && parts[1].equals("cancel")) {
                segment.addProperty("status", "Cancelled");
            }
        }
        StubServer.send(exchange, 200, StubServer.data(wrap("segment", segment)));
    }

    /** GET stockTake/{id}, PUT stockTake/update/{id}, PUT stockTake/{id}/Complete and .../Cancel. */
    private void stockTake(HttpExchange exchange, String method, String[] parts) throws IOException {
        boolean update = parts[0].equals("update") && parts.length > 1;
        JsonObject stockTake = find(stockTakes, update ? parts[1] : parts[0]);
        if (stockTake == null) {
            StubServer.send(exchange, 404, StubServer.message("No such stock take: " + String.join("/", parts)));
            return;
        }
        if (method.equals("PUT") && update) {
            JsonElement body = StubServer.readBody(exchange).get("stockTake");
            if (body != null && body.isJsonObject()) {
                replace(stockTake, body.getAsJsonObject());
            }
        } else if (method.equals("PUT") && parts.length > 1 && parts[1].equals("Complete")) {
            stockTake.addProperty("status", "Completed");
        } else if (method.equals("PUT") && parts.length > 1 && parts[1].equals("Cancel")) {
            stockTake.addProperty("status", "Cancelled");
        }
        StubServer.send(exchange, 200, StubServer.data(wrap("stockTake", stockTake)));
    }

    /**
     * Stores the adjustment of a stock take (its lines, type, reason and category) and gives the
     * stock take the status sent: Saved leaves the adjustment to finish on the adjustment screen,
     * Completed completes both.
     */
    private void adjust(HttpExchange exchange) throws IOException {
        JsonElement body = StubServer.readBody(exchange).get("stockTake");
        JsonObject sent = body == null || !body.isJsonObject() ? null : body.getAsJsonObject();
        JsonObject stockTake = sent == null ? null : find(stockTakes, StubServer.str(sent, "id"));
        if (stockTake == null) {
            StubServer.send(exchange, 404, StubServer.message("No such stock take"));
            return;
        }
        JsonObject adjustment = sent.deepCopy();
        adjustment.addProperty("id", nextId++);
        adjustment.addProperty("stockTakeId", stockTake.get("id").getAsLong());
        adjustments.add(adjustment);
        stockTake.addProperty("status", StubServer.str(sent, "status"));
        stockTake.addProperty("adjustmentId", adjustment.get("id").getAsLong());
        if ("Saved".equalsIgnoreCase(StubServer.str(sent, "status"))) {
            stockAdjustments.put(stockTake.get("id").getAsLong(), toStockAdjustment(sent), StubServer.str(stockTake, "postedAt"));
        }
        StubServer.send(exchange, 200, StubServer.data(wrap("stockTake", stockTake)));
    }

    /**
     * A saved stock take adjustment as the stock adjustment screen loads it, under the stock
     * take's id: a line per item with its on-hand and restricted differences.
     */
    private static JsonObject toStockAdjustment(JsonObject sent) {
        JsonArray items = new JsonArray();
        JsonElement lines = sent.get("adjustmentLines");
        for (JsonElement e : lines != null && lines.isJsonArray() ? lines.getAsJsonArray() : new JsonArray()) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("itemId", line.get("itemId"));
            item.add("itemCode", line.get("itemCode"));
            item.add("itemName", line.get("itemName"));
            item.addProperty("itemType", "NORMAL");
            item.add("onHandQuantity", line.get("quantity"));
            item.add("availableQuantity", line.get("quantity"));
            item.add("restrictedQuantity", line.get("restrictQuantity"));
            item.add("batchNumber", line.get("batchNo"));
            item.add("serialNumber", line.get("serialNo"));
            item.addProperty("adjustTypeName", "AdjustUp".equals(StubServer.str(line, "adjustType")) ? "Adjust Up" : "Adjust Down");
            items.add(item);
        }
        JsonObject adjustment = new JsonObject();
        adjustment.addProperty("uid", java.util.UUID.randomUUID().toString());
        adjustment.addProperty("status", "SAVED");
        adjustment.addProperty("wastage", false);
        adjustment.add("remark", sent.get("adjustmentReason"));
        adjustment.add("items", items);
        return adjustment;
    }

    private static JsonObject find(List<JsonObject> store, String id) {
        for (JsonObject document : store) {
            if (document.get("id").getAsString().equals(id)) {
                return document;
            }
        }
        return null;
    }

    /** The sent fields replace the stored ones; the id and the posting outlet stay. */
    private static void replace(JsonObject stored, JsonObject sent) {
        for (Map.Entry<String, JsonElement> entry : sent.entrySet()) {
            if (!entry.getKey().equals("id")) {
                stored.add(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The documents posted at the outlet asked for (when given), dated within the range asked
     * for: a segment by its issueDate, a stock take by its start (or creation) date. Without
     * showAll=true only the open ones (not cancelled) are listed.
     */
    private JsonArray query(HttpExchange exchange, List<JsonObject> store, String fromKey, String toKey, boolean segment) {
        Map<String, String> query = StubServer.query(exchange);
        LocalDate from = query.containsKey(fromKey) ? LocalDate.parse(query.get(fromKey), QUERY_DATE) : null;
        LocalDate to = query.containsKey(toKey) ? LocalDate.parse(query.get(toKey), QUERY_DATE) : null;
        boolean showAll = "true".equals(query.get("showAll"));
        JsonArray matching = new JsonArray();
        for (JsonObject document : store) {
            LocalDate date = segment ? issueDate(document) : startDate(document);
            if ((!query.containsKey("outlet") || query.get("outlet").equals(StubServer.str(document, "postedAt")))
                    && (showAll || !"Cancelled".equals(StubServer.str(document, "status")))
                    && (from == null || date != null && !date.isBefore(from))
                    && (to == null || date != null && !date.isAfter(to))) {
                matching.add(document);
            }
        }
        return matching;
    }

    private static LocalDate issueDate(JsonObject segment) {
        String date = StubServer.str(segment, "issueDate");
        return date.isEmpty() ? null : LocalDate.parse(date, ISSUE_DATE);
    }

    /**
     * A stock take's start date, else its creation date, as the app's JSON library writes dates by
     * default.
     */
    private static LocalDate startDate(JsonObject stockTake) {
        String date = StubServer.str(stockTake, stockTake.has("startDate") ? "startDate" : "createdDate");
        try {
            return date.isEmpty() ? null : DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US)
                    .parse(date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (ParseException e) {
            return null;
        }
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(key, value);
        return wrapper;
    }

    synchronized void failNextSegmentPost(int status) {
        failures.add(status);
    }

    synchronized List<String> postedCommandIds() {
        return new ArrayList<>(postedCommandIds);
    }

    synchronized List<JsonObject> segments() {
        return copies(segments);
    }

    synchronized List<JsonObject> stockTakes() {
        return copies(stockTakes);
    }

    synchronized List<JsonObject> adjustments() {
        return copies(adjustments);
    }

    private static List<JsonObject> copies(List<JsonObject> documents) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject document : documents) {
            copies.add(document.deepCopy());
        }
        return copies;
    }
}
