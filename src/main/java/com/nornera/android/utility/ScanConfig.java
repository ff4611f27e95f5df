/*
 * Holds scan intervals in milliseconds and switches for the GPS and network providers. The fields
 * are bound to remote keys through @ConfigKey. The initializers give the values the getters return
 * when nothing has been configured.
 */
package com.nornera.android.utility;

import java.util.concurrent.TimeUnit;

/**
 * Remote-configurable scan intervals, in milliseconds, and the platform providers the SDK may
 * use.
 */
public class ScanConfig extends ConfigModel
{
    /**
     * Default 60000 ms.
     */
    @ConfigKey(name = "fine_scan_interval")
    private long fineLocationScanInterval = TimeUnit.MINUTES.toMillis(1);

    /**
     * Default 900000 ms, fifteen times the fine interval.
     */
    @ConfigKey(name = "coarse_scan_interval")
    private long coarseLocationScanInterval = TimeUnit.MINUTES.toMillis(15);

    /**
     * Default 300000 ms.
     */
    @ConfigKey(name = "gps_scan_interval")
    private long gpsScanInterval = TimeUnit.MINUTES.toMillis(5);

    /**
     * Both providers start enabled.
     */
    @ConfigKey(name = "gps_provider")
    private boolean gpsProviderEnabled = true;

    @ConfigKey(name = "network_provider")
    private boolean networkProviderEnabled = true;

    public long getFineLocationScanInterval()
    {
        return fineLocationScanInterval;
    }

    public long getCoarseLocationScanInterval()
    {
        return coarseLocationScanInterval;
    }

    public long getGpsScanInterval()
    {
        return gpsScanInterval;
    }

    public boolean isGpsProviderEnabled()
    {
        return gpsProviderEnabled;
    }

    public boolean isNetworkProviderEnabled()
    {
        return networkProviderEnabled;
    }
}
