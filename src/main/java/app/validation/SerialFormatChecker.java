package app.validation;

/**
 * A serial number is letters, digits, dashes and slashes, 3 to 50 of them.
 */
public class SerialFormatChecker {

    public boolean isValid(String serialNumber) {
        return serialNumber != null && serialNumber.matches("[A-Za-z0-9\\-/]{3,50}");
    }
}
