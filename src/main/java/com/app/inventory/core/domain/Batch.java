package com.app.inventory.core.domain;

/**
 * The batch an item source carries: its code and where it came from.
 */
public interface Batch {

    String getBatchCode();

    String getSourceName();
}
