/*
 * Receives world-frame acceleration, field strength and heading readings from DeadReckoner.
 */
package com.nornera.android.utility;

public interface MotionSink extends WindowListener
{
    void addFieldStrength(double strength);
    void addHorizontalAccel(double x, double y);
    void addAccelSample(double timestamp, Vector3 sample);
    void addHeading(Vector3 heading);
}
