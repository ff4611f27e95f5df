package com.nornera.android.core.log;

/**
 * Builds log tags: "NR." plus the simple class name, cut to the 23 characters Android allows.
 */
public final class LogUtils
{
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils()
    {
    }

    public static String getTag(Class<?> clazz)
    {
        String tag = "NR." + clazz.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static String getLogTag(Class<?> clazz)
    {
        return getTag(clazz);
    }

    public static String createTag(Class<?> clazz)
    {
        return getTag(clazz);
    }
}
