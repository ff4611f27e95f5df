package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.AdsSettings;

/**
 * Run-time environment of the ads module: development mode and the modules that may be
 * switched off (for example by the SDK configuration).
 */
public final class InLocoEnvironment
{
    private InLocoEnvironment()
    {
    }

    public static boolean isDevelopmentMode(Context context)
    {
        return AdsSettings.getInstance(context).isDevelopmentMode();
    }

    public enum Modules
    {
        ANALYTICS;

        private volatile boolean enabled = true;

        public boolean isEnabled()
        {
            return enabled;
        }

        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }
    }
}
