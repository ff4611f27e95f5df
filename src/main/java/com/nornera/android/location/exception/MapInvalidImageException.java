package com.nornera.android.location.exception;

import com.nornera.android.core.exception.NorneRaException;

/**
 * A map image could not be read as an SVG document.
 */
public class MapInvalidImageException extends NorneRaException
{
    public MapInvalidImageException(String message)
    {
        super(message);
    }

    public MapInvalidImageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
