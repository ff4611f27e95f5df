/*
 * Lazily creates one shared ObjectPool of Quaternion instances, reading the volatile field without
 * a lock and checking it again inside the synchronized initPool.
 */
package com.nornera.android.utility;

final class QuaternionPool
{
    //  the pool
    private static volatile ObjectPool<Quaternion> pool = null;

    static ObjectPool<Quaternion> getPool()
    {
        if (pool == null)
        {
            initPool();
        }

        return pool;
    }

    static synchronized void initPool()
    {
        if (pool == null)
        {
            pool = new ObjectPool<Quaternion>(new PoolFactory<Quaternion>()
            {
                @Override
                public Quaternion create()
                {
                    return newQuaternion();
                }

                public Quaternion newQuaternion()
                {
                    // The no-argument constructor gives the identity (1,0,0,0), and the pooled
                    // factory methods then overwrite it through set.
                    return new Quaternion();
                }
            }, 50);
        }
    }
}
