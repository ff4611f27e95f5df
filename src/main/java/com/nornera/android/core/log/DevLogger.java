package com.nornera.android.core.log;

import android.util.Log;

/**
 * Integration problems the app developer must fix (manifest entries, dependencies).
 */
public final class DevLogger
{
    static final String TAG = "NorneRa.Dev";

    private DevLogger()
    {
    }

    public static void error(String message)
    {
        Log.e(TAG, message);
    }

    public static void warning(String message)
    {
        Log.w(TAG, message);
    }
}
