/*
 * Delivers a location or an error to a LocationListener by posting a Runnable through
 * ThreadHelper, so the callback runs from that posted task rather than inside dispatchLocation or
 * dispatchError. It keeps the inherited validate and fallback behaviour, reports COARSE priority
 * and supplies no extras.
 */
package com.nornera.android.utility;

import android.os.Bundle;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;

public class CoarseLocationDispatcher extends LocationDispatcher<LocationListener>
{
    @Override
    public void dispatchLocation(final LocationListener listener, final LocationResult result, final LocationRequest request, final Location location)
    {
        // The listener receives only the Location; the result and request arguments are not passed
        // on, and neither is used by this dispatcher.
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
