package com.nornera.android.utility;

/**
 * MotionSink whose methods all do nothing, so every call to it has no effect.
 */
public class NullSensorListener implements MotionSink
{
    @Override
    public void onWindowClosed(SampleWindow window)
    {

    }

    @Override
    public void addAccelSample(double x, Vector3 vector)
    {
        
    }

    @Override
    public void addOffset(double x, double y)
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
