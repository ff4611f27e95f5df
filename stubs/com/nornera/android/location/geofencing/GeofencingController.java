// Stand-in for the SDK's geofencing service (geofences from the ads server, monitored through
// Google Play services): listeners are kept in ListenerRegistry, start() marks geofencing as
// running, and transitions handed to notifyTransition reach every registered listener.
package com.nornera.android.location.geofencing;

import android.content.Context;

import com.nornera.android.location.listeners.ListenerRegistry;

import java.util.Collection;

public final class GeofencingController
{
    private static volatile boolean started;

    private GeofencingController()
    {
    }

    public static void addListener(Context context, GeofencingListener listener, String name)
    {
        ListenerRegistry.register(context, listener, name);
    }

    public static void start(Context context)
    {
        started = true;
    }

    public static boolean isStarted()
    {
        return started;
    }

    public static void notifyTransition(int transitionType, Collection<SimpleGeofence> geofences)
    {
        if (started)
        {
            for (GeofencingListener listener : ListenerRegistry.getListeners())
            {
                listener.onGeofenceEvent(transitionType, geofences);
            }
        }
    }
}
