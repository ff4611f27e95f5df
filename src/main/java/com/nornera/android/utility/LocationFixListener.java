package com.nornera.android.utility;

import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.LocationStats;

/**
 * Receives each raw fix with its stats and request; DeadReckoningComponent uses the result and request.
 */
public interface LocationFixListener
{
    void onLocationFix(LocationResult location,
                       LocationStats stats,
                       LocationRequest details);
}
