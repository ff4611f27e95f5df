/*
 * Immutable value for one circular geofence, handed to GeofencingListener with each transition.
 * The constructor stores its arguments as given with no range checks, so callers must pass degrees
 * for the centre and metres for the radius.
 */
package com.nornera.android.location.geofencing;

/**
 * A circular region: centre in degrees, radius in metres.
 */
public class SimpleGeofence
{
    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;

    public SimpleGeofence(String id, double latitude, double longitude, float radius)
    {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getId()
    {
        return id;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public float getRadius()
    {
        return radius;
    }
}
