package com.nornera.android.core;

/**
 * One SDK module that SdkInitializer sets up once. A module can be disabled (it then never
 * initializes) and is marked initialized when its setup has finished. Instances also serve as the
 * lock of their own setup.
 */
public class SdkTask
{
    private final String name;
    private final boolean available;
    private volatile boolean enabled = true;
    private volatile boolean initialized;

    public SdkTask(String name)
    {
        this(name, true);
    }

    /**
     * @param available false for a module whose code is not part of this build
     */
    public SdkTask(String name, boolean available)
    {
        this.name = name;
        this.available = available;
    }

    public String getName()
    {
        return name;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void disable()
    {
        enabled = false;
    }

    public void markInitialized()
    {
        initialized = true;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
