/*
 * Mutable set of search parameters that the browser fills and the searcher reads. In the tests, a
 * fresh query finds every recipe: no keywords, no flags, no tags, folder -1 and page 1 of 20 by
 * relevance.
 */
package com.teltevio.clientcore.indexer;

import java.util.HashSet;
import java.util.Set;

/**
 * What the recipe browser asks for: keywords, filters, sort order and page.
 */
public class RecipeQuery {

    /**
     * The tests show the orders: CreationDate newest first, Rating highest first, and Title
     * alphabetical with accents ignored.
     */
    public enum SortOrder {
        Relevance, CreationDate, Rating, Title
    }

    private String _keywords;
    private boolean _favorites;
    private boolean _tried;
    /**
     * Separate from _tried: in the tests _tried keeps the tried recipes 1, 2 and 5, and this flag
     * keeps the other three.
     */
    private boolean _notTried;
    private boolean _withPics;
    /**
     * Returned live with no setter, so callers add ids to it directly. The tests show every listed
     * tag is required: tags 2 and 3 match only the recipe tagged "2 3".
     */
    private final Set<Integer> _tags = new HashSet<>();
    /** null: any source */
    private String _source;
    /** -1: any folder */
    private int _folderId = -1;
    private SortOrder _sort = SortOrder.Relevance;
    /** 1-based */
    private int _page = 1;
    private int _rcpPerPage = 20;

    public String getKeywords() {
        return _keywords;
    }

    public void setKeywords(String keywords) {
        _keywords = keywords;
    }

    public boolean getFavorites() {
        return _favorites;
    }

    public void setFavorites(boolean favorites) {
        _favorites = favorites;
    }

    public boolean getTried() {
        return _tried;
    }

    public void setTried(boolean tried) {
        _tried = tried;
    }

    public boolean getNotTried() {
        return _notTried;
    }

    public void setNotTried(boolean notTried) {
        _notTried = notTried;
    }

    public boolean getWithPics() {
        return _withPics;
    }

    public void setWithPics(boolean withPics) {
        _withPics = withPics;
    }

    public Set<Integer> getTags() {
        return _tags;
    }

    public String getSource() {
        return _source;
    }

    public void setSource(String source) {
        _source = source;
    }

    public int getFolderId() {
        return _folderId;
    }

    public void setFolderId(int folderId) {
        _folderId = folderId;
    }

    public SortOrder getSort() {
        return _sort;
    }

    public void setSort(SortOrder sort) {
        _sort = sort;
    }

    public int getPage() {
        return _page;
    }

    public void setPage(int page) {
        _page = page;
    }

    public int getRcpPerPage() {
        return _rcpPerPage;
    }

    public void setRcpPerPage(int rcpPerPage) {
        _rcpPerPage = rcpPerPage;
    }
}
