package com.nornera.android.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares one open database while references exist and closes it after an idle timeout.
 */
public abstract class RefCountedDatabaseHelper extends SQLiteOpenHelper
{

    private DelayedTaskScheduler scheduledClose;

    private final AtomicInteger referenceCount = new AtomicInteger();

    private SQLiteDatabase database;

    private WeakReference<Thread.UncaughtExceptionHandler> exceptionHandler;

    private Runnable closeRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            try
            {
                synchronized (RefCountedDatabaseHelper.this)
                {
                    Preconditions.checkNotMainThread("Database methods should not be called on the main thread");
                    // Closes only when the count is zero, so a reference taken since scheduling
                    // keeps the database open.
                    if (referenceCount.intValue() == 0 && database != null && database.isOpen())
                    {
                        database.close();
                    }
                }
            }
            catch (Throwable t)
            {
                reportError(t);
            }
        }
    };

    protected RefCountedDatabaseHelper(Context context,String name,SQLiteDatabase.CursorFactory cursorFactory,int schemaVersion,
                                       Thread.UncaughtExceptionHandler exceptionHandler)
    {
        super(context, name, cursorFactory, schemaVersion);
        // Held weakly, so this helper does not keep the handler alive. Once the handler is
        // collected, errors are dropped.
        if (exceptionHandler != null) this.exceptionHandler = new WeakReference<Thread.UncaughtExceptionHandler>(exceptionHandler);
    }

    protected int getIdleTimeoutSeconds()
    {
        return 60;
    }

    public synchronized SQLiteDatabase acquireDatabase()
    {
        try
        {
            Preconditions.checkNotMainThread("Database methods should not be called on the main thread");
            // Only the first reference after zero opens the database; later ones reuse it. The
            // count rises only once the open succeeded, so a failed open leaves it at zero.
            if (referenceCount.get() == 0)
            {
                database = getWritableDatabase();
            }
            referenceCount.incrementAndGet();
            // Every acquire cancels the pending close and restarts the timer, so the close comes
            // getIdleTimeoutSeconds after the latest acquire, or after the last release.
            if (scheduledClose != null) scheduledClose.cancel();
            scheduledClose = new DelayedTaskScheduler();
            scheduledClose.schedule(closeRunnable, getIdleTimeoutSeconds(), TimeUnit.SECONDS);
            return database;
        }
        catch (Throwable t)
        {
            // On failure the error goes to the handler and null is returned, so callers must
            // handle null.
            reportError(t);
            return null;
        }
    }

    public synchronized void releaseDatabase()
    {
        try
        {
            Preconditions.checkNotMainThread("Database methods should not be called on the main thread");
            // A close that ran while references were held was skipped, so the last release
            // schedules it again.
            if (referenceCount.decrementAndGet() == 0 && scheduledClose != null)
            {
                scheduledClose.schedule(closeRunnable, getIdleTimeoutSeconds(), TimeUnit.SECONDS);
            }
        }
        catch (Throwable t)
        {
            reportError(t);
        }
    }

    protected final void reportError(Throwable t)
    {
        if (exceptionHandler != null)
        {
            Thread.UncaughtExceptionHandler handler = exceptionHandler.get();
            if (handler != null)
            {
                handler.uncaughtException(Thread.currentThread(),t);
            }
        }
    }
}
