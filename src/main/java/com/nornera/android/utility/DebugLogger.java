/*
 * Writes verbose log lines under one fixed tag, only while Config reports debug mode.
 */
package com.nornera.android.utility;

import android.util.Log;

import com.nornera.android.core.Config;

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
        if (Config.isDebug())
        {
            Log.v(TAG, message);
        }
    }
}
