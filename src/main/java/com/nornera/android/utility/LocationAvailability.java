/*
 * Reports whether the location module is on the classpath and combines that with the module's
 * enabled status. The classpath lookup runs once per process, and its answer is cached under the
 * class lock.
 */
package com.nornera.android.utility;

import android.content.Context;

public class LocationAvailability
{
    private static Boolean cachedAvailable = null;

    public static synchronized boolean isInLocoPresent()
    {
        if (cachedAvailable == null)
        {
            try
            {
                cachedAvailable = ClassAvailability.isClassAvailable("com.nornera.android.location.InLoco");
            }
            catch (Exception e)
            {
                // Any failure of the lookup counts as "absent", so later calls return false
                // without retrying.
                cachedAvailable = false;
            }
        }
        return cachedAvailable;
    }

    public static boolean isLocationAvailable(Context context)
    {
        return isInLocoPresent() && com.nornera.android.location.LocationController.Status.isEnabled(context);
    }
}
