package com.nornera.android.utility;

/**
 * A piece of work run once on its own thread. Anything run() throws goes to onError. A task
 * cancelled before its thread gets to it does not run.
 */
public abstract class AsyncTask
{
    private volatile boolean cancelled;
    private Thread thread;

    protected abstract void run();

    protected void onError(Throwable throwable)
    {
    }

    public synchronized void start(String name)
    {
        if (thread != null)
        {
            throw new IllegalStateException("Task already started");
        }
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (cancelled)
                {
                    return;
                }
                try
                {
                    AsyncTask.this.run();
                }
                catch (Throwable t)
                {
                    onError(t);
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void cancel()
    {
        cancelled = true;
        if (thread != null)
        {
            thread.interrupt();
        }
    }
}
