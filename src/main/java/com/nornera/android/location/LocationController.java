package com.nornera.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.utility.SdkEnvironment;

/**
 * Entry to the state of the location module.
 */
public final class LocationController
{
    private LocationController()
    {
    }

    public static final class Status
    {
        private Status()
        {
        }

        /**
         * Location is on when the location module was initialized and not disabled, and the app
         * holds a location permission.
         */
        public static boolean isEnabled(Context context)
        {
            return SdkEnvironment.Features.FEATURE_LOCATION.isEnabled()
                    && SdkEnvironment.Features.FEATURE_LOCATION.isInitialized()
                    && (granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION));
        }

        private static boolean granted(Context context, String permission)
        {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
