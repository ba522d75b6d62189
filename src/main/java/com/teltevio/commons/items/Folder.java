package com.teltevio.commons.items;

import java.util.LinkedList;
import java.util.List;

/**
 * A recipe folder; a folder without parent sits at the root.
 */
public class Folder {
    private final int _id;
    /**
     * Final and set in the constructor, so a parent exists before its child and every chain ends
     * at a root.
     */
    private final Folder _parent;

    public Folder(int id, Folder parent) {
        _id = id;
        _parent = parent;
    }

    public int getId() {
        return _id;
    }

    /**
     * @return the folders from the root down to this one, this one last
     */
    public List<Folder> getFolderPath() {
        LinkedList<Folder> path = new LinkedList<>();
        // Walks up to the root, adding each folder at the front: for folder 2 under folder 1, the
        // path is [1, 2].
        for (Folder folder = this; folder != null; folder = folder._parent) {
            path.addFirst(folder);
        }
        return path;
    }
}
