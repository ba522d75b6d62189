package com.teltevio.commons.items;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tags of a collection, looked up by id.
 */
public class ImmutableTagsModel {
    private final Map<Integer, Tag> _tags = new HashMap<>();

    public ImmutableTagsModel(List<Tag> tags) {
        for (Tag tag : tags) {
            // A repeated id keeps the last tag; the list itself is not kept, so later changes to
            // it go unseen.
            _tags.put(tag.getId(), tag);
        }
    }

    /**
     * @return the tag with this id, or null when unknown
     */
    public Tag getTag(int id) {
        return _tags.get(id);
    }
}
