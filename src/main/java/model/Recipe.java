package model;

/**
 * An item made from others, as a line's recipe.
 */
public interface Recipe {
}
