package com.nornera.android.utility;

import android.os.SystemClock;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-unique ids and elapsed-time helpers. Times given to hasElapsed are
 * SystemClock.elapsedRealtime values.
 */
public final class IdGenerator
{
    private static final AtomicInteger nextId = new AtomicInteger(new Random().nextInt(1 << 30));

    private IdGenerator()
    {
    }

    /**
     * Positive ids, starting at a random value so they differ between runs.
     */
    public static int generateId()
    {
        return nextId.incrementAndGet() & Integer.MAX_VALUE;
    }

    public static boolean hasElapsed(long since, long interval)
    {
        return SystemClock.elapsedRealtime() - since >= interval;
    }

    public static boolean isIntervalElapsed(long since, long interval)
    {
        return hasElapsed(since, interval);
    }

    /**
     * Converts an elapsedRealtime instant to wall-clock milliseconds.
     */
    public static long toCurrentTimeMillis(long elapsedRealtime)
    {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + elapsedRealtime;
    }
}
