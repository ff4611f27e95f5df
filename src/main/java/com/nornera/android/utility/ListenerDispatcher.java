/*
 * Forwards the whole result and its request to a ResultListener, or the error and request, with
 * COARSE priority and no extras; CrowdsourcingDispatcher reuses this delivery and changes only the
 * priority.
 */
package com.nornera.android.utility;

import android.os.Bundle;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;

public class ListenerDispatcher extends LocationDispatcher<com.nornera.android.location.listeners.ResultListener>
{

    @Override
    public void dispatchLocation(com.nornera.android.location.listeners.ResultListener listener, LocationResult result, LocationRequest request, Location location)
    {
        // Unlike the posting dispatchers, the listener is called directly on the caller's thread,
        // and the separate location argument is not used.
        listener.onResult(result, request);
    }

    @Override
    public void dispatchError(com.nornera.android.location.listeners.ResultListener listener, LocationError locationError, LocationRequest request)
    {
        listener.onError(locationError, request);
    }

    @Override
    public LocationAccuracy getPriority()
    {
        return LocationAccuracy.COARSE;
    }

    @Override
    public Bundle getExtras()
    {
        return null;
    }

}
