package com.teltevio.clientcore;

/**
 * The folders of a recipe collection.
 */
public class CollectionDirs {
    /**
     * Stored as given, neither checked nor made absolute here.
     */
    private final String _indexationDir;

    public CollectionDirs(String indexationDir) {
        _indexationDir = indexationDir;
    }

    /**
     * @return the folder that holds the collection's Lucene index
     */
    public String getIndexationDir() {
        return _indexationDir;
    }
}
