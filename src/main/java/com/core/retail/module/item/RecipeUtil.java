package com.core.retail.module.item;

import android.text.TextUtils;

import model.Recipe;

public final class RecipeUtil {

    private RecipeUtil() {
    }

    /**
     * Whether a batch code and an expiry date were both given.
     */
    public static boolean hasBatchInfo(Recipe recipe) {
        return recipe != null && !TextUtils.isEmpty(recipe.getBatchCode()) && recipe.getExpiry() != null;
    }
}
