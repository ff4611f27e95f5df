package com.nornera.android.utility;

import com.nornera.android.core.exception.NorneRaException;

/**
 * The application is not registered for the service it called.
 */
public class NotRegisteredException extends NorneRaException
{
    public NotRegisteredException(String message)
    {
        super(message);
    }
}
