package app.inventory.model;

import java.util.List;

/**
 * A queue number and the documents queued under it.
 */
public class QueueInfo {

    public enum Type {
        PURCHASE_ORDER, TRANSFER_NOTE
    }

    private long queueNumber;
    private Type type;
    private List<QueueEntry> entries;

    public Type getType() {
        return type;
    }

    public List<QueueEntry> getEntries() {
        return entries;
    }
}
