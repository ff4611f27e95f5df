/*
 * Fan-out point for engine fixes: publishFix calls each registered LocationFixListener in turn, on
 * the caller's thread, with the same result, stats and request objects.
 */
package com.nornera.android.location.models;

import com.nornera.android.utility.LocationFixListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Where the engine's fixes come from: every fix it publishes goes to each fix listener.
 */
public class LocationSource
{
    /**
     * The copy-on-write set ignores duplicate listeners. It also lets listeners add or remove
     * themselves during publishFix, because the loop iterates a snapshot.
     */
    private final Set<LocationFixListener> listeners = new CopyOnWriteArraySet<LocationFixListener>();

    public void addFixListener(LocationFixListener listener)
    {
        listeners.add(listener);
    }

    public void removeFixListener(LocationFixListener listener)
    {
        listeners.remove(listener);
    }

    public void publishFix(LocationResult result, LocationStats stats, LocationRequest request)
    {
        for (LocationFixListener listener : listeners)
        {
            // An exception from one listener propagates out of publishFix, and the remaining
            // listeners are not called.
            listener.onLocationFix(result, stats, request);
        }
    }
}
