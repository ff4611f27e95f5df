package com.nornera.android.utility;

import android.content.Context;

/**
 * Screen measures used for ad sizes.
 */
public final class AdSizeUtils
{
    private AdSizeUtils()
    {
    }

    /**
     * Pixels per density-independent pixel, e.g. 2.0 on an xhdpi screen.
     */
    public static Float getScreenDensity(Context context)
    {
        return context.getResources().getDisplayMetrics().density;
    }
}
