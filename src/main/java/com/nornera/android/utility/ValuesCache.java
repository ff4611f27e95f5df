package com.nornera.android.utility;

import android.content.Context;

/**
 * Settings of the SDK's in-memory values cache: how many entries it keeps.
 */
public final class ValuesCache
{
    private static ValuesCache instance;

    private int cacheSize = 100;

    private ValuesCache()
    {
    }

    public static synchronized ValuesCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ValuesCache();
        }
        return instance;
    }

    /**
     * A negative size counts as 0.
     */
    public synchronized void setCacheSize(int cacheSize)
    {
        this.cacheSize = Math.max(0, cacheSize);
    }

    public synchronized int getCacheSize()
    {
        return cacheSize;
    }
}
