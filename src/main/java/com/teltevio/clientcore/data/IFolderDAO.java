package com.teltevio.clientcore.data;

import com.teltevio.commons.items.Folder;

import java.util.List;

/**
 * Implemented by the host application: reads the recipe folders.
 */
public interface IFolderDAO {
    /**
     * The list feeds ImmutableFoldersModel, keyed by id, so a repeated id keeps only the last
     * folder.
     */
    List<Folder> getAllFolders() throws Exception;
}
