/*
 * Keeps at most one pending task per instance on a single daemon thread shared by all instances,
 * so tasks from different schedulers run one after another.
 */
package com.nornera.android.utility;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs one task after a delay on a shared background thread, unless cancelled first.
 */
public class DelayedTaskScheduler
{
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "NorneRa-delayed");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ScheduledFuture<?> future;

    public synchronized void schedule(Runnable task, long delay, TimeUnit unit)
    {
        // Scheduling again cancels the earlier pending task, so only the latest call runs.
        cancel();
        future = executor.schedule(task, delay, unit);
    }

    public synchronized void cancel()
    {
        if (future != null)
        {
            // false lets a task that has already started finish; only one that has not yet started
            // is dropped.
            future.cancel(false);
            future = null;
        }
    }
}
