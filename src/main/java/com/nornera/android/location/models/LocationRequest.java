package com.nornera.android.location.models;

import java.util.EnumMap;
import java.util.Map;

/**
 * One location request and the provider statuses gathered while answering it.
 */
public class LocationRequest
{
    private final Map<ProviderStatus.Type, ProviderStatus> statuses =
            new EnumMap<ProviderStatus.Type, ProviderStatus>(ProviderStatus.Type.class);

    /**
     * A provider with no status yet gets a new one (authorized, not available), kept in the
     * request.
     */
    public synchronized ProviderStatus getStatus(ProviderStatus.Type type)
    {
        ProviderStatus status = statuses.get(type);
        if (status == null)
        {
            status = new ProviderStatus(type);
            statuses.put(type, status);
        }
        return status;
    }

    /**
     * Replaces the status of the same type.
     */
    public synchronized void putStatus(ProviderStatus status)
    {
        statuses.put(status.getType(), status);
    }
}
