/*
 * Carries an item's attributes as the server returns them, read through getters only since the
 * class sets none of its fields.
 */
package app.inventory.model;

/**
 * The server's reply for one item: the fields the details screen refreshes from it.
 */
public class ItemResponse {
    private String alternateLookup;
    private String attribute;
    private String brand;
    private String category;
    private String color;
    /**
     * The only primitive field, so a missing cost reads as 0 while every missing text field reads
     * as null; a caller cannot tell a zero cost from an absent one.
     */
    private double cost;
    private String customField1;
    private String customField10;
    private String customField11;
    private String customField12;
    private String customField13;
    private String customField14;
    private String customField15;
    private String customField2;

    public String getAlternateLookup() {
        return alternateLookup;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getBrand() {
        return brand;
    }

    public String getCategory() {
        return category;
    }

    public String getColor() {
        return color;
    }

    public double getCost() {
        return cost;
    }

    public String getCustomField1() {
        return customField1;
    }

    public String getCustomField10() {
        return customField10;
    }

    public String getCustomField11() {
        return customField11;
    }

    public String getCustomField12() {
        return customField12;
    }

    public String getCustomField13() {
        return customField13;
    }

    public String getCustomField14() {
        return customField14;
    }

    public String getCustomField15() {
        return customField15;
    }

    public String getCustomField2() {
        return customField2;
    }
}
