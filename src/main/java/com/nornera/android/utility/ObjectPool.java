package com.nornera.android.utility;

import java.util.ArrayDeque;

/**
 * Thread-safe pool of reusable instances. acquire reuses a released instance or makes a new one;
 * release keeps at most capacity instances and drops the rest.
 */
public class ObjectPool<T>
{
    private final PoolFactory<T> factory;
    private final int capacity;
    private final ArrayDeque<T> free;

    public ObjectPool(PoolFactory<T> factory, int capacity)
    {
        this.factory = factory;
        this.capacity = capacity;
        this.free = new ArrayDeque<T>(capacity);
    }

    public T acquire()
    {
        T instance;
        synchronized (free)
        {
            instance = free.pollFirst();
        }
        return instance != null ? instance : factory.create();
    }

    public void release(T instance)
    {
        synchronized (free)
        {
            if (free.size() < capacity)
            {
                free.addFirst(instance);
            }
        }
    }
}
