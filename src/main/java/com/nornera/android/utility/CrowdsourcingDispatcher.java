package com.nornera.android.utility;

import android.os.Bundle;

/**
 * Location dispatcher that implements priority and extras for the
 * crowdsourcing listener.
 */
public class CrowdsourcingDispatcher extends ListenerDispatcher
{
    /**
     * Delivers through ListenerDispatcher's direct callbacks; only the priority differs.
     */
    @Override
    public LocationAccuracy getPriority()
    {
        return LocationAccuracy.CROWDSOURCING;
    }

    @Override
    public Bundle getExtras()
    {
        return null;
    }
}
