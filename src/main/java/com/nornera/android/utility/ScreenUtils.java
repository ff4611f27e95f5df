/*
 * Reads the screen size in pixels from the resources' display metrics.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils
{
    private ScreenUtils()
    {
    }

    /**
     * Screen size in pixels, in the current orientation.
     */
    public static Dimensions getScreenDimensions(Context context)
    {
        // Width and height follow the rotation: a 1080 by 1920 portrait screen reports 1920 by
        // 1080 in landscape.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Dimensions(metrics.widthPixels, metrics.heightPixels);
    }
}
