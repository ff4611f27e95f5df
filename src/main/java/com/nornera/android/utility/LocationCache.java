/*
 * Keeps one process-wide latest location, merged from successive results and stored as JSON in a
 * preference store so it outlives the process. saveLocation asks a throttle whether the new result
 * differs from the last one received. Only then is the result merged into the current location and
 * written out. The singleton is built on first use and restores the saved value, and getLocation
 * returns the merged result.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.location.models.LocationResult;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationCache
{
    static final String logTag = LogUtils.getTag(LocationCache.class);

    /**
     * After 15 seconds without a recorded update, any result counts as changed.
     */
    private static final long throttleInterval = TimeUnit.SECONDS.toMillis(15);

    private static LocationCache instance;

    private final Context appContext;
    private LocationUpdateThrottle throttle;
    private LocationResult currentLocation;
    private LocationResult lastLocation;

    private LocationCache(Context context)
    {
        // Keeps the application context, which lives as long as the process, because the instance
        // is held in a static field.
        appContext = context.getApplicationContext();
        throttle = new LocationUpdateThrottle(throttleInterval);

        restoreLocation();
    }

    private static synchronized LocationCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LocationCache(context);
        }
        return instance;
    }

    public static void saveLocation(Context context, LocationResult location)
    {
        if (location != null)
        {
            LocationCache instance = getInstance(context);
            // lastLocation is the previous input, not the merged value, so each comparison is
            // against what was last received.
            if (instance.throttle.recordIfChanged(location, instance.lastLocation))
            {
                LocationResult merged = new LocationResult();
                if (instance.currentLocation == null)
                {
                    merged = location;
                }
                else
                {
                    // The merge starts from the current location's fields, then the new result
                    // overwrites position and bearing where it has them. For example, an old fix
                    // with a bearing plus a new fix without one keeps the new position and the old
                    // bearing.
                    if (instance.currentLocation.hasLocation())
                    {
                        instance.currentLocation.copyLocationTo(merged);
                    }
                    if (instance.currentLocation.hasBearing())
                    {
                        instance.currentLocation.copyBearingTo(merged);
                    }
                    if (location.hasLocation())
                    {
                        location.copyLocationTo(merged);
                    }
                    if (location.hasBearing())
                    {
                        location.copyBearingTo(merged);
                    }
                    instance.currentLocation = merged;
                }

                if (merged.isNotEmpty())
                {
                    getPreferences(instance.appContext)
                            .putString("in.ubee.LOCATION_RESULT_KEY", merged.parseToJSON().toString()).apply();
                }
            }

            // This runs on every call, recorded or not, so a repeated identical fix keeps being
            // rejected until the interval passes.
            instance.lastLocation = location;
        }
    }

    public static LocationResult getLocation(Context context)
    {
        return getInstance(context).currentLocation;
    }

    /**
     * On stored JSON that is missing or fails to parse, the cache starts with an empty
     * LocationResult, so currentLocation is not null after construction. lastLocation is set to
     * the same object so the first new fix is compared with the restored one.
     */
    private void restoreLocation()
    {
        if (currentLocation == null)
        {
            LocationResult loc = null;
            String data = getPreferences(appContext).getString("in.ubee.LOCATION_RESULT_KEY", null);
            if (data != null)
            {
                try
                {
                    loc = new LocationResult(new JSONObject(data));
                }
                catch (InvalidMappingException e)
                {
                    loc = null;
                }
                catch (JSONException e)
                {
                    loc = null;
                }
            }
            if (loc == null)
            {
                loc = new LocationResult();
            }
            currentLocation = loc;
            lastLocation = currentLocation;
        }
    }

    private static PreferencesManager.PreferenceStore getPreferences(Context context)
    {
        return PreferencesManager.getInstance(context).getStore("in.ubee.LocationCacheManager");
    }

    /**
     * Simple class to help throttle location update events
     */
    static class LocationUpdateThrottle
    {

        private final long minInterval;
        /**
         * Set from SystemClock.elapsedRealtime, in milliseconds since boot, and only when a change
         * is recorded.
         */
        private long lastUpdateTime;

        public LocationUpdateThrottle(long minInterval)
        {
            this.minInterval = minInterval;
        }

        /**
         * Records location if the fix has changed compared to the last seen
         * location or if during the specified interval no fix has been
         * recorded.
         *
         * @param location     new location
         * @param lastLocation previous location
         * @return true if location was recorded
         */
        public boolean recordIfChanged(LocationResult location, LocationResult lastLocation)
        {
            if (hasChanged(location, lastLocation))
            {
                lastUpdateTime = SystemClock.elapsedRealtime();
                return true;
            }
            return false;
        }

        public boolean hasChanged(LocationResult location, LocationResult lastLocation)
        {
            // A result counts as changed if there is no previous result, or if its latitude or
            // longitude differ (or the previous had none). It also counts if it adds a bearing or
            // time the previous lacked, or if IdGenerator reports minInterval elapsed since
            // lastUpdateTime. Losing a field does not count as a change on its own.
            return lastLocation == null ||
                    (location.hasLocation() && (!lastLocation.hasLocation() ||
                            !location.getLatitude().equals(lastLocation.getLatitude()) ||
                            !location.getLongitude().equals(lastLocation.getLongitude()))) ||
                    (location.hasBearing() && !lastLocation.hasBearing()) ||
                    (location.hasTime() && !lastLocation.hasTime()) ||
                    IdGenerator.isIntervalElapsed(lastUpdateTime, minInterval);
        }
    }
}
