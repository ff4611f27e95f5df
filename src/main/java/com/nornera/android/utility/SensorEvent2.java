package com.nornera.android.utility;

/**
 * Pooled copy of one sensor reading: the Sensor.TYPE_* type, a timestamp in seconds and up to
 * three values (missing ones are 0).
 */
public class SensorEvent2
{
    private static final ObjectPool<SensorEvent2> pool = new ObjectPool<SensorEvent2>(new PoolFactory<SensorEvent2>()
    {
        @Override
        public SensorEvent2 create()
        {
            return new SensorEvent2();
        }
    }, 400);

    private int type;
    private double timestamp;
    private final float[] values = new float[3];

    protected SensorEvent2()
    {
    }

    public static SensorEvent2 obtain(int type, double timestampSeconds, float... values)
    {
        SensorEvent2 event = pool.acquire();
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
