// Stand-in for the SDK's location engine service: start() builds the engine context
// (LocationEvent) once and runs the engine's motion module (DeadReckoner) and its dead-reckoning
// component (DeadReckoningComponent). Positioning itself (Wi-Fi scans, the locate server) is not done;
// fixes reach the engine through its LocationSource.
package com.nornera.android.location.engine;

import android.content.Context;

import com.nornera.android.location.LocationEvent;
import com.nornera.android.utility.DeadReckoningComponent;

public final class LocationEngine
{
    private static LocationEvent event;
    private static DeadReckoningComponent deadReckoner;

    private LocationEngine()
    {
    }

    public static synchronized void start(Context context)
    {
        if (event == null && context != null)
        {
            event = new LocationEvent(context);
            event.getModuleManager().start(event.getMotionTracker());
            deadReckoner = new DeadReckoningComponent(event);
            event.getComponentManager().register(deadReckoner);
        }
    }

    public static synchronized void stop()
    {
        if (event != null)
        {
            deadReckoner.stop();
            event.getMotionTracker().removeListener(deadReckoner);
            event.getModuleManager().requestStop(event.getMotionTracker());
            event = null;
            deadReckoner = null;
        }
    }

    public static boolean isStarted()
    {
        return getEvent() != null;
    }

    /**
     * The running engine's context, null when the engine is not running.
     */
    public static synchronized LocationEvent getEvent()
    {
        return event;
    }
}
