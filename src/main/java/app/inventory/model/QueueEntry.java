package app.inventory.model;

/**
 * One document queued under a queue number.
 */
public class QueueEntry {

    private long documentId;

    public long getDocumentId() {
        return documentId;
    }
}
