package com.nornera.android.location.geofencing;

import java.util.Collection;

/**
 * Hears geofence transitions.
 */
public interface GeofencingListener
{
    /**
     * @param transitionType enter, exit or dwell, as the Geofence.GEOFENCE_TRANSITION_* values
     * @param triggeringGeofences the geofences crossed
     */
    void onGeofenceEvent(int transitionType, Collection<SimpleGeofence> triggeringGeofences);
}
