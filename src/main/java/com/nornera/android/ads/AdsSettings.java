package com.nornera.android.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Ads settings the app declares as meta-data in its manifest:
 * {@code com.nornera.android.ads.APP_ID} (the id the app is registered with) and
 * {@code com.nornera.android.ads.DEVELOPMENT_MODE} (true while the app is in development; its
 * requests and analytics are flagged "dev").
 */
public final class AdsSettings
{
    static final String APP_ID_KEY = "com.nornera.android.ads.APP_ID";
    static final String DEVELOPMENT_MODE_KEY = "com.nornera.android.ads.DEVELOPMENT_MODE";

    private final Context context;

    private AdsSettings(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Cheap: the values are read from the manifest at each call, so no instance is kept.
     */
    public static AdsSettings getInstance(Context context)
    {
        return new AdsSettings(context);
    }

    /**
     * Read at each call, so the manifest stays the only place the values live.
     */
    public String getAppId()
    {
        Object value = metaData().get(APP_ID_KEY);
        return value != null ? value.toString() : null;
    }

    public boolean isDevelopmentMode()
    {
        return metaData().getBoolean(DEVELOPMENT_MODE_KEY, false);
    }

    private Bundle metaData()
    {
        try
        {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null)
            {
                return info.metaData;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // no meta-data
        }
        return Bundle.EMPTY;
    }
}
