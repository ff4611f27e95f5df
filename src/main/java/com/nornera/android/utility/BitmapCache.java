/*
 * Shares one lazily created LRU bitmap cache across the process, weighing entries by byte count.
 */
package com.nornera.android.utility;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide LRU cache of decoded bitmaps, sized in bytes to an eighth of the heap.
 */
public final class BitmapCache
{
    private static BitmapCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache(int maxBytes)
    {
        cache = new LruCache<String, Bitmap>(maxBytes)
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getInstance()
    {
        if (instance == null)
        {
            // An eighth of maxMemory, capped at Integer.MAX_VALUE because LruCache takes an int; a
            // 256 MB heap gives a 32 MB limit.
            instance = new BitmapCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
        }
        return instance;
    }

    public Bitmap get(String key)
    {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap)
    {
        // Null keys or bitmaps are ignored, since LruCache rejects them.
        if (key != null && bitmap != null)
        {
            cache.put(key, bitmap);
        }
    }
}
