/*
 * Holds one instance of each host-supplied part in static fields, written by the setters and read
 * through the getters by code that has no reference to the host, as Reindexer and the tests do
 * after HostExample.register. A getter returns null until its setter has run, so registration has
 * to come first. A later set replaces the part for every reader at once, which is how a test swaps
 * in a second host.
 */
package com.teltevio.clientcore;

import com.teltevio.clientcore.data.IFolderDAO;
import com.teltevio.clientcore.data.ITagsDAO;
import com.teltevio.clientcore.data.ITransactionManager;
import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.clientcore.indexer.IRecipeSearcher;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;

/**
 * Registry of the application's parts: the host sets each one before the indexer is first used.
 */
public class AppComponents {
    /**
     * Each field starts null and keeps only the last value set; the setters do no check on null or
     * on a second set.
     */
    private static IRecipeManager _recipeManager;
    private static ITransactionManager _transactionManager;
    private static IFolderDAO _folderDAO;
    private static ITagsDAO _tagsDAO;
    private static IRecipeIndexer _recipeIndexer;
    private static IRecipeSearcher _recipeSearcher;
    private static ICollectionManager _collectionManager;

    /**
     * No instances: everything is reached through the static members.
     */
    private AppComponents(){}

    public static IRecipeManager getRecipeManager() {
        return _recipeManager;
    }

    public static void setRecipeManager(IRecipeManager recipeManager) {
        _recipeManager = recipeManager;
    }

    public static ITransactionManager getTransactionManager() {
        return _transactionManager;
    }

    public static void setTransactionManager(ITransactionManager transactionManager) {
        _transactionManager = transactionManager;
    }

    public static IFolderDAO getFolderDAO() {
        return _folderDAO;
    }

    public static void setFolderDAO(IFolderDAO folderDAO) {
        _folderDAO = folderDAO;
    }

    public static ITagsDAO getTagsDAO() {
        return _tagsDAO;
    }

    public static void setTagsDAO(ITagsDAO tagsDAO) {
        _tagsDAO = tagsDAO;
    }

    public static IRecipeIndexer getRecipeIndexer() {
        return _recipeIndexer;
    }

    public static void setRecipeIndexer(IRecipeIndexer recipeIndexer) {
        _recipeIndexer = recipeIndexer;
    }

    public static IRecipeSearcher getRecipeSearcher() {
        return _recipeSearcher;
    }

    public static void setRecipeSearcher(IRecipeSearcher recipeSearcher) {
        _recipeSearcher = recipeSearcher;
    }

    public static ICollectionManager getCollectionManager() {
        return _collectionManager;
    }

    public static void setCollectionManager(ICollectionManager collectionManager) {
        _collectionManager = collectionManager;
    }
}
