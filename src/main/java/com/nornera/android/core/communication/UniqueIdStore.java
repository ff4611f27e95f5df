package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.utility.PreferencesManager;

/**
 * An id kept in the SDK's preferences under the subclass's unique name. Constructed with an id it
 * stores that id; constructed without one it reads the stored id (null when none).
 */
public abstract class UniqueIdStore
{
    static final String STORE = "com.nornera.android.ids";

    private final String id;

    public UniqueIdStore(Context context, String id)
    {
        this.id = id;
        PreferencesManager.getInstance(context).getStore(STORE).putString(getUniqueName(), id).commit();
    }

    public UniqueIdStore(Context context)
    {
        this.id = PreferencesManager.getInstance(context).getStore(STORE).getString(getUniqueName(), null);
    }

    public abstract String getUniqueName();

    public String getId()
    {
        return id;
    }
}
