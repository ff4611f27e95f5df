package com.nornera.android.utility;

/**
 * Pooled running mean. Merging another accumulator gives the mean of both sets of values.
 */
public class Accumulator
{
    private static final ObjectPool<Accumulator> pool = new ObjectPool<Accumulator>(new PoolFactory<Accumulator>()
    {
        @Override
        public Accumulator create()
        {
            return new Accumulator();
        }
    }, 200);

    private double sum;
    private int count;

    protected Accumulator()
    {
    }

    /**
     * Always empty.
     */
    public static Accumulator obtain()
    {
        Accumulator accumulator = pool.acquire();
        accumulator.sum = 0;
        accumulator.count = 0;
        return accumulator;
    }

    public void recycle()
    {
        pool.release(this);
    }

    public void add(double value)
    {
        sum += value;
        count++;
    }

    public void add(Accumulator other)
    {
        sum += other.sum;
        count += other.count;
    }

    /**
     * The mean of the values added; NaN when there are none.
     */
    public double getValue()
    {
        return sum / count;
    }
}
