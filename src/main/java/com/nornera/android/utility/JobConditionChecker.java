/*
 * Decides whether a stored job may run now by matching the charging, location and network
 * requirements in its JobRecord against the current device state. A job passes only if every
 * requirement it sets is met.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;

public class JobConditionChecker
{
    public boolean canRun(Context context, JobRecord job)
    {
        // Starts true and is ANDed with each check, so a job with no requirements runs. The
        // non-short-circuit &= still evaluates later checks after one has failed.
        boolean allow = true;

        // Should the job run only if the device is charging?
        if (job.isCharging())
        {
            allow &= isDeviceCharging(context);
        }

        // Should the job run only if location is available?
        if (job.isLocationRequired())
        {
            allow &= isLocationAvailable(context);
        }

        // Is the type of network needed available?
        allow &= isNetworkAvailable(context, job);

        return allow
                ;
    }

    private boolean isLocationAvailable(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean isDeviceCharging(Context context)
    {
        boolean isCharging = false;
        // Registering a null receiver for the battery action just returns the current sticky
        // battery broadcast, or null if there is none.
        Intent intent = context.registerReceiver(
                null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null)
        {
            // With no status extra, the default -1 matches neither charging nor full, so the
            // device counts as not charging.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
        }
        return isCharging;
    }

    private boolean isNetworkAvailable(Context context, JobRecord job)
    {
        // A network type other than 1 or 2, such as 0, leaves this true and places no network
        // requirement on the job.
        boolean available = true;
        // Network type 2 requires Wi-Fi, 1 requires any connection
        if (job.getNetworkType() == 2)
        {
            available = ConnectivityUtils.isWifiConnected(context);
        }
        else if (job.getNetworkType() == 1)
        {
            available = ConnectivityUtils.isConnected(context);
        }
        return available;
    }
}
