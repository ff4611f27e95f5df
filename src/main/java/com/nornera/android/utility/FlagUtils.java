package com.nornera.android.utility;

public final class FlagUtils
{
    private FlagUtils()
    {
    }

    /**
     * True when every bit of flag is set in flags.
     */
    public static boolean hasFlag(int flags, int flag)
    {
        return (flags & flag) == flag;
    }
}
