/*
 * Tests three location components. Coarse and fine dispatchers validate results against provider
 * statuses held on a LocationRequest, and deliver locations and errors to a listener only once the
 * main looper runs. LocationCache merges partial results, skips an unchanged kind of fix within 15
 * s and persists the merged result in a preferences store. LocationTiming derives scan intervals
 * and wait times from the applied SDK config, and switches to the fallback time after repeated
 * empty results.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.ProviderStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocationDispatchTest
{
    private static LocationResult result(String json) throws Exception
    {
        return new LocationResult(new JSONObject(json));
    }

    /**
     * Builds a status for one provider type and puts it on the request; a later call for the same
     * type changes what validation returns, as the NORNERA_LOCATION calls show.
     */
    private static void set(LocationRequest request, ProviderStatus.Type type, boolean available, boolean authorized)
    {
        ProviderStatus status = new ProviderStatus(type);
        status.setAvailable(available);
        status.setAuthorized(authorized);
        request.putStatus(status);
    }

    @Test
    public void dispatchersValidateResultsAndDeliverOnTheMainThread() throws Exception
    {
        CoarseLocationDispatcher coarse = new CoarseLocationDispatcher();
        FineLocationDispatcher fine = new FineLocationDispatcher();
        LocationResult street = result("{\"latitude\":-23.56,\"longitude\":-46.65,\"accuracy\":40}");
        LocationResult indoor = result("{\"provider_id\":\"mall\",\"x\":12,\"y\":30,\"count\":4}");
        LocationResult nothing = new LocationResult();
        LocationRequest request = new LocationRequest();

        // validate returns null for an accepted result and an error otherwise; with no statuses
        // set, both dispatchers report UNAVAILABLE.
        assertEquals(LocationError.UNAVAILABLE, coarse.validate(nothing, request));
        assertEquals(LocationError.UNAVAILABLE, fine.validate(street, request));
        set(request, ProviderStatus.Type.NORNERA_SERVICE, true, true);
        set(request, ProviderStatus.Type.NORNERA_LOCATION, false, false);
        // Coarse needs the location provider to be authorized, while fine first needs Wi-Fi and
        // then the network, and asks for authorization only after those.
        assertEquals(LocationError.UNAUTHORIZED, coarse.validate(nothing, request));
        assertEquals(LocationError.WIFI_UNAVAILABLE, fine.validate(street, request));
        set(request, ProviderStatus.Type.WIFI, true, true);
        assertEquals(LocationError.NETWORK_UNAVAILABLE, fine.validate(street, request));
        set(request, ProviderStatus.Type.NETWORK, true, true);
        assertEquals(LocationError.UNAUTHORIZED, fine.validate(street, request));
        set(request, ProviderStatus.Type.NORNERA_LOCATION, false, true);
        // With location authorized but not available, coarse rejects the empty result yet accepts
        // both real ones, and fine accepts the indoor result but not the street one.
        assertEquals(LocationError.UNAVAILABLE, coarse.validate(nothing, request));
        assertEquals(LocationError.UNAVAILABLE, fine.validate(street, request));
        assertNull(coarse.validate(street, request));
        assertNull(coarse.validate(indoor, request));
        assertNull(fine.validate(indoor, request));
        assertTrue(coarse.isFallbackEnabled());
        assertFalse(fine.isFallbackEnabled());
        // moreAccurate picks FINE from the two dispatchers' priorities.
        assertEquals(LocationAccuracy.FINE, LocationAccuracy.moreAccurate(coarse.getPriority(), fine.getPriority()));
        assertEquals(LocationAccuracy.CROWDSOURCING, new CrowdsourcingDispatcher().getPriority());

        final List<Object> heard = new ArrayList<Object>();
        LocationListener listener = new LocationListener()
        {
            @Override
            public void onLocationReceived(Location location)
            {
                heard.add(location);
            }

            @Override
            public void onLocationError(LocationError error)
            {
                heard.add(error);
            }
        };
        Location location = new Location(-23.56, -46.65, 40, 1000L);
        fine.dispatchLocation(listener, indoor, request, location);
        coarse.dispatchError(listener, LocationError.NETWORK_UNAVAILABLE, request);
        // Both calls post to the main looper, so nothing is heard before it is drained.
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(location, heard.get(0));
        // The location and the error arrive in the order they were dispatched.
        assertEquals(LocationError.NETWORK_UNAVAILABLE, heard.get(1));
    }

    @Test
    public void cacheMergesThrottlesAndPersistsLocations() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes the cache start empty for this test.
        ReflectionHelpers.setStaticField(LocationCache.class, "instance", null);
        LocationCache.saveLocation(context, result("{\"latitude\":-23.56,\"longitude\":-46.65,\"accuracy\":40,\"time\":1000}"));
        LocationCache.saveLocation(context, result("{\"bearing\":90}"));
        // The bearing-only result was merged into the earlier fix, keeping its latitude and time
        // and adding bearing 90.
        LocationResult merged = LocationCache.getLocation(context);
        assertEquals(-23.56, merged.getLatitude(), 0);
        assertEquals(1000, merged.getTime());
        assertEquals(90, merged.getBearing(), 0);

        // An unchanged kind of fix within 15 s is not recorded; after 15 s it is.
        LocationCache.saveLocation(context, result("{\"bearing\":180}"));
        assertEquals(90, LocationCache.getLocation(context).getBearing(), 0);
        // 16 s is past the 15 s window, so the same kind of fix is recorded this time.
        ShadowSystemClock.advanceBy(16, TimeUnit.SECONDS);
        LocationCache.saveLocation(context, result("{\"bearing\":180}"));
        assertEquals(180, LocationCache.getLocation(context).getBearing(), 0);

        // The merged result is stored as JSON, so a new LocationResult can be rebuilt from the
        // saved string.
        String stored = PreferencesManager.getInstance(context).getStore("in.ubee.LocationCacheManager")
                .getString("in.ubee.LOCATION_RESULT_KEY", null);
        LocationResult restored = new LocationResult(new JSONObject(stored));
        assertEquals(-46.65, restored.getLongitude(), 0);
        assertEquals(180, restored.getBearing(), 0);
    }

    @Test
    public void timingGivesScanAndWaitTimesWithAFallback() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the config singleton and applying a fresh config fixes every interval this test
        // uses.
        ReflectionHelpers.setStaticField(SdkConfigManager.class, "instance", null);
        SdkConfigManager.getInstance(context).applyConfig(new JSONObject(
                "{\"location\":{\"max_failed_attempts\":2,\"fallback_time\":600000,\"fine_wait_time\":5000,\"coarse_wait_time\":20000},"
                        + "\"scan\":{\"fine_scan_interval\":30000,\"coarse_scan_interval\":300000,\"gps_scan_interval\":60000}}"));
        // LocationTiming keeps static state, which is reset so failures from other tests do not
        // count here.
        LocationTiming.reset();
        assertTrue(LocationTiming.shouldScan(context));
        // SMART_TRACKING uses the fine scan interval of 30000 ms, and a null priority uses the
        // coarse one of 300000 ms.
        assertEquals(30000, LocationTiming.getScanIntervalTime(context, LocationAccuracy.SMART_TRACKING));
        assertEquals(300000, LocationTiming.getScanIntervalTime(context, null));
        assertEquals(5000, LocationTiming.getLocationWaitTime(context, LocationAccuracy.FINE));
        assertEquals(20000, LocationTiming.getLocationWaitTime(context, LocationAccuracy.CROWDSOURCING));

        // A scan has just been made, so the next one waits for the GPS interval.
        LocationRequest request = new LocationRequest();
        // Three empty results exceed max_failed_attempts of 2.
        for (int i = 0; i < 3; i++)
        {
            LocationTiming.onLocationResult(new LocationResult(), request);
        }
        assertFalse(LocationTiming.shouldScan(context));
        // Past the failure limit, FINE scans and crowdsourcing waits use fallback_time, 600000 ms.
        assertEquals(600000, LocationTiming.getScanIntervalTime(context, LocationAccuracy.FINE));
        assertEquals(30000, LocationTiming.getScanIntervalTime(context, LocationAccuracy.CROWDSOURCING));
        assertEquals(600000, LocationTiming.getLocationWaitTime(context, LocationAccuracy.CROWDSOURCING));

        // A result carrying a current time clears the failure state, and FINE returns to 30000 ms.
        LocationTiming.onLocationResult(result("{\"time\":" + System.currentTimeMillis() + "}"), request);
        assertEquals(30000, LocationTiming.getScanIntervalTime(context, LocationAccuracy.FINE));
        // With gps_scan_interval set to 0 there is nothing left to wait for, so shouldScan is true
        // again.
        SdkConfigManager.getInstance(context).applyConfig(new JSONObject("{\"scan\":{\"gps_scan_interval\":0}}"));
        assertTrue(LocationTiming.shouldScan(context));
    }
}
