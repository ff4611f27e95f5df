/*
 * Immutable answer for one permission: authorized is fixed at construction and only read
 * afterwards.
 */
package com.nornera.android.core.permissions;

/**
 * Outcome of one permission request.
 */
public class PermissionResult
{
    private final boolean authorized;

    public PermissionResult(boolean authorized)
    {
        this.authorized = authorized;
    }

    public boolean isAuthorized()
    {
        return authorized;
    }
}
