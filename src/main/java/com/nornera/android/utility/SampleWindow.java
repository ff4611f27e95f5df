package com.nornera.android.utility;

/**
 * Pooled statistics for one detector window: time span, running sum and count, an extreme value,
 * and accumulators for points and field strengths.
 */
public class SampleWindow
{
    double startTime, endTime, extremum, valueSum;

    int sampleCount;

    boolean marked;

    CovarianceAccumulator orientation;

    Accumulator fieldStrength;

    /**
     * Returns both accumulators and this window to their pools. The window must not be used
     * afterwards.
     */
    public void release()
    {
        orientation.recycle();
        fieldStrength.recycle();
        WindowPool.getPool().release(this);
    }

    public static SampleWindow obtain(double seed)
    {
        SampleWindow window = WindowPool.getPool().acquire();
        window.reset(seed);
        return window;
    }

    /**
     * Must run on every reuse from the pool. It takes fresh accumulators each time.
     */
    public void reset(double seed)
    {
        startTime = Double.POSITIVE_INFINITY;
        endTime = Double.NEGATIVE_INFINITY;
        extremum = seed;
        valueSum = 0;
        sampleCount = 0;
        marked = false;
        orientation = CovarianceAccumulator.obtain();
        fieldStrength = Accumulator.obtain();
    }

    public void accumulate(double timestamp, double value)
    {
        // startTime and endTime track timestamps, not values, so getDuration() is the time the
        // window spans.
        startTime = Math.min(timestamp, startTime);
        endTime = Math.max(timestamp, endTime);
        // The extreme grows upward for a positive seed and downward for a negative one. It stays 0
        // for a zero seed.
        if (extremum > 0)
        {
            extremum = Math.max(extremum, value);
        }
        else if (extremum < 0)
        {
            extremum = Math.min(extremum, value);
        }
        valueSum += value;
        ++sampleCount;
    }

    public void addPoint(double x, double y)
    {
        orientation.addSample(x, y);
    }

    public void addFieldStrength(double strength)
    {
        fieldStrength.add(strength);
    }

    public void onRecycle()
    {

    }

    public double getDuration()
    {
        return endTime - startTime;
    }

    /**
     * True once the window holds at least one sample.
     */
    public boolean isComplete()
    {
        return sampleCount > 0;
    }

    public boolean isDecreasing()
    {
        // True only for windows seeded with a negative value.
        return extremum < 0;
    }
}
