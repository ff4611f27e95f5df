package com.nornera.android.utility;

import android.view.View;

public class ViewChecker
{

    /**
     * Checks if the provided view is shown on screen.
     *
     * @param view The view to check.
     * @param minShownPercentage The minimum shown percentage.
     * @return if the view is visible or not.
     */
    public boolean isViewShown(View view, int minShownPercentage)
    {
        return ViewUtils.isVisible(view, minShownPercentage);
    }

    /**
     * Checks if the provided time has elapsed.
     *
     * @param elapsedMillis  The time elapsed in milliseconds.
     * @param minVisibleTime The minimum visible time.
     * @return if the time has elapsed.
     */
    public boolean isElapsed(long elapsedMillis, int minVisibleTime)
    {
        // Inclusive: 1000 ms elapsed against a minimum of 1000 returns true.
        return elapsedMillis >= minVisibleTime;
    }

}
