package com.teltevio.commons.items;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The folders of a collection, looked up by id.
 */
public class ImmutableFoldersModel {
    private final Map<Integer, Folder> _folders = new HashMap<>();

    public ImmutableFoldersModel(List<Folder> folders) {
        for (Folder folder : folders) {
            // A later folder with the same id replaces the earlier one; the list itself is not
            // kept.
            _folders.put(folder.getId(), folder);
        }
    }

    /**
     * @return the folder with this id, or null
     */
    public Folder getFolder(int id) {
        return _folders.get(id);
    }
}
