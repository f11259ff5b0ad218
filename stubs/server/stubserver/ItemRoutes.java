// Stand-in for the app's server, item look-up part: the item's details, its picture, its stock
// balance per outlet and the cells it is registered in, computed from the seed's item, stock and
// outlet rows and the top-level keys itemDetails, itemImages, salesOrders and itemLocations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ItemRoutes {
    private final JsonObject seed;
    /** Paths whose next request answers 500, as a server fault would. */
    private final List<String> failNext = new ArrayList<>();

    ItemRoutes(JsonObject seed) {
        this.seed = seed;
    }

    public synchronized void failNext(String path) {
        failNext.add(path);
    }

    /** Whether the path is an item picture, which image loaders fetch without a session. */
    static boolean isImage(String method, String path) {
        return method.equals("GET") && path.matches("item/\\d+/image");
    }

    /** Answers the item paths; false when the path is not one of them. */
    synchronized boolean handle(HttpExchange exchange, String method, String path, Map<String, String> query) throws IOException {
        if (!method.equals("GET") || !(path.startsWith("item/") || path.equals("stock/balance") || path.equals("location/query"))) {
            return false;
        }
        if (failNext.remove(path)) {
            StubServer.send(exchange, 500, StubServer.message("Server fault on " + path));
        } else if (isImage(method, path)) {
            image(exchange, path.split("/")[1]);
        } else if (path.startsWith("item/")) {
            item(exchange, Long.parseLong(path.substring("item/".length())));
        } else if (path.equals("stock/balance")) {
            StubServer.send(exchange, 200, StubServer.data(balance(Long.parseLong(query.get("itemId")))));
        } else {
            StubServer.send(exchange, 200, StubServer.data(locations(Long.parseLong(query.get("itemId")),
                    Boolean.parseBoolean(query.get("primaryOnly")))));
        }
        return true;
    }

    /** The item row's category and cost with the item's details from the seed; 404 for an unknown id. */
    private void item(HttpExchange exchange, long itemId) throws IOException {
        JsonObject row = find(seed.getAsJsonObject("sync").getAsJsonArray("sync.scope.item"), "id", Long.toString(itemId));
        if (row == null) {
            StubServer.send(exchange, 404, StubServer.message("No such item: " + itemId));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("category", row.get("category"));
        reply.add("cost", row.get("customCost"));
        JsonObject details = seed.getAsJsonObject("itemDetails").getAsJsonObject(Long.toString(itemId));
        if (details != null) {
            details.entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
        }
        StubServer.send(exchange, 200, StubServer.data(reply));
    }

    private void image(HttpExchange exchange, String itemId) throws IOException {
        JsonElement png = seed.getAsJsonObject("itemImages").get(itemId);
        if (png == null) {
            StubServer.send(exchange, 404, StubServer.message("No image of item " + itemId));
            return;
        }
        byte[] bytes = Base64.getDecoder().decode(png.getAsString());
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * One row per outlet that holds the item, by outlet name: on hand and available are the stock
     * row's own quantities plus its levels', net is on hand less the open sales orders.
     */
    private JsonObject balance(long itemId) {
        JsonArray items = new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonObject("sync").getAsJsonArray("sync.scope.stock.global")) {
            JsonObject stock = e.getAsJsonObject();
            if (stock.get("itemId").getAsLong() != itemId) {
                continue;
            }
            double onHand = stock.get("onHandQuantity").getAsDouble();
            double available = stock.get("availableQuantity").getAsDouble();
            if (stock.has("levels")) {
                for (JsonElement level : stock.getAsJsonArray("levels")) {
                    onHand += level.getAsJsonObject().get("onHandQuantity").getAsDouble();
                    available += level.getAsJsonObject().get("availableQuantity").getAsDouble();
                }
            }
            String outletId = stock.get("outletId").getAsString();
            double salesOrders = 0;
            for (JsonElement order : seed.getAsJsonArray("salesOrders")) {
                JsonObject o = order.getAsJsonObject();
                if (o.get("itemId").getAsLong() == itemId && o.get("outletId").getAsString().equals(outletId)) {
                    salesOrders += o.get("quantity").getAsDouble();
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("outletId", outletId);
            row.addProperty("outletName", outletName(outletId));
            row.addProperty("availableQuantity", available);
            row.addProperty("onHandQuantity", onHand);
            row.addProperty("salesOrderQuantity", salesOrders);
            row.addProperty("netQuantity", onHand - salesOrders);
            rows.add(row);
        }
        rows.sort(Comparator.comparing(r -> r.get("outletName").getAsString()));
        rows.forEach(items::add);
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        return reply;
    }

    /** The item's cells, each with its outlet, by outlet name; only primary cells when asked. */
    private JsonArray locations(long itemId, boolean primaryOnly) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("itemLocations")) {
            JsonObject cell = e.getAsJsonObject();
            if (cell.get("itemId").getAsLong() != itemId || (primaryOnly && !cell.get("primary").getAsBoolean())) {
                continue;
            }
            JsonObject outlet = new JsonObject();
            outlet.add("id", cell.get("outletId"));
            outlet.addProperty("name", outletName(cell.get("outletId").getAsString()));
            JsonObject row = new JsonObject();
            row.add("outlet", outlet);
            row.add("cellName", cell.get("cellName"));
            rows.add(row);
        }
        rows.sort(Comparator.comparing(r -> r.getAsJsonObject("outlet").get("name").getAsString()));
        JsonArray reply = new JsonArray();
        rows.forEach(reply::add);
        return reply;
    }

    private String outletName(String outletId) {
        JsonObject outlet = find(seed.getAsJsonArray("outlets"), "id", outletId);
        return outlet == null ? outletId : outlet.get("name").getAsString();
    }

    private static JsonObject find(JsonArray rows, String field, String value) {
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }
}
