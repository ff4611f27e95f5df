package com.nornera.android.utility;

/**
 * Constants used on SDK.
 */
public interface SdkConstants
{
    /**
     * Integer constants that are reused through the SDK.
     */
    public interface IntValues
    {
        /**
         * These are boxed Integer values, so they are not compile-time constants and cannot be
         * used as case labels.
         */
        Integer ONE = 1;
        Integer TWO = 2;
    }

}
