/*
 * Subclass of AuthenticationId that only changes getUniqueName to "LocationAuthenticationId"; both
 * constructors pass straight through to the superclass.
 */
package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.core.communication.AuthenticationId;

public class LocationAuthenticationMessage extends AuthenticationId
{
    public LocationAuthenticationMessage(Context context, String id)
    {
        super(context, id);
    }

    public LocationAuthenticationMessage(Context context)
    {
        super(context);
    }

    @Override
    public String getUniqueName()
    {
        return "LocationAuthenticationId";
    }
}
