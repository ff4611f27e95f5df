package com.nornera.android.core.exception;

/**
 * Error answered by an SDK API call.
 */
public class NorneRaAPIException extends NorneRaException
{
    public NorneRaAPIException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
