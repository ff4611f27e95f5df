// Stand-in for the location engine's context, the object the engine hands to its modules and
// components: the engine's handler thread (here the main looper), its module and component
// managers, its fix source, its sensor manager (engine.EngineSensorManager), its scheduler,
// its settings and its motion tracker (the DeadReckoner of this engine).
package com.nornera.android.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nornera.android.location.engine.ComponentManager;
import com.nornera.android.location.engine.EngineSensorManager;
import com.nornera.android.location.engine.EngineSettings;
import com.nornera.android.location.engine.ModuleManager;
import com.nornera.android.location.engine.TaskScheduler;
import com.nornera.android.location.models.LocationSource;
import com.nornera.android.utility.DeadReckoner;

public class LocationEvent
{
    private static final String TAG = "NR.LocationEvent";

    private final Context context;
    private final Handler handler;
    private final ModuleManager moduleManager = new ModuleManager();
    private final ComponentManager componentManager = new ComponentManager();
    private final LocationSource locationSource = new LocationSource();
    private final EngineSettings settings = new EngineSettings();
    private final EngineSensorManager sensorManager;
    private final TaskScheduler scheduler;
    private DeadReckoner motionTracker;

    public LocationEvent(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = new Handler(Looper.getMainLooper());
        this.sensorManager = new EngineSensorManager(this.context);
        this.scheduler = new TaskScheduler(handler);
    }

    public Context getContext()
    {
        return context;
    }

    public Handler getHandler()
    {
        return handler;
    }

    public ModuleManager getModuleManager()
    {
        return moduleManager;
    }

    public ComponentManager getComponentManager()
    {
        return componentManager;
    }

    /**
     * The engine's fix source; the older modules call it the location manager.
     */
    public LocationSource getLocationManager()
    {
        return locationSource;
    }

    public LocationSource getLocationSource()
    {
        return locationSource;
    }

    public EngineSensorManager getSensorManager()
    {
        return sensorManager;
    }

    public TaskScheduler getScheduler()
    {
        return scheduler;
    }

    public EngineSettings getSettings()
    {
        return settings;
    }

    public synchronized DeadReckoner getMotionTracker()
    {
        if (motionTracker == null)
        {
            motionTracker = new DeadReckoner(this);
        }
        return motionTracker;
    }

    /**
     * The failed module counts as stopped.
     */
    public void handleUncaughtException(Thread thread, Throwable throwable, LocationModule module)
    {
        Log.e(TAG, "Module " + module + " failed on " + thread.getName(), throwable);
        moduleManager.notifyStopped(module);
    }

    /**
     * The failed component is unregistered.
     */
    public void handleUncaughtException(Thread thread, Throwable throwable, LocationComponent component)
    {
        Log.e(TAG, "Component " + component + " failed on " + thread.getName(), throwable);
        componentManager.unregister(component);
    }
}
