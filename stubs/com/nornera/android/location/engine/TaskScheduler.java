// Stand-in for the location engine's scheduler: components' tasks run on the engine's handler.
package com.nornera.android.location.engine;

import android.os.Handler;

import com.nornera.android.location.LocationComponent;

import java.util.concurrent.TimeUnit;

public class TaskScheduler
{
    private final Handler handler;

    public TaskScheduler(Handler handler)
    {
        this.handler = handler;
    }

    public void schedule(LocationComponent owner, Runnable task)
    {
        handler.post(task);
    }

    public void scheduleDelayed(LocationComponent owner, Runnable task, long delay, TimeUnit unit)
    {
        handler.postDelayed(task, unit.toMillis(delay));
    }
}
