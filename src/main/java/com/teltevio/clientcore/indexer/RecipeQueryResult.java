package com.teltevio.clientcore.indexer;

import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.utils.SparseIntArray;

import java.util.List;
import java.util.Map;

/**
 * The page of recipes a query found, with the counts shown beside it, or the error that stopped it.
 */
public class RecipeQueryResult {
    private final RecipeQuery _query;
    private int _totalNbrRecipes;
    /**
     * Can exceed the page's size: 6 hits came with 1 recipe on a page of 2 once the manager lost
     * recipe 4.
     */
    private int _totalHits;
    private List<RecipeForList> _recipes;
    private SparseIntArray _nbrByFolders;
    private SparseIntArray _nbrByTags;
    private Map<String, Integer> _nbrBySources;
    /**
     * When set, isFailed is true and the other fields hold whatever setResults left, null if it
     * never ran.
     */
    private Exception _failure;

    public RecipeQueryResult(RecipeQuery query) {
        _query = query;
    }

    public void setResults(int totalNbrRecipes, int totalHits, List<RecipeForList> recipes, SparseIntArray nbrByFolders,
                           SparseIntArray nbrByTags, Map<String, Integer> nbrBySources) {
        _totalNbrRecipes = totalNbrRecipes;
        _totalHits = totalHits;
        _recipes = recipes;
        _nbrByFolders = nbrByFolders;
        _nbrByTags = nbrByTags;
        _nbrBySources = nbrBySources;
    }

    public void setFailed(Exception failure) {
        _failure = failure;
    }

    public RecipeQuery getQuery() {
        return _query;
    }

    public boolean isFailed() {
        return _failure != null;
    }

    public Exception getFailure() {
        return _failure;
    }

    /** @return the number of recipes in the index */
    public int getTotalNbrRecipes() {
        return _totalNbrRecipes;
    }

    /** @return the number of recipes that match the query, on every page */
    public int getTotalHits() {
        return _totalHits;
    }

    /** @return the recipes of the page asked for */
    public List<RecipeForList> getRecipes() {
        return _recipes;
    }

    /**
     * Per folder, the folder filter is left out: with folder 2 and example.com asked, folder 1
     * counts 2 and folder 3 counts 1.
     */
    public SparseIntArray getNbrByFolders() {
        return _nbrByFolders;
    }

    /**
     * Per tag, over the recipes the query found; an unknown tag id reads 0.
     */
    public SparseIntArray getNbrByTags() {
        return _nbrByTags;
    }

    /**
     * Per source, the source filter is left out and the others kept; keys are grouped, e.g.
     * "example.com".
     */
    public Map<String, Integer> getNbrBySources() {
        return _nbrBySources;
    }
}
