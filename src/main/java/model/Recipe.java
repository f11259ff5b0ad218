package model;

import java.util.Date;

/**
 * The batch details entered for a batch-tracked item: its batch code and expiry date.
 */
public interface Recipe {

    String getBatchCode();

    Date getExpiry();
}
