/*
 * Checks at runtime that the host app is set up for the ads code: a stored app id, a declared
 * AdActivity, and the boot permission and receivers needed for notification ads.
 * validateRegistration throws when registration is missing. checkAdActivity and checkBootReceivers
 * only report problems through DevLogger and let the app carry on; checkAdActivity also sends a
 * debug tracker event. initialize validates the context and then runs only the activity check.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.NorneRaReceiver;
import com.nornera.android.ads.core.AppIdStore;
import com.nornera.android.core.exception.InvalidAndroidSDKVersion;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.location.LocationManifestChecks;

public final class ManifestChecks
{

    /**
     * The SDK level is checked first, so an unsupported version throws InvalidAndroidSDKVersion
     * before registration is looked at.
     */
    public static void validateRegistration(Context context) throws InvalidAndroidSDKVersion, NotRegisteredException
    {
        Preconditions.checkSdkVersion();

        if (!isRegistered(context))
        {
            throw new NotRegisteredException("You must register your application for ads before using this service");
        }
    }

    public static boolean isRegistered(Context context)
    {
        String appId = AppIdStore.getAppId(context);

        // The app counts as registered when Preconditions.isNotEmpty accepts the app id that
        // AppIdStore holds for this context.
        return Preconditions.isNotEmpty(appId);
    }

    public static void checkAdActivity(Context context)
    {
        // The activity counts as missing until a declared activity's name equals AdActivity's
        // class name.
        boolean missingActivity = true;
        PackageManager mgr = context.getPackageManager();
        PackageInfo packageInfo;
        try
        {
            packageInfo = mgr.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // When the package lists no activities, the check returns without reporting anything.
            // It does the same below when the app's own package cannot be found.
            if (packageInfo.activities == null)
            {
                return;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return;
        }

        for (ActivityInfo info : packageInfo.activities)
        {
            // Matching uses the fully qualified class name, so only an entry whose name is exactly
            // that class counts.
            if (AdActivity.class.getName().equals(info.name))
            {
                missingActivity = false;
                break;
            }
        }
        if (missingActivity)
        {
            com.nornera.android.ads.core.AdsDebug.Events.tracker.onMissingAdActivity();
            DevLogger.error("Missing required Activity: " + AdActivity.class.getName() + ". Have you declared the AdActivity in your AndroidManifest file?");
        }
    }

    public static boolean hasVibratePermission(Context context)
    {
        return context.checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when the location check passes, the boot permission is present, and some
     * boot path exists. That path is either a NorneRaReceiver from either package declared for
     * BOOT_COMPLETED, or both the location receiver and AdReceiver declared.
     */
    public static boolean checkBootReceivers(Context context)
    {
        boolean locationReceiverEnabled = false;
        boolean locationBootPermission = false;
        boolean adsBootReceiverEnabled = false;

        boolean enabled = false;

        if (LocationAvailability.isInLocoPresent())
        {
            locationReceiverEnabled = LocationManifestChecks.hasLocationReceiver(context);
            adsBootReceiverEnabled = Preconditions.isReceiverDeclared(context, AdReceiver.class, null);
            locationBootPermission = LocationManifestChecks.hasBootPermission(context);
            // A missing permission is reported on its own; the receivers are only looked at once
            // the permission is present.
            if (!locationBootPermission)
            {
                DevLogger.error("You must enable the RECEIVE_BOOT_COMPLETED permission in your AndroidManifest file");
            }
            else if (!Preconditions.isReceiverDeclared(context, NorneRaReceiver.class, Intent.ACTION_BOOT_COMPLETED)
                    && !Preconditions.isReceiverDeclared(context, com.nornera.android.NorneRaReceiver.class, Intent.ACTION_BOOT_COMPLETED)
                    && !(locationReceiverEnabled && adsBootReceiverEnabled))
            {
                // Reached when neither NorneRaReceiver handles BOOT_COMPLETED and the two
                // receivers are not both declared. Each absent receiver logs its own error, so
                // both errors may appear.
                if (!locationReceiverEnabled)
                {
                    DevLogger.error("LocationReceiver receiver not found. Did you declare it in your AndroidManifest file?");
                }
                if (!adsBootReceiverEnabled)
                {
                    DevLogger.error("AdReceiver receiver not found. Did you declare it in your AndroidManifest file?");
                }
            }
            else
            {
                // For example, with the permission present, AdReceiver declared and no location
                // receiver, this still succeeds if either NorneRaReceiver handles BOOT_COMPLETED.
                enabled = true;
            }
        }
        else
        {
            // When the location check fails, only a warning is logged and the result stays false.
            DevLogger.warning("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
        }

        return enabled;
    }

    public static void initialize(Context context)
    {
        // Only the activity check follows; registration and the boot receivers are not checked
        // here.
        Preconditions.validateContext(context);

        // Checking for AdActivity
        checkAdActivity(context);
    }

}
