/*
 * Keeps an identifier through UniqueIdStore under the name from getUniqueName; one constructor
 * passes an explicit id to the base class, the other only the context.
 */
package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.core.communication.UniqueIdStore;

@SuppressWarnings("unused")
public class AdsAuthenticationIdStore extends UniqueIdStore
{
    @Override
    public String getUniqueName()
    {
        return "AdsAuthenticationId";
    }

    public AdsAuthenticationIdStore(Context context, String id)
    {
        super(context, id);
    }

    public AdsAuthenticationIdStore(Context context)
    {
        super(context);
    }
}
