package com.teltevio.clientcore.data;

import com.teltevio.commons.items.Tag;

import java.util.List;

/**
 * Implemented by the host application: reads the tags, labelled in the given language.
 */
public interface ITagsDAO {
    /**
     * lang is the appLanguage setting; a repeated tag id keeps the last tag in ImmutableTagsModel.
     */
    List<Tag> loadAllTags(String lang) throws Exception;
}
