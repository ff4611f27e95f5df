package com.nornera.android.ads.core;

/**
 * Error reporting settings of the ads module.
 */
public final class AdsErrors
{
    private AdsErrors()
    {
    }

    /**
     * Reporting levels handed to ExceptionLogger: the higher, the more urgent.
     */
    public static final class Reporting
    {
        public static final int DEFAULT = 1;

        private Reporting()
        {
        }
    }
}
