package com.teltevio.commons.items;

/**
 * The text of a recipe, and its tags.
 */
public class RecipeContent {
    private final String _ingredients;
    private final String _instructions;
    /**
     * Searched as keywords: "homemade" finds all six example recipes.
     */
    private final String _freeTags;
    /**
     * "2 3" means tags 2 and 3; "" means none, as recipe 5 has.
     */
    private final String _tags;

    /**
     * @param tags the ids of the recipe's tags, separated by spaces
     */
    public RecipeContent(String ingredients, String instructions, String freeTags, String tags) {
        _ingredients = ingredients;
        _instructions = instructions;
        _freeTags = freeTags;
        _tags = tags;
    }

    public String getIngredientsAsPlainText() {
        return _ingredients;
    }

    public String getInstructionsAsPlainText() {
        return _instructions;
    }

    public String getFreeTags() {
        return _freeTags;
    }

    public String getTags() {
        return _tags;
    }
}
