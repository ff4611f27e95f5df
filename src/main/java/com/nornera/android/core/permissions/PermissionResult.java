package com.nornera.android.core.permissions;

/**
 * Outcome of one permission request.
 */
public class PermissionResult
{
    private final String permission;
    private final boolean authorized;

    public PermissionResult(String permission, boolean authorized)
    {
        this.permission = permission;
        this.authorized = authorized;
    }

    public String getPermission()
    {
        return permission;
    }

    public boolean isAuthorized()
    {
        return authorized;
    }
}
