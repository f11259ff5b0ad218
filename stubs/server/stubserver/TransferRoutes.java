// Part of the server stand-in: transfer notes and transfer requests (GET transfer/note/{id or number},
// POST transfer/note, and POST, PUT, DELETE transfer/note/{id}/item[/{itemId}]), kept in memory and
// seeded from the seed's "transferNotes".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class TransferRoutes {
    private static final String BASE = "transfer/note";

    private final List<JsonObject> notes = new ArrayList<>();
    private long nextId = 1001;

    TransferRoutes(JsonObject seed) {
        JsonArray seeded = seed.has("transferNotes") ? seed.getAsJsonArray("transferNotes") : new JsonArray();
        for (JsonElement e : seeded) {
            JsonObject note = e.getAsJsonObject().deepCopy();
            notes.add(note);
            nextId = Math.max(nextId, note.get("id").getAsLong() + 1);
        }
    }

    boolean handles(String path) {
        return path.equals(BASE) || path.startsWith(BASE + "/");
    }

    /** The notes and requests as the server holds them now. */
    synchronized List<JsonObject> notes() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject note : notes) {
            copies.add(note.deepCopy());
        }
        return copies;
    }

    synchronized void handle(HttpExchange exchange, String method, String path, JsonObject user) throws IOException {
        String[] parts = path.substring(BASE.length()).split("/");
        // parts: "", then the note id, "item" and the item id as far as the path goes
        if (method.equals("POST") && parts.length <= 1) {
            create(exchange, StubServer.readBody(exchange), user);
            return;
        }
        JsonObject note = parts.length > 1 ? find(parts[1]) : null;
        if (note == null) {
            StubServer.send(exchange, 404, StubServer.message("No such transfer note: " + path));
        } else if (method.equals("GET") && parts.length == 2) {
            StubServer.send(exchange, 200, StubServer.data(note));
        } else if (parts.length < 3 || !parts[2].equals("item")) {
            StubServer.send(exchange, 405, StubServer.message("Not allowed: " + method + " " + path));
        } else if (!editable(note)) {
            StubServer.send(exchange, 409, StubServer.message("Transfer note " + StubServer.str(note, "number")
                    + " is " + StubServer.str(note, "status") + " and can no longer be changed."));
        } else if (method.equals("POST") && parts.length == 3) {
            addItem(note, StubServer.readBody(exchange));
            StubServer.send(exchange, 200, StubServer.data(note));
        } else if (parts.length == 4 && (method.equals("PUT") || method.equals("DELETE"))) {
            JsonObject item = findItem(note, parts[3]);
            if (item == null) {
                StubServer.send(exchange, 404, StubServer.message("No such item on the transfer note: " + parts[3]));
                return;
            }
            JsonArray items = note.getAsJsonArray("items");
            if (method.equals("PUT")) {
                JsonObject changed = StubServer.readBody(exchange);
                changed.addProperty("id", parts[3]);
                items.set(indexOf(items, item), changed);
            } else {
                items.remove(item);
            }
            StubServer.send(exchange, 200, StubServer.data(note));
        } else {
            StubServer.send(exchange, 405, StubServer.message("Not allowed: " + method + " " + path));
        }
    }

    /**
     * A new note is SAVED with the next id, a number from its type and id, the signed-in user's
     * outlet as its source and name as its author unless it names them, and an id for each of its
     * items.
     */
    private void create(HttpExchange exchange, JsonObject body, JsonObject user) throws IOException {
        long id = nextId++;
        JsonObject note = body.deepCopy();
        note.addProperty("id", id);
        note.addProperty("number", ("REQUEST".equals(StubServer.str(body, "type")) ? "TR-" : "TN-") + id);
        note.addProperty("status", "SAVED");
        if (StubServer.str(body, "fromOutlet").isEmpty()) {
            note.addProperty("fromOutlet", StubServer.str(user, "outletId"));
        }
        if (StubServer.str(body, "createdBy").isEmpty()) {
            note.addProperty("createdBy", StubServer.str(user, "name"));
        }
        note.add("items", new JsonArray());
        if (body.has("items")) {
            for (JsonElement item : body.getAsJsonArray("items")) {
                addItem(note, item.getAsJsonObject());
            }
        }
        notes.add(note);
        StubServer.send(exchange, 200, StubServer.data(note));
    }

    private static void addItem(JsonObject note, JsonObject item) {
        long next = 1;
        for (JsonElement e : note.getAsJsonArray("items")) {
            next = Math.max(next, Long.parseLong(StubServer.str(e.getAsJsonObject(), "id")) + 1);
        }
        JsonObject added = item.deepCopy();
        added.addProperty("id", String.valueOf(next));
        note.getAsJsonArray("items").add(added);
    }

    private static int indexOf(JsonArray items, JsonObject item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private static boolean editable(JsonObject note) {
        String status = StubServer.str(note, "status");
        return status.equals("OPEN") || status.equals("SAVED");
    }

    /** The note with this id, or with this number. */
    private JsonObject find(String key) {
        for (JsonObject note : notes) {
            if (StubServer.str(note, "id").equals(key) || StubServer.str(note, "number").equals(key)) {
                return note;
            }
        }
        return null;
    }

    private static JsonObject findItem(JsonObject note, String itemId) {
        for (JsonElement e : note.getAsJsonArray("items")) {
            if (StubServer.str(e.getAsJsonObject(), "id").equals(itemId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
