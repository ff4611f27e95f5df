package com.nornera.android.utility;

/**
 * Receives per-sample data from MotionTracker for whichever detector is active.
 */
public interface MotionSink extends WindowListener
{
    void addStepLength(double length);
    void addOffset(double dx, double dy);
    void addAccelSample(double timestamp, Vector3 sample);
    void addGravity(Vector3 gravity);
}
