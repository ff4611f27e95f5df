/*
 * View helpers that work around a dead ViewTreeObserver and measure how much of a view is actually
 * on screen.
 */
package com.nornera.android.utility;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewUtils
{
    private ViewUtils()
    {
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        // Calls on an observer that is no longer alive throw IllegalStateException, so a dead
        // observer is skipped.
        if (observer.isAlive())
        {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * True when the view is shown and at least minPercent of its area is on screen.
     */
    public static boolean isVisible(View view, int minPercent)
    {
        if (view == null || !view.isShown())
        {
            return false;
        }
        // The area is computed as a long so that large width × height products cannot overflow an
        // int.
        long total = (long) view.getWidth() * view.getHeight();
        Rect visible = new Rect();
        // A view with zero area, or one that is wholly clipped (getGlobalVisibleRect returns
        // false), counts as not visible.
        if (total <= 0 || !view.getGlobalVisibleRect(visible))
        {
            return false;
        }
        long shown = (long) visible.width() * visible.height();
        // The percentage is compared by cross-multiplying, with no division. For a 100×100 view
        // with 100×50 shown and minPercent 50: 5000·100 = 500000 ≥ 50·10000 = 500000, so it is
        // true.
        return shown * 100 >= minPercent * total;
    }
}
