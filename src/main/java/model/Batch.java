package model;

/**
 * The serial part of a received line.
 */
public class Batch {

    private final String serialNumber;

    public Batch(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
