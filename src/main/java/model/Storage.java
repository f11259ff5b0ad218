package model;

/**
 * A place where counted stock lies, such as a shelf (cell) of the outlet.
 */
public interface Storage {

    long getId();

    String getCode();

    String getName();
}
