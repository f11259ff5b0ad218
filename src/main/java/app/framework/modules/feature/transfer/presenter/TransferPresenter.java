package app.framework.modules.feature.transfer.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayDeque;
import java.util.Deque;

import app.core.result.AddItemResult;
import app.core.settings.SettingsProvider;
import model.ReceivingLine;
import app.framework.modules.feature.transfer.api.TransferApi;
import app.framework.modules.feature.transfer.injection.data.TransferDataStore;
import app.framework.modules.feature.transfer.view.callback.TransferPresenterCallback;
import app.framework.modules.feature.transfer.view.callback.TransferRetryCallback;
import app.framework.modules.feature.transfer.view.model.TransferNote;
import app.framework.modules.feature.transfer.view.model.TransferNoteItem;
import app.inventory.api.TransferNoteService;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.network.EventBus;
import app.stock.item.AnyItemVisitor;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;

/**
 * Holds the transfer note or request being worked on and keeps every item change on the server.
 * An add, update or remove is checked here and answered at once; the server's reply, the whole note
 * as it then stands, replaces the note held and reaches the screen through the callback. A note
 * not on the server yet is created with its first item.
 */
public class TransferPresenter {
    private static final Gson GSON = new Gson();
    private final EventBus api;
    private final ItemRepository itemRepository;
    private final TransferPresenterCallback callback;
    private final TransferApi transferApi = new TransferApi();
    private DataManager catalogue;
    private TransferNote note;
    /** Whether a change to the note, its creation included, waits for the server's reply. */
    private boolean saving;
    /** Changes asked for while one waits; each runs in turn on the note that the reply brings. */
    private final Deque<Runnable> waiting = new ArrayDeque<>();

    public TransferPresenter(EventBus api, ItemRepository itemRepository, TransferNoteService noteService,
                             TransferDataStore dataStore, TransferPresenterCallback callback) {
        this.api = api;
        this.itemRepository = itemRepository;
        this.callback = callback;
    }

    public TransferNote getTransferNote() {
        return note;
    }

    public void setTransferNote(TransferNote note) {
        this.note = note;
        if (note != null) {
            callback.onNoteChanged(note);
        }
    }

    public void loadNote(final long id, final TransferRetryCallback retry) {
        callback.onStarted(null);
        transferApi.getNote(id, replied(), failed(retry), this);
    }

    /**
     * Looks the code up in the local catalogue (barcode, item code, package code or serial) and adds
     * one unit of what it finds.
     */
    public AddItemResult addItemByCode(String code) {
        if (catalogue == null) {
            catalogue = new DataManager(SettingsProvider.getInstance().getSettings());
        }
        final ItemResult[] found = new ItemResult[1];
        catalogue.fetchItems(null, code, new AnyItemVisitor() {
            @Override
            public void visitMessage(String message) {
            }

            @Override
            public void visitOther(ItemResult result) {
                found[0] = result;
            }
        });
        if (found[0] == null) {
            return new AddItemResult(false, "Item " + code + " not found.");
        }
        return addItem(new ReceivingLine(found[0]), null);
    }

    /**
     * A line of an item already on the note, with the same serial number and matrix barcode, adds
     * to that line's quantity; any other becomes a new line priced from the catalogue.
     */
    public AddItemResult addItem(ReceivingLine line, String originTag) {
        AddItemResult refused = refusal();
        if (refused != null) {
            return refused;
        }
        if (queued(() -> addItem(line, originTag))) {
            return new AddItemResult(true, null);
        }
        for (TransferNoteItem item : note.getItems()) {
            if (item.getItemId() == line.getItemId() && same(item.getSerialNo(), line.getSerialNumber())
                    && same(item.getMatrixBarcode(), line.getMatrixCode())) {
                // A copy: the note held changes only with the server's reply.
                TransferNoteItem changed = TransferNoteItem.fromJson(item.serialize());
                changed.setQuantity(item.getQuantity() + line.getQuantity());
                return updateItem(changed);
            }
        }
        TransferNoteItem item = new TransferNoteItem(line.getItemId(), line.getItemCode(), line.getItemName(), line.getItemType(), line.getQuantity());
        item.setSerialNo(line.getSerialNumber());
        item.setMatrixBarcode(line.getMatrixCode());
        ProductPricing pricing = itemRepository.findPricing(line.getItemId());
        if (pricing != null) {
            item.setUnitPrice(pricing.getBasePrice());
            item.setUnitCost(pricing.getCustomCost());
        }
        callback.onStarted(null);
        if (note.getId() == 0) {
            // Sent as a copy: the note held changes only with the server's reply.
            TransferNote created = GSON.fromJson(GSON.toJson(note), TransferNote.class);
            created.getItems().add(item);
            saving = true;
            transferApi.createNote(created, replied(), failed(null), this);
        } else {
            saving = true;
            transferApi.addItem(note.getId(), item, replied(), failed(null), this);
        }
        return new AddItemResult(true, null);
    }

    public AddItemResult updateItem(TransferNoteItem item) {
        AddItemResult refused = refusal();
        if (refused != null) {
            return refused;
        }
        if (queued(() -> updateItem(item))) {
            return new AddItemResult(true, null);
        }
        callback.onStarted(null);
        saving = true;
        transferApi.updateItem(note.getId(), item, replied(), failed(null), this);
        return new AddItemResult(true, null);
    }

    public AddItemResult removeItem(String itemId) {
        AddItemResult refused = refusal();
        if (refused != null) {
            return refused;
        }
        if (queued(() -> removeItem(itemId))) {
            return new AddItemResult(true, null);
        }
        callback.onStarted(null);
        saving = true;
        transferApi.removeItem(note.getId(), itemId, replied(), failed(null), this);
        return new AddItemResult(true, null);
    }

    /**
     * Cancels the requests still running and closes the catalogue.
     */
    public void destroy() {
        api.cancel(this);
        itemRepository.close();
        if (catalogue != null) {
            catalogue.dispose();
        }
    }

    private AddItemResult refusal() {
        if (note == null) {
            return new AddItemResult(false, "No transfer note is open.");
        }
        if (!note.isEditable()) {
            return new AddItemResult(false, "This transfer note is " + note.getStatus() + " and can no longer be changed.");
        }
        return null;
    }

    private boolean queued(Runnable change) {
        if (saving) {
            waiting.add(change);
        }
        return saving;
    }

    private void runWaiting() {
        Runnable next = waiting.poll();
        if (next != null) {
            next.run();
        }
    }

    private static boolean same(String a, String b) {
        return a == null || a.isEmpty() ? b == null || b.isEmpty() : a.equals(b);
    }

    private Response.Listener<TransferNote> replied() {
        return new Response.Listener<TransferNote>() {
            @Override
            public void onResponse(TransferNote reply) {
                saving = false;
                note = reply;
                callback.onNoteLoaded(reply);
                runWaiting();
            }
        };
    }

    private Response.ErrorListener failed(final TransferRetryCallback retry) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                saving = false;
                callback.onFailed(null, error, retry);
                runWaiting();
            }
        };
    }
}
