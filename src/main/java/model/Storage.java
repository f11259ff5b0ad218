package model;

/**
 * A storage cell the received goods are put in.
 */
public class Storage {

    private final String code;

    public Storage(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
