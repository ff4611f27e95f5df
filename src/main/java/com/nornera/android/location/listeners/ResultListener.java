package com.nornera.android.location.listeners;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;

/**
 * Receives whole results together with the request they answer.
 */
public interface ResultListener extends BaseListener
{
    void onResult(LocationResult result, LocationRequest request);

    void onError(LocationError error, LocationRequest request);
}
