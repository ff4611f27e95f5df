package com.nornera.android.core.exception;

/**
 * The device runs an Android version below the SDK's minimum.
 */
public class InvalidAndroidSDKVersion extends NorneRaException
{
    public InvalidAndroidSDKVersion(String message)
    {
        super(message);
    }
}
