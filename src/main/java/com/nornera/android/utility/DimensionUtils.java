/*
 * Converts density-independent pixels to pixels using the display metrics of the context's
 * resources, so 10 dp becomes 20 px at density 2.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.util.TypedValue;

public final class DimensionUtils
{
    private DimensionUtils()
    {
    }

    public static float dpToPixels(Context context, float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
