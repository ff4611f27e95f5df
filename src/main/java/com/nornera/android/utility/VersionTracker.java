package com.nornera.android.utility;

import android.content.Context;

/**
 * Remembers the SDK version code that last ran on this installation.
 */
public final class VersionTracker
{
    static final String STORE = "com.nornera.android.version";
    static final String KEY = "version_code";

    private VersionTracker()
    {
    }

    /**
     * Stores the running version code and returns the one stored before (-1 on the first run).
     */
    public static synchronized int updateVersion(Context context, int versionCode)
    {
        PreferencesManager.PreferenceStore store = PreferencesManager.getInstance(context).getStore(STORE);
        String previous = store.getString(KEY, null);
        store.putString(KEY, String.valueOf(versionCode)).commit();
        return previous == null ? -1 : Integer.parseInt(previous);
    }
}
