package com.nornera.android.core.exception;

/**
 * Wraps an unexpected throwable so it can travel where a NorneRaException is expected.
 */
public class NorneRaUnhandledException extends NorneRaException
{
    public NorneRaUnhandledException(Throwable cause)
    {
        super(getFormattedMessage(cause), cause);
    }
}
