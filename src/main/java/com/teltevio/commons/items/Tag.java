/*
 * Immutable id and label; recipes cite the id, and the label's language depends on the loader.
 */
package com.teltevio.commons.items;

public class Tag {
    private final int _id;
    private final String _label;

    public Tag(int id, String label) {
        _id = id;
        _label = label;
    }

    public int getId() {
        return _id;
    }

    public String getLabel() {
        return _label;
    }
}
