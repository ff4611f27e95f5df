package com.nornera.android.location;

/**
 * A part of the location engine that runs on the engine's scheduler.
 */
public interface LocationComponent
{
    void start();

    void stop();

    void destroy();
}
