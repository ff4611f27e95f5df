package com.nornera.android.location;

/**
 * A part of the location engine with its own thread. Uncaught exceptions of that thread come back
 * to the module, which hands them to the engine.
 */
public interface LocationModule extends Thread.UncaughtExceptionHandler
{
    void start();

    /**
     * The module tells the engine's module manager once it has stopped.
     */
    void stop();
}
