package com.nornera.android.ads.exception;

import com.nornera.android.core.exception.NorneRaException;

/**
 * An ad or ad view failed validation.
 */
public class AdvertisementException extends NorneRaException
{
    public AdvertisementException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
