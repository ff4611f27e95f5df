package com.nornera.android.utility;

import android.util.Log;

import com.nornera.android.core.Config2;

/**
 * Trace lines, written only in debug mode.
 */
public final class DebugLogger
{
    static final String TAG = "NorneRa.Debug";

    private DebugLogger()
    {
    }

    public static void trace(String message)
    {
        if (Config2.isDebug())
        {
            Log.v(TAG, message);
        }
    }
}
