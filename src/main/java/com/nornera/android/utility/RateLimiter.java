/*
 * Allows an action at most once per interval: tryAcquire succeeds only when no other caller holds
 * the slot and more than intervalMillis has passed since the last markRun.
 */
package com.nornera.android.utility;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RateLimiter
{

    long lastTimeMillis;
    long intervalMillis;
    AtomicBoolean busy;

    public RateLimiter(long intervalMillis)
    {
        this.intervalMillis = intervalMillis;
        this.busy = new AtomicBoolean(false);
    }

    /**
     * A true result leaves busy set, so the caller must call markRun afterwards or every later
     * call returns false. Example: with an interval of 1000, a last run at 5000 and now at 5800,
     * the gap is 800, which is not above 1000, so the result is false.
     */
    public boolean tryAcquire()
    {
        if (busy.compareAndSet(false, true))
        {
            if (System.currentTimeMillis() - lastTimeMillis > intervalMillis)
            {
                return true;
            }
            busy.set(false);
        }

        return false;
    }

    public void markRun()
    {
        // The time is set before busy is cleared, so the next tryAcquire sees it.
        lastTimeMillis = System.currentTimeMillis();
        busy.set(false);
    }

}
