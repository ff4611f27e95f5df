package com.nornera.android.utility;

/**
 * Low-pass filter over accelerometer samples (time constant 20 ms). It smooths the magnitude and
 * the z component. The last delta is what the filter removed from the latest raw magnitude, i.e.
 * its high-frequency part; it is kept per process, for the latest sample of any filter.
 */
public class AccelerationFilter
{
    static final double TIME_CONSTANT_MS = 20;

    private static volatile double lastDelta;

    private boolean started;
    private double magnitude;
    private double smoothedZ;
    private long lastTimestamp;

    public void addSample(float x, float y, float z, long timestampMs)
    {
        double raw = Math.sqrt(x * x + y * y + z * z);
        if (!started)
        {
            started = true;
            magnitude = raw;
            smoothedZ = z;
        }
        else
        {
            double dt = Math.max(0, timestampMs - lastTimestamp);
            double alpha = dt / (TIME_CONSTANT_MS + dt);
            magnitude += alpha * (raw - magnitude);
            smoothedZ += alpha * (z - smoothedZ);
        }
        lastDelta = raw - magnitude;
        lastTimestamp = timestampMs;
    }

    public double getMagnitude()
    {
        return magnitude;
    }

    public double getSmoothedZ()
    {
        return smoothedZ;
    }

    /**
     * Milliseconds, as given to addSample.
     */
    public long getLastTimestamp()
    {
        return lastTimestamp;
    }

    public static double getLastDelta()
    {
        return lastDelta;
    }
}
