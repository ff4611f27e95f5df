package com.nornera.android.ads;

/**
 * Why an ad could not be loaded or shown; stored in analytics by name.
 */
public enum AdError
{
    NO_FILL,
    NETWORK_NOT_AVAILABLE,
    TIMEOUT,
    INVALID_REQUEST,
    INVALID_RESPONSE,
    SERVER_ERROR,
    INTERNAL_ERROR
}
