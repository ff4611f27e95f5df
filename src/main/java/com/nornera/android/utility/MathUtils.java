/*
 * clamp limits a value to min..max: clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
 */
package com.nornera.android.utility;

public final class MathUtils
{

    public static int clamp(int value, int min, int max)
    {
        return Math.max(min, Math.min(max, value));
    }
}
