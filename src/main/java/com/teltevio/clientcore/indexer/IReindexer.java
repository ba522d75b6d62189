package com.teltevio.clientcore.indexer;

/**
 * Rebuilds the index from every recipe of the collection.
 */
public interface IReindexer {

    interface IIndexerProgressListener {
        /**
         * @param processed recipes handed to the index so far, this one included (1-based)
         */
        void onIndexationProgress(int processed, int total);
    }

    /**
     * listener may be null: IndexerJobsTest rebuilds with none.
     */
    void reindexRecipes(IIndexerProgressListener listener) throws Exception;
}
