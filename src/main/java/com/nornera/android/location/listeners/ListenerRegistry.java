/*
 * Process-wide table of geofence listeners keyed by name, with every method guarded by the class
 * lock. getListeners returns a snapshot copy, so callers can notify listeners while other threads
 * register or unregister.
 */
package com.nornera.android.location.listeners;

import android.content.Context;

import com.nornera.android.location.geofencing.GeofencingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The geofence listeners of the process, by name. A listener registered under a name already
 * taken replaces the earlier one.
 */
public final class ListenerRegistry
{
    /**
     * LinkedHashMap keeps first-insertion order. Replacing a name with put keeps its original
     * slot, while unregistering and registering again moves it to the end.
     */
    private static final Map<String, GeofencingListener> listeners = new LinkedHashMap<String, GeofencingListener>();

    private ListenerRegistry()
    {
    }

    public static synchronized void register(Context context, GeofencingListener listener, String name)
    {
        listeners.put(name, listener);
    }

    public static synchronized void unregister(Context context, String name)
    {
        listeners.remove(name);
    }

    public static synchronized GeofencingListener get(String name)
    {
        return listeners.get(name);
    }

    public static synchronized Collection<GeofencingListener> getListeners()
    {
        return new ArrayList<GeofencingListener>(listeners.values());
    }
}
