package com.nornera.android.utility;

import android.content.Context;
import android.graphics.Rect;

/**
 * Pixel to density-independent pixel (dp) conversions, with the display density of the context.
 */
public final class DisplayUtils
{
    private DisplayUtils()
    {
    }

    public static void sizeToDp(Context context, Dimensions pixels, Dimensions dp)
    {
        float density = context.getResources().getDisplayMetrics().density;
        dp.setSize(pixels.width / density, pixels.height / density);
    }

    /**
     * Each edge is rounded to the nearest dp.
     */
    public static void rectToDp(Context context, Rect pixels, Rect dp)
    {
        float density = context.getResources().getDisplayMetrics().density;
        dp.set(Math.round(pixels.left / density), Math.round(pixels.top / density),
                Math.round(pixels.right / density), Math.round(pixels.bottom / density));
    }
}
