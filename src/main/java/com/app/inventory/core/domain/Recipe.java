package com.app.inventory.core.domain;

import java.util.Date;

/**
 * The recipe an item source carries: its code, date and note.
 */
public interface Recipe {

    String getRecipeCode();

    Date getRecipeDate();

    String getRecipeNote();
}
