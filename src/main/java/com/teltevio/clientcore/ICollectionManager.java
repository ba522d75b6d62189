package com.teltevio.clientcore;

/**
 * Implemented by the host application: tells which collection is open.
 */
public interface ICollectionManager {
    /**
     * HostExample builds a new CollectionDirs on each call, always over the same folder.
     */
    CollectionDirs getCurrentCollectionDirs();
}
