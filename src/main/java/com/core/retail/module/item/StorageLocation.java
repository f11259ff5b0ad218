/*
 * Value object for a storage: the id, code and name given to the constructor are final and come
 * back unchanged from the three Storage getters.
 */
package com.core.retail.module.item;

import model.Storage;

/**
 * A storage known by its id, code and name.
 */
public class StorageLocation implements Storage {
    private final long id;
    private final String code;
    private final String name;

    public StorageLocation(long id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }
}
