/*
 * Runnable base that calls execute on run unless cancel came first, with a per-instance lock so
 * execute never runs in two threads of one task at once.
 */
package com.nornera.android.utility;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

public abstract class DeferredTask implements Runnable
{

    private boolean cancelled;
    private boolean pending;
    private boolean finished;
    private long startTime;

    private ReentrantLock lock;

    public DeferredTask()
    {
        this.startTime = SystemClock.elapsedRealtime();
        this.lock = new ReentrantLock();
    }

    @Override
    public void run()
    {
        try
        {
            synchronized (this)
            {
                // Cancel is checked only here. A cancel that arrives later, even while this run
                // waits for the lock, does not stop execute.
                if (!cancelled)
                {
                    pending = true;
                }
            }

            lock.lock();

            // pending is shared, so a run that waited for the lock behind another run finds it
            // cleared and skips execute.
            if (pending)
            {
                execute();
            }

            // finished becomes true even when cancel skipped execute. If execute throws, finished
            // stays false and the finally block still releases the lock.
            synchronized (this)
            {
                pending = false;
                finished = true;
            }
        } finally
        {
            if (lock.isHeldByCurrentThread())
            {
                lock.unlock();
            }
        }
    }

    public abstract void execute();

    public synchronized void cancel()
    {
        this.cancelled = true;
    }

    public synchronized boolean isFinished()
    {
        return this.finished;
    }
}
