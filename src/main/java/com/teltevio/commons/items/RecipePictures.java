package com.teltevio.commons.items;

import java.util.List;

/**
 * The pictures of a recipe, by file name.
 */
public class RecipePictures {
    /**
     * Kept as given, not copied; an empty list means no picture.
     */
    private final List<String> _pictures;

    public RecipePictures(List<String> pictures) {
        _pictures = pictures;
    }

    public List<String> getPictures() {
        return _pictures;
    }
}
