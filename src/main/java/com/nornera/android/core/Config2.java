package com.nornera.android.core;

/**
 * Global SDK settings. Debug output is on when logging was enabled at init.
 */
public final class Config2
{
    private static volatile boolean logEnabled = false;

    private Config2()
    {
    }

    public static boolean isDebug()
    {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled)
    {
        logEnabled = enabled;
    }
}
