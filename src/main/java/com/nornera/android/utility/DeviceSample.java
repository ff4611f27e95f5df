/*
 * Holds one sensor reading tagged with an ActivityModel.Kind, copies it into an
 * ActivityModel.Reading, and turns it into a 2D vector whose length comes from fraction() and
 * whose direction comes from the angle. The angle is optional: hasAngle records whether the angle
 * constructor was used, and only then is the angle written to the built reading.
 */
package com.nornera.android.utility;

public class DeviceSample
{
    private final ActivityModel.Kind mode;

    private double angle;

    private final double value;

    private final long timestamp;

    private final double accuracy, maxValue, minValue, weight;

    private boolean hasAngle;

    public DeviceSample(ActivityModel.Kind mode, double angle, long timestamp, double accuracy, double maxValue, double minValue, double value, double weight)
    {
        this(mode, timestamp, accuracy, maxValue, minValue, value, weight);
        this.angle = angle;
        this.hasAngle = true;
    }

    public DeviceSample(ActivityModel.Kind mode, long timestamp, double accuracy, double maxValue, double minValue, double value, double weight)
    {
        this.mode = mode;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.hasAngle = false;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.value = value;
        this.weight = weight;
    }

    public ActivityModel.Reading build()
    {
        ActivityModel.Reading.Builder builder = ActivityModel.Reading.newBuilder().setValue(this.value).setMaxValue(maxValue).setMinValue(minValue).setTimestamp(timestamp).setAccuracy(accuracy).setWeight(weight).setMode(mode);

        if (hasAngle)
        {
            builder.setAngle(angle);
        }
        return builder.build();
    }

    public double fraction()
    {
        switch (mode)
        {
            case HAND:
                // Scales the value's position within minValue..maxValue by 0.88; e.g. value 5 in
                // range 0..10 gives 0.44, and equal bounds make the divisor zero, giving NaN or
                // infinity.
                return 0.88 * (value - minValue) / (maxValue - minValue);
            case SIDE_POCKET:
                return 1.0;
            default:
                return 0.0;
        }
    }

    public Vector2 toVector()
    {
        // Without an angle the field stays 0.0, so the vector lies along the x axis with length
        // fraction().
        double radius = fraction();
        return Vector2.obtain(radius * Math.cos(angle), radius * Math.sin(angle));
    }
}
