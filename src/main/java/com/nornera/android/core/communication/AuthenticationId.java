package com.nornera.android.core.communication;

import android.content.Context;

/**
 * The id a service authenticated this installation with, kept like a UniqueIdStore.
 */
public abstract class AuthenticationId extends UniqueIdStore
{
    public AuthenticationId(Context context, String id)
    {
        super(context, id);
    }

    public AuthenticationId(Context context)
    {
        super(context);
    }
}
