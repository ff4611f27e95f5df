package com.nornera.android.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on a shared background pool or on the main thread.
 */
public final class ThreadHelper
{
    private static final ExecutorService background = Executors.newCachedThreadPool(new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "NorneRa-background");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler mainHandler;

    private ThreadHelper()
    {
    }

    public static void runInBackground(Runnable runnable)
    {
        background.execute(runnable);
    }

    /**
     * Always queued on the main thread, even when called from it.
     */
    public static void post(Runnable runnable)
    {
        getMainHandler().post(runnable);
    }

    /**
     * Runs at once when already on the main thread, so a caller there cannot deadlock waiting.
     */
    public static void runOnMainThread(Runnable runnable)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            runnable.run();
        }
        else
        {
            post(runnable);
        }
    }

    private static synchronized Handler getMainHandler()
    {
        if (mainHandler == null)
        {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
