// Stand-in for the app's server: a small in-memory HTTP server on 127.0.0.1, seeded from
// seed.json, that computes each reply from its state and the request. Tests and the start point
// the app's base URL setting at it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private static final Gson GSON = new Gson();

    private final JsonObject seed;
    /** session token to user name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The change counter: seeded rows are at 1, each later change takes the next number. */
    private long changes = 1;
    /** Rows per sync page. */
    private int pageSize = 50;
    private HttpServer server;
    /** The item look-up routes; tests make their next reply a server fault through it. */
    public final ItemRoutes items;
    private final MovementRoutes movements;
    private final TransferRoutes transfers;
    /** The stock adjustment routes; tests read and seed the adjustments through it. */
    public final AdjustmentRoutes adjustments = new AdjustmentRoutes();
    private final ReceivingRoutes receivings;
    private final StockTakeRoutes stockTakes;

    public StubServer() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            movements = new MovementRoutes(seed);
            transfers = new TransferRoutes(seed);
            stockTakes = new StockTakeRoutes(seed, adjustments);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        items = new ItemRoutes(seed);
        receivings = new ReceivingRoutes(seed, transfers);
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The stock movement documents posted so far, as the server returns them. */
    public List<JsonObject> getMovements() {
        return movements.documents();
    }

    /** The X-Command-Id of every movement post received, in order. */
    public List<String> getMovementCommandIds() {
        return movements.postedCommandIds();
    }

    /** The transfer notes and requests the server holds, as it returns them. */
    public List<JsonObject> getTransferNotes() {
        return transfers.notes();
    }

    /** The next movement post is answered with this status and stores nothing, as when busy. */
    public void failNextMovementPost(int status) {
        movements.failNextPost(status);
    }

    /** The receivings sent so far, as the server stores them. */
    public List<JsonObject> getReceivings() {
        return receivings.receivings();
    }

    /** The next receiving fetched by id answers a server fault. */
    public void failNextReceivingFetch() {
        receivings.failNextFetch();
    }

    /** The stock-take segments posted so far, as the server stores them. */
    public List<JsonObject> getSegments() {
        return stockTakes.segments();
    }

    /** The next segment post is answered with this status and stores nothing, as when busy. */
    public void failNextSegmentPost(int status) {
        stockTakes.failNextSegmentPost(status);
    }

    /** The X-Command-Id of every segment post received, in order. */
    public List<String> getSegmentCommandIds() {
        return stockTakes.postedCommandIds();
    }

    /** The stock takes posted so far, as the server stores them. */
    public List<JsonObject> getStockTakes() {
        return stockTakes.stockTakes();
    }

    /** The adjustments submitted from stock takes so far. */
    public List<JsonObject> getAdjustments() {
        return stockTakes.adjustments();
    }

    /** The base URL the app's setting takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.equals("auth/login")) {
                login(exchange, false);
            } else if (method.equals("POST") && path.equals("auth/restore")) {
                login(exchange, true);
            } else if (ItemRoutes.isImage(method, path) && items.handle(exchange, method, path, query(exchange))) {
                // an item picture, which image loaders fetch without a session
            } else if (sessionUser(exchange) == null) {
                send(exchange, 401, message("Not signed in"));
            } else if (method.equals("GET") && path.startsWith("sync/")) {
                sync(exchange, path.substring("sync/".length()));
            } else if (items.handle(exchange, method, path, query(exchange))) {
                // answered by the item look-up routes
            } else if (transfers.handles(path)) {
                transfers.handle(exchange, method, path, findUser(sessionUser(exchange)));
            } else if (adjustments.handles(path)) {
                adjustments.handle(exchange, method, path, findUser(sessionUser(exchange)));
            } else if (movements.handles(path)) {
                movements.handle(exchange, method, path, findUser(sessionUser(exchange)));
            } else if (receivings.handles(path)) {
                receivings.handle(exchange, method, path, query(exchange), findUser(sessionUser(exchange)));
            } else if (stockTakes.handles(path)) {
                stockTakes.handle(exchange, method, path, findUser(sessionUser(exchange)));
            } else {
                send(exchange, 404, message("No such resource: " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, message(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /**
     * Checks the credentials against the seeded users. A restore keeps the session token it was
     * sent when that token belongs to the same user; a login always opens a new session.
     */
    private void login(HttpExchange exchange, boolean restore) throws IOException {
        JsonObject body = readBody(exchange);
        JsonObject user = findUser(str(body, "username"));
        if (user == null || !str(user, "password").equals(str(body, "password"))) {
            send(exchange, 401, message("Invalid user name or password"));
            return;
        }
        String username = str(user, "username");
        String token = restore ? bearer(exchange) : null;
        if (token == null || !username.equals(sessions.get(token))) {
            token = UUID.randomUUID().toString();
            sessions.put(token, username);
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("sessionToken", token);
        reply.addProperty("accountId", seed.get("accountId").getAsInt());
        reply.addProperty("licenseKey", str(user, "licenseKey"));
        JsonObject replyUser = new JsonObject();
        replyUser.addProperty("id", str(user, "id"));
        replyUser.addProperty("name", str(user, "name"));
        replyUser.addProperty("username", username);
        reply.add("user", replyUser);
        reply.add("outlet", findOutlet(str(user, "outletId")));
        reply.add("permissions", user.get("permissions"));
        reply.add("flags", user.get("flags"));
        reply.add("values", user.get("values"));
        reply.add("company", seed.get("company"));
        send(exchange, 200, data(reply));
    }

    /**
     * One page of a sync scope's rows: all of them, or with a since parameter only those changed
     * after that sync timestamp; the location's stock scope only that location's. The timestamp is the
     * server's change counter.
     */
    private synchronized void sync(HttpExchange exchange, String scope) throws IOException {
        // The location's stock is the part of the global stock held there.
        JsonArray rows = seed.getAsJsonObject("sync").getAsJsonArray(scope.equals("sync.scope.stock") ? "sync.scope.stock.global" : scope);
        if (rows == null) {
            send(exchange, 404, message("No such sync scope: " + scope));
            return;
        }
        Map<String, String> query = query(exchange);
        long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : 0;
        String location = query.get("location");
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray matching = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (version(row) > since && (!scope.equals("sync.scope.stock") || str(row, "outletId").equals(location))) {
                JsonObject copy = row.deepCopy();
                copy.remove("version");
                matching.add(copy);
            }
        }
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++) {
            pageRows.add(matching.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("rows", pageRows);
        reply.addProperty("hasMore", page * pageSize < matching.size());
        reply.addProperty("timestamp", Long.toString(changes));
        send(exchange, 200, data(reply));
    }

    /**
     * Changes a seeded sync row, or adds it, as the server's own data changing; the next
     * incremental sync of the scope picks it up.
     */
    public synchronized void putSyncRow(String scope, JsonObject row, String keyField) {
        JsonArray rows = seed.getAsJsonObject("sync").getAsJsonArray(scope);
        for (int i = 0; i < rows.size(); i++) {
            if (str(rows.get(i).getAsJsonObject(), keyField).equals(str(row, keyField))) {
                rows.remove(i);
                break;
            }
        }
        JsonObject copy = row.deepCopy();
        copy.addProperty("version", ++changes);
        rows.add(copy);
    }

    private static long version(JsonObject row) {
        return row.has("version") ? row.get("version").getAsLong() : 1;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new java.util.HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private String sessionUser(HttpExchange exchange) {
        String token = bearer(exchange);
        return token == null ? null : sessions.get(token);
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring("Bearer ".length()) : null;
    }

    private JsonObject findUser(String username) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "username").equals(username)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findOutlet(String id) {
        JsonArray outlets = seed.getAsJsonArray("outlets");
        for (JsonElement e : outlets) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject readBody(HttpExchange exchange) throws IOException {
        JsonElement e = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonObject data(JsonElement payload) {
        JsonObject envelope = new JsonObject();
        envelope.add("data", payload);
        return envelope;
    }

    static JsonObject message(String text) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", text);
        return envelope;
    }

    static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
