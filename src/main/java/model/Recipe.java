package model;

import java.util.Date;

/**
 * The batch part of a line: its batch number and expiry date. Each caller implements the pair of
 * names it knows them by; the other pair reads through to it.
 */
public interface Recipe {

    default String getBatchNo() {
        return getBatchCode();
    }

    default Date getExpiryDate() {
        return getExpiry();
    }

    default String getBatchCode() {
        return getBatchNo();
    }

    default Date getExpiry() {
        return getExpiryDate();
    }
}
