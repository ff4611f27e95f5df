// Stand-in for the location engine's module manager: starts modules, asks them to stop and hears
// when they have stopped.
package com.nornera.android.location.engine;

import com.nornera.android.location.LocationModule;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ModuleManager
{
    private final Set<LocationModule> running = Collections.synchronizedSet(new HashSet<LocationModule>());
    private final Set<LocationModule> stopRequested = Collections.synchronizedSet(new HashSet<LocationModule>());

    public void start(LocationModule module)
    {
        stopRequested.remove(module);
        running.add(module);
        module.start();
    }

    public void requestStop(LocationModule module)
    {
        stopRequested.add(module);
        module.stop();
    }

    public boolean isStopRequested(LocationModule module)
    {
        return stopRequested.contains(module);
    }

    public void notifyStopped(LocationModule module)
    {
        stopRequested.remove(module);
        running.remove(module);
    }

    public boolean isRunning(LocationModule module)
    {
        return running.contains(module);
    }
}
