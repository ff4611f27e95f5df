// Stand-in for the SDK's location engine service: start() only records that the engine runs and
// with which application context; no positioning is done.
package com.nornera.android.location.engine;

import android.content.Context;

public final class LocationEngine
{
    private static volatile Context context;

    private LocationEngine()
    {
    }

    public static synchronized void start(Context context)
    {
        if (LocationEngine.context == null && context != null)
        {
            LocationEngine.context = context.getApplicationContext();
        }
    }

    public static boolean isStarted()
    {
        return context != null;
    }
}
