package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Config;

/**
 * Messages for the app developer. Plain log lines appear only in debug mode; warnings and errors
 * always.
 */
public final class Logger
{
    static final String TAG = "NorneRa";

    private Logger()
    {
    }

    public static void log(String message)
    {
        if (Config.isDebug())
        {
            Log.d(TAG, message);
        }
    }

    public static void info(Context context, String message)
    {
        Log.i(TAG, message);
    }

    public static void warn(String message)
    {
        Log.w(TAG, message);
    }

    public static void error(String message)
    {
        Log.e(TAG, message);
    }
}
