package model;

import java.util.Date;

/**
 * The batch part of a received line: its batch number and expiry date.
 */
public interface Recipe {

    String getBatchNo();

    Date getExpiryDate();
}
