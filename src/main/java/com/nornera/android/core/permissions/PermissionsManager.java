package com.nornera.android.core.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runtime permissions of the SDK. Permissions already held are answered at once. Missing ones
 * are asked for when the caller allows it and the context is an activity that hands its
 * results back through onRequestPermissionsResult (AdActivity does); otherwise they are answered
 * as not authorized.
 */
public final class PermissionsManager
{
    static final int REQUEST_CODE = 0x1a2b;

    private static final PermissionsManager instance = new PermissionsManager();

    private PermissionsManager()
    {
    }

    public static PermissionsManager getInstance()
    {
        return instance;
    }

    private PermissionsListener pendingListener;
    private HashMap<String, PermissionResult> pendingResults;

    public synchronized void requestPermissions(Context context, String[] permissions, boolean askUser, PermissionsListener listener)
    {
        HashMap<String, PermissionResult> results = new HashMap<String, PermissionResult>();
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions)
        {
            boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            results.put(permission, new PermissionResult(granted));
            if (!granted)
            {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || !askUser || !(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            listener.onPermissionRequestCompleted(results);
            return;
        }
        pendingListener = listener;
        pendingResults = results;
        ((Activity) context).requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * Called by the activity with the answer to a request made here; other requests are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        PermissionsListener listener;
        HashMap<String, PermissionResult> results;
        synchronized (this)
        {
            if (requestCode != REQUEST_CODE || pendingListener == null)
            {
                return;
            }
            listener = pendingListener;
            results = pendingResults;
            pendingListener = null;
            pendingResults = null;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++)
        {
            results.put(permissions[i], new PermissionResult(grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        listener.onPermissionRequestCompleted(results);
    }
}
