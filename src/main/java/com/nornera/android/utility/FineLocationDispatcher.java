/*
 * Delivers locations and errors to a LocationListener by posting Runnables through ThreadHelper,
 * and applies a stricter check than the base class: a result passes validate only if it holds a
 * fine location. Fallback is switched off and the priority is FINE, while getExtras keeps the
 * inherited null.
 */
package com.nornera.android.utility;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.ProviderStatus;

public class FineLocationDispatcher extends LocationDispatcher<LocationListener>
{
    @Override
    public void dispatchLocation(final LocationListener listener, final LocationResult result, final LocationRequest request, final Location location)
    {
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onLocationReceived(location);
            }
        });
    }

    @Override
    public void dispatchError(final LocationListener listener, final LocationError error, final LocationRequest request)
    {
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onLocationError(error);
            }
        });
    }

    @Override
    public LocationError validate(LocationResult result, LocationRequest request)
    {
        // All four statuses are read before the result is checked, so the request is queried even
        // when the result passes.
        ProviderStatus locationStatus = request.getStatus(ProviderStatus.Type.NORNERA_LOCATION);
        ProviderStatus wifiStatus = request.getStatus(ProviderStatus.Type.WIFI);
        ProviderStatus networkStatus = request.getStatus(ProviderStatus.Type.NETWORK);
        ProviderStatus serviceStatus = request.getStatus(ProviderStatus.Type.NORNERA_SERVICE);

        if (!result.hasFineLocation())
        {
            // The first failing check decides the error, in this order: service, Wi-Fi, network,
            // location authorization, location availability; e.g. Wi-Fi and network both off gives
            // WIFI_UNAVAILABLE.
            if (!serviceStatus.isAvailable())
                return LocationError.UNAVAILABLE;
            else if (!wifiStatus.isAvailable())
                return LocationError.WIFI_UNAVAILABLE;
            else if (!networkStatus.isAvailable())
                return LocationError.NETWORK_UNAVAILABLE;
            else if (!locationStatus.isAuthorized())
                return LocationError.UNAUTHORIZED;
            else if (!locationStatus.isAvailable())
                return LocationError.UNAVAILABLE;
            // Reached when every provider looks fine yet no fine fix exists.
            return LocationError.UNAVAILABLE;
        }

        // Null means deliverable; a result with only a coarse location never gets here.
        return null;
    }

    @Override
    public boolean isFallbackEnabled()
    {
        return false;
    }

    @Override
    public LocationAccuracy getPriority()
    {
        return LocationAccuracy.FINE;
    }
}
