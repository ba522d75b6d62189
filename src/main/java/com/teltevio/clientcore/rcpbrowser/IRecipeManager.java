package com.teltevio.clientcore.rcpbrowser;

import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;

import java.util.List;

/**
 * Implemented by the host application: the recipes of the open collection.
 */
public interface IRecipeManager {

    /**
     * @return the list item of the recipe, or null when the recipe no longer exists
     */
    RecipeForList getRecipeForList(int id);

    List<RecipeForList> getRecipeList() throws Exception;

    /**
     * HostExample returns null for an unknown id, the same as getRecipeForList.
     */
    Recipe loadRecipe(int id) throws Exception;
}
