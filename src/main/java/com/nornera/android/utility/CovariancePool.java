/*
 * Lazily creates one process-wide ObjectPool of CovarianceAccumulator instances using
 * double-checked locking: getPool reads the volatile field without a lock and calls the
 * synchronized initPool only while it is null.
 */
package com.nornera.android.utility;

final class CovariancePool
{
    //  the pool
    private static volatile ObjectPool<CovarianceAccumulator> pool = null;

    static ObjectPool<CovarianceAccumulator> getPool()
    {
        if (pool == null)
        {
            initPool();
        }

        return pool;
    }

    static synchronized void initPool()
    {
        // This check is repeated under the lock so that two threads passing the first check
        // together build only one pool.
        if (pool == null)
        {
            pool = new ObjectPool<CovarianceAccumulator>(new PoolFactory<CovarianceAccumulator>()
            {
                @Override
                public CovarianceAccumulator create()
                {
                    return newAccumulator();
                }

                public CovarianceAccumulator newAccumulator()
                {
                    return new CovarianceAccumulator();
                }
            }, 200);
        }
    }
}
