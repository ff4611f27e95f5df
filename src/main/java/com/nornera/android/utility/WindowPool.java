/*
 * Lazily builds one shared ObjectPool of SampleWindow objects, constructed with 200 and a factory
 * that creates empty windows; getPool reads the volatile field without locking and calls initPool
 * only while it is null.
 */
package com.nornera.android.utility;

final class WindowPool
{
    private static volatile ObjectPool<SampleWindow> pool = null;

    static ObjectPool<SampleWindow> getPool()
    {
        if (pool == null)
        {
            initPool();
        }
        return pool;
    }

    static synchronized void initPool()
    {
        // The second null check inside the synchronized method stops two threads that both saw
        // null from each creating a pool.
        if (pool == null)
        {
            pool = new ObjectPool<SampleWindow>(new PoolFactory<SampleWindow>()
            {
                @Override
                public SampleWindow create()
                {
                    return newWindow();
                }

                public SampleWindow newWindow()
                {
                    return new SampleWindow();
                }
            }, 200);
        }
    }
}
