package com.nornera.android.location.models;

/**
 * State of one location provider during a request. A new status is authorized and not available.
 */
public class ProviderStatus
{
    public enum Type
    {
        NORNERA_LOCATION, WIFI, NETWORK, NORNERA_SERVICE, DEAD_RECKONING
    }

    private final Type type;
    private boolean available;
    private boolean authorized = true;

    public ProviderStatus(Type type)
    {
        this.type = type;
    }

    public Type getType()
    {
        return type;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    public boolean isAuthorized()
    {
        return authorized;
    }

    public void setAuthorized(boolean authorized)
    {
        this.authorized = authorized;
    }
}
