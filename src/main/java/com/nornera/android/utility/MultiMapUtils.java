/*
 * Creates and stores an empty ArrayList the first time a key is seen and then appends to it, so
 * duplicate values for one key are kept in insertion order.
 */
package com.nornera.android.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiMapUtils
{

    public static <K, V> void addToMultiMap(HashMap<K, List<V>> multiMap, K key, V value)
    {
        List<V> values = multiMap.get(key);
        if (values == null)
        {
            values = new ArrayList<V>();
            multiMap.put(key, values);
        }
        values.add(value);
    }
}
