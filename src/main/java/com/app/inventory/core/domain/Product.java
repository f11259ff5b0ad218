package com.app.inventory.core.domain;

/**
 * The product an item source carries: its product code, code and label.
 */
public interface Product {

    String getProductCode();

    String getCode();

    String getProductLabel();
}
