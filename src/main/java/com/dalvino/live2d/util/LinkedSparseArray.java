/*
 * Maps int keys to values in insertion order and adds lookups by position. Each lookup walks the
 * entries from the start, so every call takes time in proportion to the position.
 */
package com.dalvino.live2d.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LinkedSparseArray<V> extends LinkedHashMap<Integer, V> {

    private static final long serialVersionUID = 1L;
    @SuppressWarnings({"unused"})
    private static final String TAG = "LinkedSparseArray";

    /**
     * Position 0 is the first key inserted. Out-of-range positions give 0, which can also be a
     * real key.
     */
    public final int getKeyAt(int pos) {
        if (pos < 0 || pos > size()) {
            return 0;
        }
        int i = 0;
        for (Iterator<Integer> it = keySet().iterator(); it.hasNext();) {
            int value = it.next().intValue();
            if (i == pos) {
                return value;
            }
            i++;
        }
        return 0;
    }

    /**
     * Same walk as getKeyAt, but over entries; out-of-range positions give null.
     */
    public final V getValueAt(int pos) {
        if (pos < 0 || pos > size()) {
            return null;
        }
        int i = 0;
        for (Iterator<Map.Entry<Integer, V>> it = entrySet().iterator(); it.hasNext();) {
            Map.Entry<Integer, V> entry = it.next();
            if (i == pos) {
                return entry.getValue();
            }
            i++;
        }
        return null;
    }

    @SuppressWarnings({"unused"})
    private int indexOfKey(int key) {
        int index = 0;
        for (Iterator<Integer> it = keySet().iterator(); it.hasNext();) {
            if (it.next().intValue() == key) {
                return index;
            }
            index++;
        }
        return -index;
    }

    @SuppressWarnings({"unused"})
    private int indexOfValue(V value) {
        int index = 0;
        for (Iterator<Map.Entry<Integer, V>> it = entrySet().iterator(); it.hasNext();) {
            if (it.next().getValue().equals(value)) {
                return index;
            }
            index++;
        }
        return -index;
    }
}
