package com.nornera.android.utility;

import com.nornera.android.core.exception.NorneRaException;

/**
 * The device has no network connection.
 */
public class NoConnectionException extends NorneRaException
{
    public NoConnectionException()
    {
        super("No network connection");
    }
}
