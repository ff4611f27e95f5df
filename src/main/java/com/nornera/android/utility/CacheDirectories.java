package com.nornera.android.utility;

import android.content.Context;

import java.io.File;

/**
 * This class contains the directory paths used by the SDK.
 */
public final class CacheDirectories
{
    /**
     * Crash logs sit one level below the SDK cache folder.
     */
    public static class CrashLogDirectories
    {
        public static File getCrashLogDirectory(Context context)
        {
            return new File(getCacheDirectory(context), "cslogs");
        }
    }

    /**
     * All SDK cache files go under one subfolder of the app cache dir. This only builds the File;
     * it does not create the directory.
     */
    public static File getCacheDirectory(Context context)
    {
        return new File(context.getCacheDir(), "platform.example");
    }
}
