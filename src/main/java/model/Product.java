package model;

/**
 * The product an entry is for, as the entry dialog shows it: its code and name.
 */
public class Product {

    private final String code;
    private final String name;

    public Product(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
