/*
 * Adds no state; callers can catch it on its own or as an AdvertisementException.
 */
package com.nornera.android.ads.exception;

/**
 * An ad request failed.
 */
public class AdvertisementRequestException extends AdvertisementException
{
    public AdvertisementRequestException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
