/*
 * Subclasses supply dispatchLocation and dispatchError for their listener type, while validate,
 * isFallbackEnabled, getPriority and getExtras give overridable defaults: deliverable when any
 * fine or coarse fix is present, fallback on, COARSE priority, no extras. validate returns null
 * when the result passes and otherwise names the error to report.
 */
package com.nornera.android.utility;

import android.os.Bundle;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.listeners.BaseListener;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.ProviderStatus;

/**
 * The base {@link LocationDispatcher}.
 * Dispatches location updates and errors to a kind of listener, and checks whether a result can be delivered.
 *
 * @param <T> The type of listener that this dispatcher delivers updates to.
 */
public abstract class LocationDispatcher<T extends BaseListener>
{
    public abstract void dispatchLocation(final T listener, final LocationResult result, final LocationRequest request, final Location location);

    public LocationError validate(LocationResult result, LocationRequest request)
    {
        ProviderStatus locationStatus = request.getStatus(ProviderStatus.Type.NORNERA_LOCATION);
        ProviderStatus networkStatus = request.getStatus(ProviderStatus.Type.NETWORK);
        ProviderStatus serviceStatus = request.getStatus(ProviderStatus.Type.NORNERA_SERVICE);

        // An error is chosen only when both fixes are missing, taking the first failure of
        // service, location authorization, then network; e.g. service up and authorized but
        // network down gives NETWORK_UNAVAILABLE, and all up still gives UNAVAILABLE.
        if (!result.hasFineLocation() && !result.hasCoarseLocation())
        {
            if (!serviceStatus.isAvailable())
                return LocationError.UNAVAILABLE;
            else if (!locationStatus.isAuthorized())
                return LocationError.UNAUTHORIZED;
            else if (!networkStatus.isAvailable())
                return LocationError.NETWORK_UNAVAILABLE;
            else
                return LocationError.UNAVAILABLE;
        }

        return null;
    }

    /**
     * FineLocationDispatcher overrides this to return false.
     */
    public boolean isFallbackEnabled()
    {
        return true;
    }

    public LocationAccuracy getPriority()
    {
        return LocationAccuracy.COARSE;
    }

    public Bundle getExtras()
    {
        return null;
    }

    public abstract void dispatchError(T listener, LocationError locationError, LocationRequest request);
}
