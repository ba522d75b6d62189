package com.teltevio.commons.items;

/**
 * What the recipe list shows of a recipe.
 */
public class RecipeForList {
    /**
     * Recipe extends this class, so a manager can return a whole Recipe where a list item is asked
     * for.
     */
    private final int _id;
    private final String _title;

    public RecipeForList(int id, String title) {
        _id = id;
        _title = title;
    }

    public int getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }
}
