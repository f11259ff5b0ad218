package com.app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins values with a separator; with nothing added, the text is the empty value.
 */
public class CsvJoiner {
    private final String separator;
    private final List<String> values = new ArrayList<>();
    private String emptyValue = "";

    public CsvJoiner(String separator) {
        this.separator = separator;
    }

    public void setEmptyValue(String emptyValue) {
        this.emptyValue = emptyValue;
    }

    public void add(String value) {
        values.add(value);
    }

    @Override
    public String toString() {
        return values.isEmpty() ? emptyValue : String.join(separator, values);
    }
}
