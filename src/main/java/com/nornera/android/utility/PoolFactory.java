package com.nornera.android.utility;

/**
 * Makes a new instance when an ObjectPool is empty.
 */
public interface PoolFactory<T>
{
    T create();
}
