package com.nornera.android.utility;

/**
 * Exposes a single scaled total as a float.
 */
public interface ScaledTotalProvider
{

    float getTotalScaled();

}
