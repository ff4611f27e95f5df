// Stand-in for the notification ads' location listener (it would show a notification ad when a
// geofence is entered): notification ads are on when the location SDK is present, and the
// geofence events heard are counted.
package com.nornera.android.ads.notification;

import android.content.Context;

import com.nornera.android.location.geofencing.GeofencingListener;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.nornera.android.utility.LocationAvailability;

import java.util.Collection;

public class NotificationLocationListener implements GeofencingListener
{
    private static NotificationLocationListener instance;

    private int events;

    public static boolean isEnabled(Context context)
    {
        return LocationAvailability.isInLocoPresent();
    }

    public static synchronized NotificationLocationListener getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NotificationLocationListener();
        }
        return instance;
    }

    public String getName()
    {
        return "notification_ads";
    }

    @Override
    public synchronized void onGeofenceEvent(int transitionType, Collection<SimpleGeofence> triggeringGeofences)
    {
        events++;
    }

    public synchronized int getEventCount()
    {
        return events;
    }
}
