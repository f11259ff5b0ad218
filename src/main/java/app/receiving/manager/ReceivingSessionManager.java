/*
 * Loads the receiving session for a key through an ItemSearch store. submit turns the session into
 * a Receiving and sends it through ReceivingService. On success it stores the new status, the
 * server id and number, and the close date when complete, in one transaction, then calls the
 * listener. close cancels EventBus requests tagged with this manager and closes the store, after
 * which the session must not be used.
 */
package app.receiving.manager;

import com.android.volley.Response;

import app.core.inventory.stock.model.ItemType;
import app.core.module.inventory.data.remote.ReceivingService;
import app.core.module.inventory.data.remote.model.Receiving;
import app.core.module.inventory.data.remote.model.ReceivingItem;
import app.core.settings.Settings;
import receiving.session.ItemSearch;
import receiving.session.ReceivingBatch;
import receiving.session.ReceivingSession;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the receiving session a screen works on, managed in the local store, and sends it to the
 * server.
 */
public class ReceivingSessionManager {

    /**
     * Status codes stored on the session after the server accepts it.
     */
    public static final int STATUS_SAVED = 2;
    public static final int STATUS_COMPLETED = 3;

    private final Settings settings;
    private final ItemSearch store;
    private final ReceivingSession session;
    private final ReceivingService service = new ReceivingService();

    public ReceivingSessionManager(Settings settings, String sessionKey) {
        this.settings = settings;
        this.store = new ItemSearch(settings);
        this.session = store.findSession(sessionKey);
    }

    public ReceivingSession getSession() {
        return session;
    }

    /**
     * Sends the session with what it has received; when the server has stored it, the session is
     * marked SAVED, or COMPLETED when complete, and keeps the server's id and number.
     */
    public void submit(final boolean complete, final Response.Listener<Receiving> listener, Response.ErrorListener errorListener) {
        service.saveReceiving(toReceiving(complete ? Receiving.Status.COMPLETED : Receiving.Status.SAVED), response -> {
            Realm realm = store.getRealm();
            // The setters change a managed Realm object, so they run between begin and commit. The
            // listener runs after commit and sees the stored values.
            realm.beginTransaction();
            session.setStatus(complete ? STATUS_COMPLETED : STATUS_SAVED);
            session.setExternalId(String.valueOf(response.getId()));
            session.setReference(response.getNo());
            if (complete) {
                // Only completion stamps a close date; a plain save leaves it as it was.
                session.setCloseDate(new java.util.Date());
            }
            realm.commitTransaction();
            listener.onResponse(response);
        }, errorListener, this);
    }

    private Receiving toReceiving(Receiving.Status status) {
        List<ReceivingItem> items = new ArrayList<>();
        // One Receiving line is made for each received entry of each batch, carrying the batch's
        // code, name and type.
        for (ReceivingBatch batch : session.getOrCreateItemsList()) {
            ItemType type = batch.getItemType();
            for (receiving.session.ReceivingItem item : batch.getItems()) {
                // valueOf throws IllegalArgumentException when the stock ItemType name has no
                // matching constant. SERIAL items send their serial number in the slot that
                // otherwise holds the batch number. Expiry goes as epoch milliseconds, or null.
                items.add(new ReceivingItem(batch.getItemCode(), batch.getItemName(), item.getUom(),
                        ReceivingItem.ItemType.valueOf(type.name()), item.getUnitQuantity(),
                        type == ItemType.SERIAL ? item.getSerialNo() : item.getBatchNo(),
                        item.getPrice(), item.getQuantity(), item.getRemark(),
                        item.getBatchExpiry() == null ? null : item.getBatchExpiry().getTime()));
            }
        }
        // Type 1 maps to PURCHASE_ORDER and 3 to TRANSFER_RECEIVE. Any other value, such as 2,
        // maps to DIRECT_RECEIVE.
        Receiving.Type type = session.getType() == 1 ? Receiving.Type.PURCHASE_ORDER
                : session.getType() == 3 ? Receiving.Type.TRANSFER_RECEIVE : Receiving.Type.DIRECT_RECEIVE;
        // The sourceIds string wins. Otherwise a single sourceId of 42 becomes "42", and with
        // neither the value is null.
        String sourceIds = session.getSourceIds() != null ? session.getSourceIds()
                : session.getSourceId() == null ? null : String.valueOf(session.getSourceId());
        // With no signed-in user, the creator name is sent as null.
        return new Receiving(session.getSessionUidCopy(), type, status, session.getStartDate(),
                settings.getUser() == null ? null : settings.getUser().getName(), settings.getLocationId(),
                session.getInvoiceNo(), session.getSupplierName(), session.getSupplierCode(), session.getNotes(),
                sourceIds, items);
    }

    public void close() {
        // Pending requests are cancelled before the store closes.
        app.network.EventBus.getInstance().cancel(this);
        store.close();
    }
}
