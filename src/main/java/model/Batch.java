package model;

/**
 * The serial part of a counted or received line: its serial number and, for a stock take, its
 * alternate serial number.
 */
public interface Batch {

    String getSerialNumber();

    default String getBatchNumber() {
        return null;
    }

    /**
     * The alternate serial number the serial was given as, if any.
     */
    default String getSerialKey() {
        return null;
    }
}
