// Stand-in for the location engine's settings (set remotely in the SDK): dead reckoning is on
// unless turned off.
package com.nornera.android.location.engine;

public class EngineSettings
{
    private volatile boolean deadReckoningEnabled = true;

    public boolean isDeadReckoningEnabled()
    {
        return deadReckoningEnabled;
    }

    public void setDeadReckoningEnabled(boolean enabled)
    {
        deadReckoningEnabled = enabled;
    }
}
