package com.nornera.android.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;

/**
 * Base of the SDK's fragments. Each one fills its own activity, so closing the fragment finishes
 * that activity.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseFragment extends ActivityFragment
{
    protected void close()
    {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing())
        {
            activity.finish();
        }
    }

    /**
     * The same as close.
     */
    protected void finish()
    {
        close();
    }

    protected boolean isClosed()
    {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    public void handleError(String tag, Throwable throwable)
    {
        Log.e(tag, "Fragment error", throwable);
        close();
    }
}
