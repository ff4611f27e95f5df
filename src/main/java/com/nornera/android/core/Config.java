package com.nornera.android.core;

/**
 * Global SDK settings. Debug output is on when logging was enabled at init.
 */
public final class Config
{
    private static volatile boolean logEnabled = false;

    private Config()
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

    /**
     * Reporting level of the SDK's own helpers, passed to ExceptionLogger.log.
     */
    public static final class defaultSettings
    {
        public static final int level = 1;

        private defaultSettings()
        {
        }
    }

    /**
     * The core module, and the reporting level of the module initialization tasks.
     */
    public static final class tasks
    {
        public static final SdkTask CORE = new SdkTask("core");

        public static final int DEFAULT = 2;

        private tasks()
        {
        }
    }
}
