package com.nornera.android.utility;

/**
 * Exponential blend of a vector over time.
 */
public class VectorSmoother
{
    private final double timeConstant;
    private double lastTime;
    private final Vector3 value;

    public VectorSmoother(double timeConstant)
    {
        this.timeConstant = timeConstant;
        lastTime = 0;
        value = Vector3.obtain(0, 0, 0);
    }

    public void update(Vector3 nextValue, double timestamp)
    {
        final double deltaTime = timestamp - lastTime;
        lastTime = timestamp;
        // alpha = timeConstant / (timeConstant + dt) is the old value's weight; for example,
        // timeConstant 0.5 and dt 0.5 give 0.5. The first update measures dt from 0.
        final double alpha = timeConstant / (timeConstant + deltaTime);
        value.x = alpha * value.x + (1 - alpha) * nextValue.x;
        value.y = alpha * value.y + (1 - alpha) * nextValue.y;
        value.z = alpha * value.z + (1 - alpha) * nextValue.z;
    }

    public Vector3 getValue()
    {
        // Returns the live internal vector, which later updates keep changing.
        return value;
    }
}
