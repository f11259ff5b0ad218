package model;

/**
 * A place in the outlet where a line's stock is kept.
 */
public interface Storage {
}
