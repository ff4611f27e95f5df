package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.core.log.LogUtils;
import com.nornera.android.location.models.LocationRequest;
import com.nornera.android.location.models.LocationResult;

/**
 * All counters are static and shared by every caller until reset().
 */
public final class LocationTiming
{
    private static final String logTag = LogUtils.getTag(LocationTiming.class);

    private static long lastScanTime;
    private static int failedAttempts;
    private static long lastFixTime;

    private LocationTiming()
    {
    }

    /**
     * Method to be called every time a location attempt has been done.
     * <p>
     * It is used for keeping track of internal information and variables to
     * compute location timings.
     *
     * @param location returned location
     */
    public static void onLocationResult(LocationResult location, LocationRequest request)
    {
        // Each attempt is a scan.
        lastScanTime = System.currentTimeMillis();
        // Success means the result carries a time. One success clears the failure count, and the
        // result's own time becomes the last fix time.
        if (location.hasTime())
        {
            // succeeded
            failedAttempts = 0;
            lastFixTime = location.getTime();
            return;
        }
        //  failed
        failedAttempts++;
    }

    /**
     * Retrieves the location scanning interval time for a given {@link LocationAccuracy} type.
     *
     * @param type location type
     * @return scan interval in ms
     */
    public static long getScanIntervalTime(Context context, LocationAccuracy type)
    {
        final LocationTimingConfig config = SdkConfigManager.getLocationConfig(context);
        final ScanConfig scanConfig = SdkConfigManager.getScanConfig(context);

        // CROWDSOURCING skips the fallback. A null type is not CROWDSOURCING, so it is checked
        // too. The fallback applies only when failures strictly exceed the maximum: with a maximum
        // of 3, from the fourth failure on.
        if (type != LocationAccuracy.CROWDSOURCING)
        {
            //  check if the number of failed attempts > fallbackMaxTries
            if (getFailedAttempts() > config.getMaxFailedAttempts())
            {
                //  if so change the scanning to fallback time
                return config.getFallbackTime();
            }
        }

        if (type == null)
        {
            type = LocationAccuracy.COARSE;
        }

        // FINE, SMART_TRACKING and CROWDSOURCING use the fine interval. Every other type uses the
        // coarse one.
        switch (type)
        {
            case FINE:
            case SMART_TRACKING:
            case CROWDSOURCING:
            {
                String message = "getScanIntervalTime: high frequency LocationType: " + type;
                return scanConfig.getFineLocationScanInterval();
            }
            case COARSE:
            case POWER_SAVING:
            default:
            {
                String message = "getScanIntervalTime: low frequency LocationType: " + config;
                return scanConfig.getCoarseLocationScanInterval();
            }
        }
    }

    /**
     * Needs at least one provider enabled. Scans when no scan time is recorded, or when both the
     * last fix and the last scan are at least the GPS interval old. With a 60000 ms interval, a
     * fix 70 s old and a scan 30 s old give false.
     */
    public static boolean shouldScan(Context context)
    {
        ScanConfig scanConfig = SdkConfigManager.getScanConfig(context);

        if (scanConfig.isGpsProviderEnabled() || scanConfig.isNetworkProviderEnabled())
        {
            final long timeSinceLastGpsFix = System.currentTimeMillis() - getLastFixTime();
            final long timeSinceLastScan = System.currentTimeMillis() - getLastScantime();

            if (getLastScantime() == 0 || (timeSinceLastGpsFix >= scanConfig.getGpsScanInterval()
                    && timeSinceLastScan >= scanConfig.getGpsScanInterval()))
            {
                return true;
            }
        }

        return false;
    }

    public static long getLocationWaitTime(Context context, LocationAccuracy type)
    {
        final LocationTimingConfig config = SdkConfigManager.getLocationConfig(context);

        // Unlike getScanIntervalTime, no type is exempt from the fallback here.
        if (getFailedAttempts() > config.getMaxFailedAttempts())
        {
            return config.getFallbackTime();
        }

        if (type == null)
        {
            type = LocationAccuracy.COARSE;
        }

        // CROWDSOURCING has no case here and falls through to the coarse wait time.
        switch (type)
        {
            case FINE:
            case SMART_TRACKING:
            {
                String message = "getLocationWaitTime high frequency: " + "LocationType " + type;
                return config.getFineLocationWaitTime();
            }
            case COARSE:
            case POWER_SAVING:
            default:
            {
                String message = "getLocationWaitTime low frequency: " + "LocationType " + type;
                return config.getCoarseLocationWaitTime();
            }
        }
    }

    /**
     * Returns the last scan time or <code>0</code> if did not scan yet.
     *
     * @return last scan time
     */
    public static long getLastScantime()
    {
        return lastScanTime;
    }

    /**
     * Returns the number of failed location tries.
     *
     * @return number of failed tries
     */
    public static int getFailedAttempts()
    {
        return failedAttempts;
    }

    /**
     * Returns the last fix time.
     *
     * @return last fix time
     */
    public static long getLastFixTime()
    {
        return lastFixTime;
    }

    /**
     * Afterwards shouldScan treats the scanner as never having run.
     */
    public static void reset()
    {
        lastFixTime = 0;
        lastScanTime = 0;
        failedAttempts = 0;
    }
}
