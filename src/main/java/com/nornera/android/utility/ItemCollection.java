/*
 * Keeps a fixed snapshot of a list of items.
 */
package com.nornera.android.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fixed list of loaded items.
 */
public class ItemCollection<T>
{
    private final List<T> items;

    public ItemCollection(List<T> items)
    {
        // The copy means later changes to the caller's list never show here, and the wrapper makes
        // getItems read-only.
        this.items = Collections.unmodifiableList(new ArrayList<T>(items));
    }

    public List<T> getItems()
    {
        return items;
    }
}
