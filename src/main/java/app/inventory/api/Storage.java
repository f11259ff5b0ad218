package app.inventory.api;

/**
 * The shelf of an outlet a server stock-take line was counted on.
 */
public interface Storage {

    String getOutletId();

    String getStorageName();

    long getStorageId();
}
