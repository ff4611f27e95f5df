// Stand-in for the SDK's crowdsourcing listener (it would collect Wi-Fi fingerprints at geofence
// events for the maps server): crowdsourcing is on while its module is enabled, and the geofence
// events heard while listening are counted; nothing is uploaded.
package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.location.geofencing.GeofencingListener;
import com.nornera.android.location.geofencing.SimpleGeofence;

import java.util.Collection;

public class CrowdSourcingLocationListener implements GeofencingListener
{
    private static CrowdSourcingLocationListener instance;

    private volatile boolean listening;
    private int events;

    public static synchronized CrowdSourcingLocationListener getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CrowdSourcingLocationListener();
        }
        return instance;
    }

    public static boolean isCrowdSourcingEnabled(Context context)
    {
        return SdkEnvironment.Features.FEATURE_CROWDSOURCING.isEnabled();
    }

    public static void startListening(Context context)
    {
        if (isCrowdSourcingEnabled(context))
        {
            getInstance(context).listening = true;
        }
    }

    public boolean isListening()
    {
        return listening;
    }

    public String getProviderName()
    {
        return "crowdsourcing";
    }

    @Override
    public synchronized void onGeofenceEvent(int transitionType, Collection<SimpleGeofence> triggeringGeofences)
    {
        if (listening)
        {
            events++;
        }
    }

    public synchronized int getEventCount()
    {
        return events;
    }
}
