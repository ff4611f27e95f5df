/*
 * Mutable record of one location attempt that callers fill piece by piece and merge with
 * copyLocationTo and copyBearingTo. Optional parts are boxed, so null means absent; the has*
 * checks decide which parts count, and isNotEmpty says whether anything was found. parseToJSON and
 * the JSON constructor use matching keys, so a result written and read back keeps its parts and
 * its stored timestamp.
 */
package com.nornera.android.location.models;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.utility.PositionSample;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of one location attempt. Each part may be missing: the coarse location (coordinates in
 * degrees with an accuracy in metres), the bearing, the fix time, and the fine location (a
 * position in the map units of a provider, with the fix count it belongs to and the map
 * placement). The timestamp is when the result was made, in epoch milliseconds.
 */
public class LocationResult
{
    /**
     * Boxed coordinates: null means no coarse location, and hasLocation needs both set.
     */
    private Double latitude;
    private Double longitude;
    private Float accuracy;
    private Float bearing;
    private Long time;
    private long timestamp;
    /**
     * Together with x, y and count this makes up the fine location, and hasFineLocation needs all
     * four non-null.
     */
    private String providerId;
    private Float x;
    private Float y;
    private Integer count;
    private Float orientation;
    /**
     * Map placement is kept as primitives, so an unset placement reads as 0 rather than null.
     */
    private double mapOriginX;
    private double mapOriginY;
    private double mapScale;
    private double mapRotation;
    private double mapAccuracy;

    public LocationResult()
    {
        timestamp = System.currentTimeMillis();
    }

    /**
     * Reads the keys parseToJSON writes; missing keys leave their part unset.
     */
    public LocationResult(JSONObject json) throws InvalidMappingException
    {
        // Runs the default constructor first so timestamp holds the current time as a fallback
        // when the key is missing.
        this();
        try
        {
            // A missing key leaves its part null. A present value that cannot be read as a number
            // throws JSONException, which becomes the mapping exception below.
            latitude = json.has("latitude") ? json.getDouble("latitude") : null;
            longitude = json.has("longitude") ? json.getDouble("longitude") : null;
            // Floats are read as doubles and narrowed, mirroring the widening in put. For example,
            // 12.5 round-trips exactly, while 0.1 comes back as the nearest float.
            accuracy = json.has("accuracy") ? (float) json.getDouble("accuracy") : null;
            bearing = json.has("bearing") ? (float) json.getDouble("bearing") : null;
            time = json.has("time") ? json.getLong("time") : null;
            // optLong keeps the construction-time stamp when the key is absent, so such a result
            // reads as created just now.
            timestamp = json.optLong("timestamp", timestamp);
            providerId = json.has("provider_id") ? json.getString("provider_id") : null;
            x = json.has("x") ? (float) json.getDouble("x") : null;
            y = json.has("y") ? (float) json.getDouble("y") : null;
            count = json.has("count") ? json.getInt("count") : null;
            orientation = json.has("orientation") ? (float) json.getDouble("orientation") : null;
            // Missing placement keys default to 0, the same as a fresh result.
            mapOriginX = json.optDouble("map_origin_x", 0);
            mapOriginY = json.optDouble("map_origin_y", 0);
            mapScale = json.optDouble("map_scale", 0);
            mapRotation = json.optDouble("map_rotation", 0);
            mapAccuracy = json.optDouble("map_accuracy", 0);
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("LocationResult mapping has failed", e);
        }
    }

    /**
     * Non-finite numbers are left out.
     */
    public JSONObject parseToJSON()
    {
        // Absent parts are skipped rather than written as JSON null, because put goes through
        // putOpt, which adds nothing for a null value.
        JSONObject json = new JSONObject();
        put(json, "latitude", latitude);
        put(json, "longitude", longitude);
        put(json, "accuracy", accuracy);
        put(json, "bearing", bearing);
        put(json, "time", time);
        put(json, "timestamp", timestamp);
        put(json, "provider_id", providerId);
        put(json, "x", x);
        put(json, "y", y);
        put(json, "count", count);
        put(json, "orientation", orientation);
        // A result without a provider id has no map_* keys, so it reads back with all five
        // placement values at 0.
        if (providerId != null)
        {
            put(json, "map_origin_x", mapOriginX);
            put(json, "map_origin_y", mapOriginY);
            put(json, "map_scale", mapScale);
            put(json, "map_rotation", mapRotation);
            put(json, "map_accuracy", mapAccuracy);
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value)
    {
        try
        {
            // A Float of 1.5f is stored as the Double 1.5, so the JSON always holds doubles for
            // the float parts.
            json.putOpt(key, value instanceof Float ? Double.valueOf(((Float) value).doubleValue()) : value);
        }
        catch (JSONException ignored)
        {
        }
    }

    public boolean hasLocation()
    {
        return latitude != null && longitude != null;
    }

    /**
     * Same test as hasLocation: here the coordinates and the coarse location are both the
     * latitude/longitude pair.
     */
    public boolean hasCoordinates()
    {
        return hasLocation();
    }

    public boolean hasCoarseLocation()
    {
        return hasLocation();
    }

    public boolean hasFineLocation()
    {
        return providerId != null && x != null && y != null && count != null;
    }

    public boolean hasBearing()
    {
        return bearing != null;
    }

    public boolean hasTime()
    {
        return time != null;
    }

    /**
     * Orientation and timestamp do not count, so a result holding only an orientation is still
     * empty.
     */
    public boolean isNotEmpty()
    {
        return hasLocation() || hasFineLocation() || hasBearing() || hasTime();
    }

    /**
     * Copies the coarse and fine location, with their accuracy and fix time, where this result
     * has them.
     */
    public void copyLocationTo(LocationResult target)
    {
        // Accuracy is copied with the coordinates even when null, so the target never keeps an
        // accuracy that belonged to a different fix.
        if (hasLocation())
        {
            target.latitude = latitude;
            target.longitude = longitude;
            target.accuracy = accuracy;
        }
        if (hasTime())
        {
            target.time = time;
        }
        // Placement travels with the fine position, so the target's x and y stay paired with their
        // provider's map. Orientation is not copied.
        if (hasFineLocation())
        {
            target.providerId = providerId;
            target.x = x;
            target.y = y;
            target.count = count;
            target.mapOriginX = mapOriginX;
            target.mapOriginY = mapOriginY;
            target.mapScale = mapScale;
            target.mapRotation = mapRotation;
            target.mapAccuracy = mapAccuracy;
        }
    }

    public void copyBearingTo(LocationResult target)
    {
        if (hasBearing())
        {
            target.bearing = bearing;
        }
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public Float getAccuracy()
    {
        return accuracy;
    }

    public Float getBearing()
    {
        return bearing;
    }

    /**
     * The fix time, 0 when unknown.
     */
    public long getTime()
    {
        // Returns 0 for an unknown time, which a caller cannot tell apart from epoch zero; use
        // hasTime to check.
        return time != null ? time : 0;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getProviderId()
    {
        return providerId;
    }

    public Float getX()
    {
        return x;
    }

    public Float getY()
    {
        return y;
    }

    public Integer getCount()
    {
        return count;
    }

    public Float getOrientation()
    {
        return orientation;
    }

    public void setOrientation(Float orientation)
    {
        this.orientation = orientation;
    }

    /**
     * The fine position as a new sample, stamped with this result's timestamp; null without one.
     */
    public PositionSample getPosition()
    {
        return hasFineLocation() ? new PositionSample(x, y, count, timestamp) : null;
    }

    /**
     * Overwrites only x, y and count, leaving providerId and the placement unchanged.
     * hasFineLocation becomes true only if a provider id was already set, and a null position
     * throws NullPointerException.
     */
    public void setPosition(PositionSample position)
    {
        x = position.getX();
        y = position.getY();
        count = position.getCount();
    }

    public double getMapOriginX()
    {
        return mapOriginX;
    }

    public double getMapOriginY()
    {
        return mapOriginY;
    }

    public double getMapScale()
    {
        return mapScale;
    }

    public double getMapRotation()
    {
        return mapRotation;
    }

    public double getMapAccuracy()
    {
        return mapAccuracy;
    }
}
