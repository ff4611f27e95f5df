package com.nornera.android.ads.core;

import android.util.Log;

import com.nornera.android.core.log.LogUtils;

/**
 * Debug hooks of the ads module. Events.tracker receives integration events; a debugging tool
 * may replace it with its own subclass.
 */
public final class AdsDebug
{
    private static final String TAG = LogUtils.getTag(AdsDebug.class);

    private AdsDebug()
    {
    }

    public static class Events
    {
        public static Events tracker = new Events();

        public void onMissingAdActivity()
        {
            Log.w(TAG, "Integration event: AdActivity is not declared");
        }
    }
}
