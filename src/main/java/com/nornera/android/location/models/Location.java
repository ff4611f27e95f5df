/*
 * Immutable position value that listeners receive; parseToJSON turns it into a flat JSON object.
 */
package com.nornera.android.location.models;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A geographic position handed to location listeners: coordinates in degrees, accuracy in metres
 * and the fix time in epoch milliseconds.
 */
public class Location
{
    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final long time;

    public Location(double latitude, double longitude, float accuracy, long time)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public float getAccuracy()
    {
        return accuracy;
    }

    public long getTime()
    {
        return time;
    }

    /**
     * Keys "latitude", "longitude", "accuracy" and "location_time".
     */
    public JSONObject parseToJSON() throws InvalidMappingException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            // Widened to double because JSONObject.put has no float overload. A float such as
            // 12.5f stays 12.5, while 0.1f shows its float rounding as 0.10000000149011612.
            json.put("accuracy", (double) accuracy);
            json.put("location_time", time);
            return json;
        }
        catch (JSONException e)
        {
            // JSONObject.put throws JSONException for NaN or infinite doubles. A Location with
            // non-finite coordinates or accuracy therefore ends here, wrapped in the SDK's mapping
            // exception.
            throw new InvalidMappingException("Location mapping has failed", e);
        }
    }
}
