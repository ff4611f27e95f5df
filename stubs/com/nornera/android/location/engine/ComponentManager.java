// Stand-in for the location engine's component manager: the registered components are the
// running ones.
package com.nornera.android.location.engine;

import com.nornera.android.location.LocationComponent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ComponentManager
{
    private final Set<LocationComponent> components = new CopyOnWriteArraySet<LocationComponent>();

    public void register(LocationComponent component)
    {
        if (components.add(component))
        {
            component.start();
        }
    }

    public void unregister(LocationComponent component)
    {
        components.remove(component);
    }

    public boolean isRegistered(LocationComponent component)
    {
        return components.contains(component);
    }
}
