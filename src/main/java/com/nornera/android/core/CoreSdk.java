package com.nornera.android.core;

import android.content.Context;

/**
 * Holds the application context the SDK parts read back after initialization.
 */
public final class CoreSdk
{
    private static volatile Context context;

    private CoreSdk()
    {
    }

    /**
     * Keeps the context only when none was set yet.
     */
    public static synchronized void init(Context context)
    {
        if (CoreSdk.context == null)
        {
            setContext(context);
        }
    }

    /**
     * The application context is kept, so a caller's Activity is not held.
     */
    public static void setContext(Context context)
    {
        if (context != null)
        {
            Context application = context.getApplicationContext();
            CoreSdk.context = application != null ? application : context;
        }
    }

    public static Context getContext()
    {
        return context;
    }
}
