/*
 * Shrinks a bitmap to fit inside a view's current size while keeping its aspect ratio. It never
 * enlarges the bitmap.
 */
package com.nornera.android.utility;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapScaler
{

    public static Bitmap scaleBitmapToView(Bitmap source, View view)
    {
        float scale = computeScale(source.getWidth(), source.getHeight(), view.getWidth(), view.getHeight());
        return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
    }

    /**
     * Returns 1 when the view has no size yet or the source already fits. The long casts keep the
     * cross products from overflowing int. Example: a 2000x1000 source and a 500x500 view compare
     * 500000 with 1000000, so width limits the scale: 500/2000 = 0.25, giving 500x250.
     */
    private static float computeScale(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight)
    {
        float scale = 1F;
        if (targetWidth > 0 && targetHeight > 0 && (sourceWidth > targetWidth || sourceHeight > targetHeight))
        {
            float targetSize;
            float sourceSize;
            // The side with the smaller target-to-source ratio limits the scale.
            if ((long) targetWidth * sourceHeight < (long) targetHeight * sourceWidth)
            {
                targetSize = targetWidth;
                sourceSize = sourceWidth;
            } else
            {
                targetSize = targetHeight;
                sourceSize = sourceHeight;
            }
            scale = targetSize / sourceSize;
        }
        return scale;
    }
}
