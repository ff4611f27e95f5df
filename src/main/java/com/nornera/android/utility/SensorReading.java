package com.nornera.android.utility;

/**
 * Pooled copy of one sensor reading: the Sensor.TYPE_* type, a timestamp in seconds and up to
 * three values (missing ones are 0).
 */
public class SensorReading
{
    private static final ObjectPool<SensorReading> pool = new ObjectPool<SensorReading>(new PoolFactory<SensorReading>()
    {
        @Override
        public SensorReading create()
        {
            return new SensorReading();
        }
    }, 400);

    private int type;
    private double timestamp;
    private final float[] values = new float[3];

    protected SensorReading()
    {
    }

    public static SensorReading obtain(int type, double timestampSeconds, float... values)
    {
        SensorReading event = pool.acquire();
        event.type = type;
        event.timestamp = timestampSeconds;
        for (int i = 0; i < 3; i++)
        {
            event.values[i] = i < values.length ? values[i] : 0;
        }
        return event;
    }

    public void recycle()
    {
        pool.release(this);
    }

    public int getType()
    {
        return type;
    }

    public double getTimestamp()
    {
        return timestamp;
    }

    public float getFirstValue()
    {
        return values[0];
    }

    public float getSecondValue()
    {
        return values[1];
    }

    public float getThirdValue()
    {
        return values[2];
    }

    /**
     * False when a value is NaN or infinite.
     */
    public boolean isValid()
    {
        for (float value : values)
        {
            if (Float.isNaN(value) || Float.isInfinite(value))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A new pooled vector of the three values.
     */
    public Vector3 toVector()
    {
        return Vector3.obtain(values[0], values[1], values[2]);
    }
}
