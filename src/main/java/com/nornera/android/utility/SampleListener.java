/*
 * Callback interface through which a DeviceSample is handed to a receiver.
 */
package com.nornera.android.utility;

public interface SampleListener
{
    void onSample(DeviceSample sample);
}
