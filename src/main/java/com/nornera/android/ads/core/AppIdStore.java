package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.AdsSettings;

/**
 * The app id the app is registered for ads with (manifest meta-data, see AdsSettings).
 */
public final class AppIdStore
{
    private AppIdStore()
    {
    }

    public static String getAppId(Context context)
    {
        return AdsSettings.getInstance(context).getAppId();
    }
}
