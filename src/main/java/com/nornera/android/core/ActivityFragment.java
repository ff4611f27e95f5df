package com.nornera.android.core;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;

/**
 * A fragment that fills an SDK activity (AdActivity) and gets its back presses first.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class ActivityFragment extends Fragment
{
    /**
     * @return true when the fragment consumed the back press
     */
    public boolean onBackPressed()
    {
        return false;
    }
}
