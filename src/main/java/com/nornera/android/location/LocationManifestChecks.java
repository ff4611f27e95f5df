package com.nornera.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.location.geofencing.GeofencingReceiver;
import com.nornera.android.utility.Preconditions;

/**
 * Manifest entries the location SDK needs.
 */
public final class LocationManifestChecks
{
    private LocationManifestChecks()
    {
    }

    /**
     * The location receiver takes the SDK's alarms and boot events.
     */
    public static boolean hasLocationReceiver(Context context)
    {
        return Preconditions.isReceiverDeclared(context, GeofencingReceiver.class, null);
    }

    public static boolean hasBootPermission(Context context)
    {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED;
    }
}
