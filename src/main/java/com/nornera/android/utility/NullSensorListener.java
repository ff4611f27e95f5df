/*
 * Implements every MotionSink method as an empty body, so closed windows, acceleration samples,
 * horizontal acceleration, field strengths and headings handed to it are discarded.
 */
package com.nornera.android.utility;

public class NullSensorListener implements MotionSink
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
    public void addHorizontalAccel(double x, double y)
    {

    }

    @Override
    public void addFieldStrength(double strength)
    {

    }

    @Override
    public void addHeading(Vector3 heading)
    {
        
    }
}
