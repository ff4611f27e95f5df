package com.nornera.android.utility;

import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;

/**
 * Receives every location result that DeadReckoningComponent reports, together with its request.
 */
public interface LocationUpdateListener
{
    void onLocation(LocationResult result, LocationRequest request);
}
