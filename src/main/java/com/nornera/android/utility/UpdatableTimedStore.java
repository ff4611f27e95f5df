/*
 * Base for a persisted model that refreshes itself after a set time. It stores its last update
 * time and its freshness span as config keys; needsUpdate compares them with the clock, and clear
 * resets the timestamp so the model reads as stale again.
 */
package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.core.log.LogUtils;

import java.util.concurrent.TimeUnit;

public abstract class UpdatableTimedStore extends PersistedModel
{

    public static final String TAG = LogUtils.getTag(UpdatableTimedStore.class);

    public static final long DEFAULT_SELF_UPDATE_TIME = TimeUnit.DAYS.toMillis(1);

    @ConfigModel.ConfigKey(key = "last_updating_timestamp")
    public long lastUpdatingTimestamp;

    @ConfigModel.ConfigKey(key = "self_update_time")
    public long selfUpdateTime = DEFAULT_SELF_UPDATE_TIME;

    public UpdatableTimedStore(Context context, int version)
    {
        super(version, true);

        // scheduleUpdate runs from this constructor before restore and before any subclass field
        // initializers, so it sees those fields at their default values.
        scheduleUpdate();
        restore(context);
    }

    abstract public void scheduleUpdate();

    public boolean needsUpdate()
    {
        // With the default one-day span and a timestamp of 0, any current clock time counts as
        // stale.
        return System.currentTimeMillis() > this.lastUpdatingTimestamp + selfUpdateTime;
    }

    @Override
    public boolean clear(Context context)
    {
        boolean cleared = super.clear(context);
        if (cleared)
        {
            lastUpdatingTimestamp = 0;
            scheduleUpdate();
        }
        return cleared;
    }
}
