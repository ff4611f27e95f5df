/*
 * Checks whether Google Play services and some of its APIs can be used, and reads the advertising
 * ID through it. The availability answer and the advertising info are cached in static fields
 * guarded by the class monitor, so the first check decides the answer from then on.
 * isAdvertisingIdAvailable and isGeofenceAvailable add a class-presence test on top of
 * isPlayServicesAvailable, and getAdvertisingInfo calls the advertising client only when that test
 * passes. Failures are logged rather than thrown.
 */
package com.nornera.android.utility;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nornera.android.core.log.Logger;

public final class GooglePlayServices
{
    /**
     * Null until the first check. After that it holds the answer, false included, and is never
     * recomputed.
     */
    private static Boolean playServicesAvailable;
    /**
     * Set only by a successful lookup. It stays null while unavailable or after a failed lookup,
     * so later calls try again.
     */
    private static AdvertisingIdClient.Info advertisingInfo;

    public synchronized static boolean isPlayServicesAvailable(Context context)
    {
        if (playServicesAvailable == null)
        {
            Integer googlePlayServicesAvailable = null;
            try
            {
                // Set to false before anything can throw, so the finally block never unboxes null,
                // and a missing library leaves it false.
                playServicesAvailable = false;
                DebugLogger.trace("GooglePlayServices isAvailable");
                // The class is looked up by name first, so GoogleApiAvailability is called only
                // when the library is on the classpath.
                if (ClassAvailability.isClassAvailable("com.google.android.gms.common.GoogleApiAvailability"))
                {
                    googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                    if (googlePlayServicesAvailable != null)
                    {
                        playServicesAvailable = googlePlayServicesAvailable == ConnectionResult.SUCCESS;
                    }
                }
            } catch (Exception ignore)
            {
                playServicesAvailable = false;
            } finally
            {
                // Logs only on the call that computes the answer. With a status code it adds the
                // label from getPlayServicesErrorMessage; without one, because the class was
                // missing or an exception came first, it logs the dependency hint.
                if (!playServicesAvailable)
                {
                    if (googlePlayServicesAvailable != null)
                    {
                        String message = getPlayServicesErrorMessage(googlePlayServicesAvailable);
                        Logger.error("GooglePlayServices access error. GooglePlayServices isAvailable returned error code: " + googlePlayServicesAvailable + " (" + message + ")");
                    } else
                    {
                        Logger.error("GooglePlayServices access error. Did you add the 'com.google.android.gms:play-services' dependency?");
                    }
                }
            }
        }
        return playServicesAvailable;
    }

    public static boolean isAdvertisingIdAvailable(Context context)
    {
        return isPlayServicesAvailable(context) && ClassAvailability.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient");
    }

    /**
     * Dereferences the info directly, so it needs getAdvertisingInfo to have obtained a result;
     * the same holds for isLimitAdTrackingEnabled.
     */
    public static String getAdvertisingId(Context context)
    {
        return getAdvertisingInfo(context).getId();
    }

    public static boolean isLimitAdTrackingEnabled(Context context)
    {
        return getAdvertisingInfo(context).isLimitAdTrackingEnabled();
    }

    private static synchronized AdvertisingIdClient.Info getAdvertisingInfo(Context context)
    {
        // Runs under the class lock, so concurrent callers wait for one lookup instead of starting
        // their own.
        if (advertisingInfo == null && isAdvertisingIdAvailable(context))
        {
            try
            {
                advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (Exception ignored)
            {
                Logger.error("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
            }
        }
        return advertisingInfo;
    }

    public static boolean isGeofenceAvailable(Context context)
    {
        return isPlayServicesAvailable(context) && ClassAvailability.isClassAvailable("com.google.android.gms.location.Geofence");
    }

    /**
     * Maps a status code to a readable label. Codes 1 to 11 and 13 to 18 have their own text, and
     * any other code, such as 0 or 12, falls to "Unknown Code"; for example, 7 gives "Network
     * Error".
     */
    public static String getPlayServicesErrorMessage(int error)
    {
        String errorMessage;
        switch (error)
        {
            case 1:
                errorMessage = "Service Missing";
                break;
            case 2:
                errorMessage = "Service Version Update Required";
                break;
            case 3:
                errorMessage = "Service Disabled";
                break;
            case 4:
                errorMessage = "Sign in Required";
                break;
            case 5:
                errorMessage = "Invalid Account";
                break;
            case 6:
                errorMessage = "Resolution Required";
                break;
            case 7:
                errorMessage = "Network Error";
                break;
            case 8:
                errorMessage = "Internal Error";
                break;
            case 9:
                errorMessage = "Service Invalid";
                break;
            case 10:
                errorMessage = "Developer error";
                break;
            case 11:
                errorMessage = "License check failed";
                break;
            default:
                errorMessage = "Unknown Code";
                break;
            case 13:
                errorMessage = "Canceled";
                break;
            case 14:
                errorMessage = "Timeout";
                break;
            case 15:
                errorMessage = "Interrupted";
                break;
            case 16:
                errorMessage = "API Unavailable";
                break;
            case 17:
                errorMessage = "Sign in Failed";
                break;
            case 18:
                errorMessage = "Service Updating";
                break;
        }
        return errorMessage;
    }
}
