/*
 * Lazily builds one shared ObjectPool of nine-element double arrays, which MatrixUtils uses as
 * row-major 3x3 matrices. The volatile field is read without a lock, and initPool checks it again
 * under the lock.
 */
package com.nornera.android.utility;

final class MatrixPool
{
    //  the pool
    private static volatile ObjectPool<double[]> pool = null;

    static ObjectPool<double[]> getPool()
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
            pool = new ObjectPool<double[]>(new PoolFactory<double[]>()
            {
                @Override
                public double[] create()
                {
                    return newMatrix();
                }

                public double[] newMatrix()
                {
                    return new double[9];
                }
            }, 10);
        }
    }
}
