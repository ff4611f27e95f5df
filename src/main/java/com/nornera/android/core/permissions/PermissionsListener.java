package com.nornera.android.core.permissions;

import java.util.HashMap;

public interface PermissionsListener
{
    /**
     * @param results one entry per requested permission
     */
    void onPermissionRequestCompleted(HashMap<String, PermissionResult> results);
}
