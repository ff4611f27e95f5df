package com.nornera.android.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;

import com.nornera.android.ads.core.AppIdStore;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.location.LocationManifestChecks;

/**
 * Integration checks of the location SDK. Problems are reported to the developer log.
 */
public final class ManifestChecker
{
    private ManifestChecker()
    {
    }

    /**
     * Network access and the alarm receiver are required; location permissions are needed for
     * location, and maps also need Wi-Fi state for indoor positioning.
     */
    public static void checkManifestDeclarations(Context context, boolean hasMapsKey)
    {
        requirePermission(context, Manifest.permission.INTERNET);
        requirePermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (!isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            DevLogger.warning("No location permission: the location SDK cannot give locations");
        }
        if (hasMapsKey)
        {
            requirePermission(context, Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (!LocationManifestChecks.hasLocationReceiver(context))
        {
            DevLogger.error("Missing receiver com.nornera.android.location.geofencing.GeofencingReceiver in your AndroidManifest file");
        }
    }

    /**
     * Motion readings are protobuf-lite messages when they are uploaded.
     */
    public static boolean checkProtobufLibrary()
    {
        boolean present = ClassAvailability.isClassAvailable("com.google.protobuf.MessageLite");
        if (!present)
        {
            DevLogger.warning("protobuf-lite is not on the class path: motion readings will not be uploaded");
        }
        return present;
    }

    /**
     * Registered for ads: the app has an ads app id.
     */
    public static boolean isAdsRegistered(Context context)
    {
        return Preconditions.isNotEmpty(AppIdStore.getAppId(context));
    }

    /**
     * Registered for maps: init was given a maps key and secret.
     */
    public static boolean isMapsRegistered(Context context)
    {
        return SdkProviders.hasMapsCredentials();
    }

    public static boolean hasSensor(Context context, int sensorType)
    {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensors != null && sensors.getDefaultSensor(sensorType) != null;
    }

    private static void requirePermission(Context context, String permission)
    {
        if (!isGranted(context, permission))
        {
            DevLogger.error("You must declare the permission " + permission + " in your AndroidManifest file");
        }
    }

    private static boolean isGranted(Context context, String permission)
    {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
