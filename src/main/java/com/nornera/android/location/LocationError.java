package com.nornera.android.location;

/**
 * Why a location request gave no location.
 */
public enum LocationError
{
    UNAVAILABLE, WIFI_UNAVAILABLE, NETWORK_UNAVAILABLE, UNAUTHORIZED
}
