package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.utility.AdEventTracker;

/**
 * Declared by apps that show notification ads. On boot it starts the upload of stored ad
 * analytics.
 */
public class AdReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            AdEventTracker.initialize(context.getApplicationContext(), null);
        }
    }
}
