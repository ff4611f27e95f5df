package com.nornera.android.utility;

/**
 * Pooled statistics for one detector window: time span, running sum and count, an extreme value,
 * and accumulators for points and timings.
 */
public class SampleWindow
{
    double startTime, endTime, extremum, durationPower;

    int duration;

    boolean marked;

    CovarianceAccumulator orientation;

    Accumulator timeline;

    /**
     * Returns both accumulators and this window to their pools. The window must not be used
     * afterwards.
     */
    public void release()
    {
        orientation.recycle();
        timeline.recycle();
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
        startTime = Double.POSITIVE_INFINITY;
        endTime = Double.NEGATIVE_INFINITY;
        extremum = timing;
        durationPower = 0;
        duration = 0;
        marked = false;
        orientation = CovarianceAccumulator.obtain();
        timeline = Accumulator.obtain();
    }

    public void accumulate(double timestamp, double value)
    {
        // startTime and endTime track timestamps, not values, so getAmplitude() is the window's
        // duration.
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
        durationPower += value;
        ++duration;
    }

    public void addPoint(double timestamp, double value)
    {
        orientation.addSample(timestamp, value);
    }

    public void addTiming(double timing)
    {
        timeline.add(timing);
    }

    public void onRecycle()
    {

    }

    public double getAmplitude()
    {
        return endTime - startTime;
    }

    /**
     * True once the window holds at least one sample.
     */
    public boolean isComplete()
    {
        return duration > 0;
    }

    public boolean isDecreasing()
    {
        // True only for windows seeded with a negative value.
        return extremum < 0;
    }
}
