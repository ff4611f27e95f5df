package com.nornera.android.ads.core;

import com.nornera.android.utility.AdLayoutHolder;

/**
 * Hands the layout of the ad being shown to the overlay fragment that displays it. One layout at
 * a time; registering another replaces it.
 */
public final class AdViewRegistry
{
    private static final AdViewRegistry instance = new AdViewRegistry();

    private volatile AdLayoutHolder layoutHolder;

    private AdViewRegistry()
    {
    }

    public static AdViewRegistry getInstance()
    {
        return instance;
    }

    public AdLayoutHolder getLayoutHolder()
    {
        return layoutHolder;
    }

    public void setLayoutHolder(AdLayoutHolder layoutHolder)
    {
        this.layoutHolder = layoutHolder;
    }
}
