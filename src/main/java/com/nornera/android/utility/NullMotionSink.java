package com.nornera.android.utility;

/**
 * MotionSink whose methods all do nothing, so every call to it has no effect.
 */
public class NullMotionSink implements MotionSink
{
    @Override
    public void onWindowClosed(SampleWindow window)
    {

    }

    @Override
    public void addAccelSample(double timestamp, Vector3 sample)
    {
        
    }

    @Override
    public void addOffset(double dx, double dy)
    {

    }

    @Override
    public void addStepLength(double length)
    {

    }

    @Override
    public void addGravity(Vector3 gravity)
    {
        
    }
}
