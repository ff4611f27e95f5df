// Stand-in for the SDK's location update service: startService runs the location engine
// (stand-in), register makes every fix of the engine go to LocationTiming and LocationCache, and
// refreshLocation, when LocationTiming says a scan is due, takes the platform's last known
// location (GPS or network provider) as the new fix. No Wi-Fi scan or locate request is made.
package com.nornera.android.utility;

import android.content.Context;
import android.location.LocationManager;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.location.LocationEvent;
import com.nornera.android.location.engine.LocationEngine;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.LocationStats;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationUpdater
{
    private static volatile Context context;
    private static volatile boolean registered;

    private static final LocationFixListener recorder = new LocationFixListener()
    {
        @Override
        public void onLocationFix(LocationResult location, LocationStats stats, LocationRequest details)
        {
            LocationTiming.onLocationResult(location, details);
            LocationCache.saveLocation(context, location);
        }
    };

    private LocationUpdater()
    {
    }

    public static synchronized void register(Context context)
    {
        LocationUpdater.context = context.getApplicationContext();
        registered = true;
        attach();
    }

    public static synchronized void startService(Context context)
    {
        LocationEngine.start(context);
        attach();
    }

    private static void attach()
    {
        LocationEvent event = LocationEngine.getEvent();
        if (registered && event != null)
        {
            event.getLocationSource().addFixListener(recorder);
        }
    }

    /**
     * The fix is empty (a failed attempt) when the platform knows no location or may not tell.
     */
    public static void refreshLocation(Context context)
    {
        if (!LocationTiming.shouldScan(context))
        {
            return;
        }
        LocationResult result = lastKnownLocation(context);
        LocationEvent event = LocationEngine.getEvent();
        if (event != null && registered)
        {
            event.getLocationSource().publishFix(result, new LocationStats(), new LocationRequest());
        }
        else
        {
            LocationUpdater.context = context.getApplicationContext();
            recorder.onLocationFix(result, new LocationStats(), new LocationRequest());
        }
    }

    private static LocationResult lastKnownLocation(Context context)
    {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
        {
            try
            {
                android.location.Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                {
                    best = location;
                }
            }
            catch (RuntimeException ignored)
            {
                // no permission, or no such provider
            }
        }
        try
        {
            JSONObject json = new JSONObject();
            if (best != null)
            {
                json.put("latitude", best.getLatitude()).put("longitude", best.getLongitude())
                        .put("accuracy", (double) best.getAccuracy()).put("time", best.getTime());
                if (best.hasBearing())
                {
                    json.put("bearing", (double) best.getBearing());
                }
            }
            return new LocationResult(json);
        }
        catch (JSONException | InvalidMappingException e)
        {
            return new LocationResult();
        }
    }
}
