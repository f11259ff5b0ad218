package com.app.inventory.core.domain;

/**
 * A shelf of an outlet that stock is counted on.
 */
public interface Storage {

    String getStorageName();

    String getStorageCode();

    long getStorageId();
}
