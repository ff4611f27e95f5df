package com.nornera.android.utility;

/**
 * Pooled statistics for one detector window: time span, running sum and count, an extreme value,
 * and accumulators for points and timings.
 */
public class SampleWindow
{
    double min, max, threshold, sum;

    int count;

    boolean reversed;

    CovarianceAccumulator points;

    Accumulator timings;

    /**
     * Returns both accumulators and this window to their pools. The window must not be used
     * afterwards.
     */
    public void release()
    {
        points.recycle();
        timings.recycle();
        WindowPool.getPool().release(this);
    }

    public static SampleWindow obtain(double timing)
    {
        SampleWindow window = (SampleWindow) WindowPool.getPool().acquire();
        window.reset(timing);
        return window;
    }

    /**
     * Must run on every reuse from the pool. It takes fresh accumulators each time.
     */
    public void reset(double timing)
    {
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
        threshold = timing;
        sum = 0;
        count = 0;
        reversed = false;
        points = CovarianceAccumulator.obtain();
        timings = Accumulator.obtain();
    }

    public void accumulate(double timestamp, double value)
    {
        // min and max track timestamps, not values, so range() is the window's duration.
        min = Math.min(timestamp, min);
        max = Math.max(timestamp, max);
        // The extreme grows upward for a positive seed and downward for a negative one. It stays 0
        // for a zero seed.
        if (threshold > 0)
        {
            threshold = Math.max(threshold, value);
        }
        else if (threshold < 0)
        {
            threshold = Math.min(threshold, value);
        }
        sum += value;
        ++count;
    }

    public void addPoint(double timestamp, double value)
    {
        points.addSample(timestamp, value);
    }

    public void addTiming(double timing)
    {
        timings.add(timing);
    }

    public void onRecycle()
    {

    }

    public double range()
    {
        return max - min;
    }

    public boolean isDecreasing()
    {
        // True only for windows seeded with a negative value.
        return threshold < 0;
    }
}
