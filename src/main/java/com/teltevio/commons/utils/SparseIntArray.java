package com.teltevio.commons.utils;

/**
 * Maps int keys to int values, 0 standing for an absent key.
 */
public class SparseIntArray {
    private final SparseArray<Integer> _values = new SparseArray<>();

    public void put(int key, int value) {
        // A stored 0 reads back the same as an absent key, so the two cannot be told apart.
        _values.put(key, value);
    }

    /**
     * @return the value of the key, or 0 when absent
     */
    public int get(int key) {
        Integer value = _values.get(key);
        return value == null ? 0 : value;
    }
}
