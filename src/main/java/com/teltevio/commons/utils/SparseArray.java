package com.teltevio.commons.utils;

import java.util.Arrays;

/**
 * Maps int keys to values, keys kept in ascending order so that they can be walked by index.
 */
public class SparseArray<E> {
    private int[] _keys = new int[10];
    private Object[] _values = new Object[10];
    private int _size = 0;

    public void put(int key, E value) {
        // Searches only the first _size slots, since the unused tail holds zeros that would break
        // the order.
        int index = Arrays.binarySearch(_keys, 0, _size, key);
        if (index >= 0) {
            _values[index] = value;
            return;
        }
        // A miss gives -(insertion point) - 1: -3 means the key goes at index 2.
        index = -index - 1;
        // Doubling: 10 slots grow to 20, then 40; the starting 10 keeps _size * 2 above zero.
        if (_size == _keys.length) {
            _keys = Arrays.copyOf(_keys, _size * 2);
            _values = Arrays.copyOf(_values, _size * 2);
        }
        // Shift the tail right by one before writing, to keep keys ascending.
        System.arraycopy(_keys, index, _keys, index + 1, _size - index);
        System.arraycopy(_values, index, _values, index + 1, _size - index);
        _keys[index] = key;
        _values[index] = value;
        _size++;
    }

    /**
     * @return the value of the key, or null when absent
     */
    @SuppressWarnings("unchecked")
    public E get(int key) {
        int index = Arrays.binarySearch(_keys, 0, _size, key);
        return index >= 0 ? (E) _values[index] : null;
    }

    public int size() {
        return _size;
    }

    /**
     * @return the key at this index, keys taken in ascending order
     */
    public int keyAt(int index) {
        // index must be below size(); slots past it hold no key.
        return _keys[index];
    }
}
