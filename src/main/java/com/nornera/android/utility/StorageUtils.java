/*
 * Reports whether the app can save pictures to external storage. It first checks that the storage
 * is mounted, then looks for WRITE_EXTERNAL_STORAGE among the permissions the manifest declares.
 * It does not check whether that permission has been granted.
 */
package com.nornera.android.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

public final class StorageUtils
{
    private StorageUtils()
    {
    }

    /**
     * True when external storage is mounted and the app declares WRITE_EXTERNAL_STORAGE, which
     * the store-picture flow requests at run time.
     */
    public static boolean canStorePictures(Context context)
    {
        // When the storage state is anything other than MEDIA_MOUNTED, for example read-only or
        // removed, the method gives false without reading the package info.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return false;
        }
        try
        {
            // GET_PERMISSIONS is needed here, because without it requestedPermissions is not
            // filled in.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions at all.
            if (info.requestedPermissions != null)
            {
                for (String permission : info.requestedPermissions)
                {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                    {
                        return true;
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Raised only if the app's own package name cannot be found, which is treated as
            // "cannot store".
            return false;
        }
        return false;
    }
}
