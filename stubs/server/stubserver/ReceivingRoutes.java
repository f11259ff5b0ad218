// Part of the server stand-in: what receiving by document reads (GET purchaseorder/{id},
// GET purchaseorder/query, GET queue/{no}, GET transfernote/{id}) and the receivings it sends
// (POST receiving, GET receiving/{id}, GET receiving/query), kept in memory. A completed receiving of purchase orders
// adds its quantities to the orders it received.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class ReceivingRoutes {
    private final JsonObject seed;
    /** The transfer notes the server holds, which a receiving by transfer note reads. */
    private final TransferRoutes transfers;
    private final List<JsonObject> receivings = new ArrayList<>();
    private long nextId = 1;
    /** Whether the next receiving fetched by id answers a server fault. */
    private boolean failNextFetch;

    ReceivingRoutes(JsonObject seed, TransferRoutes transfers) {
        this.seed = seed;
        this.transfers = transfers;
        for (JsonElement e : seed.getAsJsonArray("receivings")) {
            receivings.add(e.getAsJsonObject().deepCopy());
            nextId = Math.max(nextId, e.getAsJsonObject().get("id").getAsLong() + 1);
        }
    }

    synchronized void failNextFetch() {
        failNextFetch = true;
    }

    boolean handles(String path) {
        return path.matches("(purchaseorder|queue|transfernote|receiving)/.*") || path.equals("receiving");
    }

    synchronized void handle(HttpExchange exchange, String method, String path, Map<String, String> query, JsonObject user) throws IOException {
        String[] parts = path.split("/", 2);
        if (method.equals("POST") && path.equals("receiving")) {
            save(exchange, StubServer.readBody(exchange), user);
        } else if (method.equals("GET") && path.equals("receiving/query")) {
            StubServer.send(exchange, 200, StubServer.data(summaries(query)));
        } else if (method.equals("GET") && path.equals("purchaseorder/query")) {
            StubServer.send(exchange, 200, StubServer.data(searchOrders(query)));
        } else if (method.equals("GET") && parts[0].equals("receiving") && failNextFetch) {
            failNextFetch = false;
            StubServer.send(exchange, 500, StubServer.message("The server could not load the receiving now."));
        } else if (method.equals("GET") && parts.length == 2) {
            JsonObject found = parts[0].equals("receiving") ? find(receivings, "id", parts[1])
                    : parts[0].equals("queue") ? find(seed.getAsJsonArray("queueNumbers"), "queueNumber", parts[1])
                    : parts[0].equals("purchaseorder") ? find(seed.getAsJsonArray("purchaseOrders"), "id", parts[1])
                    : find(transfers.notes(), "id", parts[1]);
            if (found == null) {
                StubServer.send(exchange, 404, StubServer.message("No such document: " + path));
            } else {
                StubServer.send(exchange, 200, StubServer.data(found));
            }
        } else {
            StubServer.send(exchange, 405, StubServer.message("Not allowed: " + method + " " + path));
        }
    }

    /** The receivings stored so far, the seed's first. */
    synchronized List<JsonObject> receivings() {
        return new ArrayList<>(receivings);
    }

    /**
     * The receivings of the location (and status) asked for, in brief: id, date, type, status and
     * the quantity of each item line.
     */
    private JsonArray summaries(Map<String, String> query) {
        JsonArray result = new JsonArray();
        for (JsonObject receiving : receivings) {
            if (matches(query.get("location"), StubServer.str(receiving, "location")) && matches(query.get("status"), StubServer.str(receiving, "status"))) {
                JsonObject summary = new JsonObject();
                summary.add("id", receiving.get("id"));
                summary.add("date", receiving.get("date"));
                summary.addProperty("documentType", StubServer.str(receiving, "type").replace('_', ' '));
                summary.add("status", receiving.get("status"));
                JsonArray lines = new JsonArray();
                for (JsonElement item : receiving.getAsJsonArray("items")) {
                    JsonObject line = new JsonObject();
                    line.add("quantity", item.getAsJsonObject().get("quantity"));
                    lines.add(line);
                }
                summary.add("lines", lines);
                result.add(summary);
            }
        }
        return result;
    }

    /**
     * The orders matching every filter given: ids, location, vendor PO numbers, order number,
     * vendor code, status, and only those still to receive.
     */
    private JsonArray searchOrders(Map<String, String> query) {
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("purchaseOrders")) {
            JsonObject order = e.getAsJsonObject();
            String status = StubServer.str(order, "status");
            if (in(query.get("ids"), StubServer.str(order, "id"))
                    && matches(query.get("location"), StubServer.str(order, "locationCode"))
                    && in(query.get("vendorPoNo"), StubServer.str(order, "vendorPoNo"))
                    && matches(query.get("no"), StubServer.str(order, "no"))
                    && matches(query.get("vendorCode"), StubServer.str(order, "vendorId"))
                    && matches(query.get("status"), status)
                    && (!"true".equals(query.get("receivable")) || status.equals("CONFIRMED") || status.equals("PARTIALLY_RECEIVED"))) {
                result.add(order);
            }
        }
        return result;
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.equalsIgnoreCase(value);
    }

    private static boolean in(String csv, String value) {
        return csv == null || Arrays.asList(csv.split(",")).contains(value);
    }

    /**
     * Stores the receiving with a new id and number, or in place of the one sent before from the
     * same session. Completing receives its quantities into the purchase orders it names.
     */
    private void save(HttpExchange exchange, JsonObject receiving, JsonObject user) throws IOException {
        JsonObject previous = find(receivings, "sessionKey", StubServer.str(receiving, "sessionKey"));
        if (previous != null && StubServer.str(previous, "status").equals("COMPLETED")) {
            StubServer.send(exchange, 409, StubServer.message("The receiving is already completed"));
            return;
        }
        long id = previous != null ? previous.get("id").getAsLong() : nextId++;
        receiving.addProperty("id", id);
        receiving.addProperty("no", String.format("RCV%05d", id));
        receiving.addProperty("postedAt", StubServer.str(user, "outletId"));
        receivings.remove(previous);
        receivings.add(receiving);
        if (StubServer.str(receiving, "status").equals("COMPLETED") && StubServer.str(receiving, "type").equals("PURCHASE_ORDER")) {
            receiveIntoOrders(receiving);
        }
        StubServer.send(exchange, 200, StubServer.data(receiving));
    }

    /**
     * Each item's quantity goes to the first line of the named orders with the same SKU; an order
     * with every line received becomes RECEIVED, one with some PARTIALLY_RECEIVED.
     */
    private void receiveIntoOrders(JsonObject receiving) {
        List<JsonObject> orders = new ArrayList<>();
        for (String id : StubServer.str(receiving, "purchaseOrderIds").split(",")) {
            JsonObject order = find(seed.getAsJsonArray("purchaseOrders"), "id", id);
            if (order != null) {
                orders.add(order);
            }
        }
        for (JsonElement e : receiving.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject line = null;
            for (JsonObject order : orders) {
                for (JsonElement l : order.getAsJsonArray("items")) {
                    if (line == null && StubServer.str(l.getAsJsonObject(), "sku").equals(StubServer.str(item, "sku"))) {
                        line = l.getAsJsonObject();
                    }
                }
            }
            if (line != null) {
                line.addProperty("receivedQuantity", line.get("receivedQuantity").getAsDouble() + item.get("quantity").getAsDouble());
            }
        }
        for (JsonObject order : orders) {
            boolean all = true;
            boolean some = false;
            for (JsonElement l : order.getAsJsonArray("items")) {
                double received = l.getAsJsonObject().get("receivedQuantity").getAsDouble();
                all &= received >= l.getAsJsonObject().get("orderedQuantity").getAsDouble();
                some |= received > 0;
            }
            order.addProperty("status", all ? "RECEIVED" : some ? "PARTIALLY_RECEIVED" : StubServer.str(order, "status"));
        }
    }

    private static JsonObject find(Iterable<? extends JsonElement> rows, String field, String value) {
        if (rows != null) {
            for (JsonElement e : rows) {
                if (StubServer.str(e.getAsJsonObject(), field).equals(value)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
