package com.nornera.android.core.log;

/**
 * Log tags of the location side; the same tags as LogUtils.
 */
public final class LogTags
{
    private LogTags()
    {
    }

    public static String getTag(Class<?> clazz)
    {
        return LogUtils.getTag(clazz);
    }
}
