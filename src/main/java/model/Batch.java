package model;

/**
 * The serial details entered for one unit: its serial number and, for a unit scanned by its QR
 * code, the alternate serial number that names it.
 */
public interface Batch {

    String getSerialNumber();

    String getBatchNumber();
}
