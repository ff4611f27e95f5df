package com.nornera.android.utility;

import java.util.ArrayDeque;

/**
 * Thread-safe bounded FIFO queue. When full, adding drops the oldest item.
 */
public class EventQueue<T>
{
    private final int capacity;
    private final ArrayDeque<T> items;

    public EventQueue(int capacity)
    {
        this.capacity = capacity;
        this.items = new ArrayDeque<T>(capacity);
    }

    public synchronized void add(T item)
    {
        if (items.size() >= capacity)
        {
            items.pollFirst();
        }
        items.addLast(item);
    }

    /**
     * Null when empty.
     */
    public synchronized T poll()
    {
        return items.pollFirst();
    }

    public synchronized int size()
    {
        return items.size();
    }
}
