/*
 * Reads the battery charge as a percentage.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery state from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public final class BatteryInfo
{
    private BatteryInfo()
    {
    }

    /**
     * Charge in percent (0 to 100), or -1 when unknown.
     */
    public static int getBatteryLevel(Context context)
    {
        // A null receiver only returns the current sticky intent, so nothing has to be
        // unregistered.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null)
        {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scaled to percent and rounded: level 45 of scale 50 gives 90; a missing level or
        // non-positive scale gives -1.
        return level < 0 || scale <= 0 ? -1 : Math.round(100f * level / scale);
    }
}
