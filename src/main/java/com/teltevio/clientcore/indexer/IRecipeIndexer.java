package com.teltevio.clientcore.indexer;

import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Recipe;

/**
 * Writes recipes into the index; writes happen between begin and end of an indexation transaction.
 */
public interface IRecipeIndexer {

    /**
     * Opens a writer on an emptied index; false when a writer is already open.
     */
    boolean createNewIndex() throws Exception;

    /**
     * Writes outside a begin/end pair throw IndexationException, as the tests check for
     * deleteRecipe.
     */
    void addRecipe(Recipe recipe, ImmutableFoldersModel folders, ImmutableTagsModel tags, boolean prepareCommit) throws IndexationException;

    /**
     * Pair each begin with an end in a finally block: a second begin on the same thread throws.
     */
    void beginIndexationTransaction() throws IndexationException;

    void endIndexationTransaction() throws IndexationException;
}
