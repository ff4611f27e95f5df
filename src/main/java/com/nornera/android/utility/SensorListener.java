package com.nornera.android.utility;

/**
 * Receives sensor samples from the SDK's sensor manager.
 */
public interface SensorListener
{
    void onSensorData(SensorReading event);

    /**
     * No sensor data is expected for a while.
     */
    void onIdle();
}
