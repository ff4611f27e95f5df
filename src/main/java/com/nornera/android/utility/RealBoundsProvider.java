/*
 * Reports visibility, clickability, and a real width, height and position as floats.
 */
package com.nornera.android.utility;

public interface RealBoundsProvider
{

    boolean isVisible();

    boolean isClickable();

    float getRealHeight();

    float getRealWidth();

    float getRealX();

    float getRealY();

}
