/*
 * Lazily creates one shared ObjectPool of Vector2 instances; the volatile field is read without a
 * lock and checked again under the lock in initPool.
 */
package com.nornera.android.utility;

final class Vector2Pool
{
    //  the pool
    private static volatile ObjectPool<Vector2> pool = null;

    static ObjectPool<Vector2> getPool()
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
            pool = new ObjectPool<Vector2>(new PoolFactory<Vector2>()
            {
                @Override
                public Vector2 create()
                {
                    return newVector();
                }

                public Vector2 newVector()
                {
                    // Fresh vectors start at (0,0); obtain then sets their values.
                    return new Vector2();
                }
            }, 300);
        }
    }
}
