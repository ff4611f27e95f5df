package com.nornera.android.location.listeners;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.models.Location;

/**
 * Receives the location of a request, or why there is none.
 */
public interface LocationListener extends BaseListener
{
    void onLocationReceived(Location location);

    void onLocationError(LocationError error);
}
