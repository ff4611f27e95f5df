package com.nornera.android.ads.core;

import android.content.Context;

/**
 * Instance access to the registered app id; the same value as AppIdStore.
 */
public final class AppIdProvider
{
    private final Context context;

    private AppIdProvider(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Cheap: the values are read from the manifest at each call, so no instance is kept.
     */
    public static AppIdProvider getInstance(Context context)
    {
        return new AppIdProvider(context);
    }

    public String getAppId()
    {
        return AppIdStore.getAppId(context);
    }
}
