package com.teltevio.clientcore.indexer;

import java.io.IOException;
import java.util.List;

/**
 * Searches the index; told when the index changed so that it reopens it.
 */
public interface IRecipeSearcher {

    /**
     * Hears the sorted list of every source in the index, each time the searcher reloads it.
     */
    interface ISourceListLoadedListener {
        void onSourceListLoaded(List<String> sources);
    }

    void close() throws IOException;

    /**
     * Call after an index write, so that later queries see the change.
     */
    void onIndexChanged();
}
