/*
 * A full recipe: the list item's id and title plus the content, folder, flags, pictures, date,
 * rating and source that searches filter and sort on. Every field is a plain mutable value with no
 * check, so any object field stays null until set; HostExample.recipe sets all of them.
 */
package com.teltevio.commons.items;

import java.util.Date;

/**
 * A whole recipe, as the indexer reads it.
 */
public class Recipe extends RecipeForList {
    private String _presentation;
    private RecipeContent _recipeContent;
    /**
     * An id looked up in ImmutableFoldersModel; in the tests a filter on a folder also returns the
     * recipes of its subfolders.
     */
    private int _idFolder;
    private boolean _favorite;
    private boolean _hasBeenTried;
    private RecipePictures _mainPictures;
    private Date _creationDate;
    /**
     * The Rating order puts the highest first; the example recipes use values 0 to 5.
     */
    private int _rating;
    /**
     * Its display value may be null, as for the example's recipe 4, and such a recipe is left out
     * of the source list.
     */
    private SourceLink _sourceLink;

    public Recipe(int id, String title) {
        super(id, title);
    }

    public String getPresentation() {
        return _presentation;
    }

    public void setPresentation(String presentation) {
        _presentation = presentation;
    }

    public RecipeContent getRecipeContent() {
        return _recipeContent;
    }

    public void setRecipeContent(RecipeContent recipeContent) {
        _recipeContent = recipeContent;
    }

    public int getIdFolder() {
        return _idFolder;
    }

    public void setIdFolder(int idFolder) {
        _idFolder = idFolder;
    }

    public boolean getFavorite() {
        return _favorite;
    }

    public void setFavorite(boolean favorite) {
        _favorite = favorite;
    }

    public boolean getHasBeenTried() {
        return _hasBeenTried;
    }

    public void setHasBeenTried(boolean hasBeenTried) {
        _hasBeenTried = hasBeenTried;
    }

    public RecipePictures getMainPictures() {
        return _mainPictures;
    }

    public void setMainPictures(RecipePictures mainPictures) {
        _mainPictures = mainPictures;
    }

    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date creationDate) {
        _creationDate = creationDate;
    }

    public int getRating() {
        return _rating;
    }

    public void setRating(int rating) {
        _rating = rating;
    }

    public SourceLink getSourceLink() {
        return _sourceLink;
    }

    public void setSourceLink(SourceLink sourceLink) {
        _sourceLink = sourceLink;
    }
}
