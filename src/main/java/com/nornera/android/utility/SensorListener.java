package com.nornera.android.utility;

/**
 * Receives sensor samples from the SDK's sensor manager.
 */
public interface SensorListener
{
    void onSensorData(SensorEvent2 event);

    /**
     * No sensor data is expected for a while.
     */
    void onIdle();
}
