package com.nornera.android.utility;

import java.util.concurrent.TimeUnit;

/**
 * Remote-configurable waiting times of location attempts, in milliseconds. After more than
 * max_failed_attempts failures in a row the fallback time replaces the others.
 */
public class LocationTimingConfig extends ConfigModel
{
    @ConfigKey(name = "max_failed_attempts")
    private int maxFailedAttempts = 3;

    @ConfigKey(name = "fallback_time")
    private long fallbackTime = TimeUnit.MINUTES.toMillis(30);

    @ConfigKey(name = "fine_wait_time")
    private long fineLocationWaitTime = TimeUnit.SECONDS.toMillis(10);

    @ConfigKey(name = "coarse_wait_time")
    private long coarseLocationWaitTime = TimeUnit.SECONDS.toMillis(30);

    public int getMaxFailedAttempts()
    {
        return maxFailedAttempts;
    }

    public long getFallbackTime()
    {
        return fallbackTime;
    }

    public long getFineLocationWaitTime()
    {
        return fineLocationWaitTime;
    }

    public long getCoarseLocationWaitTime()
    {
        return coarseLocationWaitTime;
    }
}
