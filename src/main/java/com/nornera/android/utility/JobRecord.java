/*
 * Persists one scheduled job's settings and run state under jobTag(id), for example "Job7" for id
 * 7. The constructor assigns the id and immediately restores the other fields from storage. save,
 * restore and clear all use the same tag, so a record is found again only through its id. Fields
 * are mapped by their ConfigKey names. nextAlarm, numTries and status are protected so that
 * RecoveringJobScheduler, in the same package, can change them before saving. Equality and hashing
 * cover every field, run state included.
 */
package com.nornera.android.utility;

import android.content.Context;

public class JobRecord extends PersistedModel
{
    @ConfigModel.ConfigKey(name = "interval")
    private long interval;

    @ConfigModel.ConfigKey(name = "min_latency", primary = true)
    private long minLatency;

    @ConfigModel.ConfigKey(name = "max_delay")
    private long maxDelay;

    @ConfigModel.ConfigKey(name = "backoff")
    private int backoffPolicy;

    @ConfigModel.ConfigKey(name = "network")
    private int networkType;

    @ConfigModel.ConfigKey(name = "charging")
    private boolean charging;

    @ConfigModel.ConfigKey(name = "location")
    private boolean locationRequired;

    @ConfigModel.ConfigKey(name = "job_class", primary = true)
    private String jobClassName;

    @ConfigModel.ConfigKey(name = "desc")
    private String description;

    @ConfigModel.ConfigKey(name = "id", primary = true)
    private int id;

    /**
     * Expected next run time. RecoveringJobScheduler stores it through
     * IdGenerator.toCurrentTimeMillis and compares it with System.currentTimeMillis to find
     * overdue jobs.
     */
    @ConfigModel.ConfigKey(name = "next_alarm")
    protected long nextAlarm;

    @ConfigModel.ConfigKey(name = "num_tries")
    protected int numTries;

    /**
     * Run state: RecoveringJobScheduler treats 0 as pending, sets 1 while a job awaits its alarm
     * and 2 while it runs.
     */
    @ConfigModel.ConfigKey(name = "status")
    protected int status;

    public JobRecord(Context context, int jobId)
    {
        super(0);
        // id must be set before restore, because restore looks the record up under jobTag(id).
        id = jobId;
        restore(context);
    }

    @Override
    protected synchronized boolean save(Context context)
    {
        return super.save(context, jobTag(id));
    }

    @Override
    protected synchronized boolean restore(Context context)
    {
        return super.restore(context, jobTag(id));
    }

    @Override
    protected synchronized boolean clear(Context context)
    {
        return super.clear(context, jobTag(id));
    }

    public static String jobTag(int id)
    {
        return "Job" + id;
    }

    public static int idFromTag(String tag)
    {
        // Inverse of jobTag, so "Job7" becomes 7. Every "Job" substring is removed before parsing,
        // and any other non-numeric text left over makes parseInt throw NumberFormatException.
        return Integer.parseInt(tag.replace("Job", ""));
    }

    @Override
    public String getUniqueName()
    {
        return "Job";
    }

    @Override
    protected void onUpgrade(int currentVersion, String json)
    {
    }

    @Override
    protected void onDowngrade(int currentVersion, String json)
    {
    }

    public int getId()
    {
        return id;
    }

    public int getBackoffPolicy()
    {
        return backoffPolicy;
    }

    public long getInterval()
    {
        return interval;
    }

    public long getMaxDelay()
    {
        return maxDelay;
    }

    public long getMinLatency()
    {
        return minLatency;
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public boolean isCharging()
    {
        return charging;
    }

    public boolean isLocationRequired()
    {
        return locationRequired;
    }

    public Class<?> getJobClass()
    {
        // Stays null when Class.forName cannot find the stored name, so callers must cope with a
        // null class.
        Class<?> clazz = null;
        try
        {
            clazz = Class.forName(jobClassName);
        }
        catch (ClassNotFoundException e)
        {
        }
        return clazz;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isPeriodic()
    {
        // A positive interval marks a repeating job; zero or a negative value means the job runs
        // once.
        return interval > 0;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (this == o)
        {
            result = true;
        }
        else if (o == null || getClass() != o.getClass())
        {
            result = false;
        }
        else
        {
            JobRecord record = (JobRecord) o;

            // Primitive fields are compared first; the class name and description use null-safe
            // comparisons in which two nulls count as equal.
            if (id != record.id ||
                    backoffPolicy != record.backoffPolicy ||
                    interval != record.interval ||
                    maxDelay != record.maxDelay ||
                    minLatency != record.minLatency ||
                    networkType != record.networkType ||
                    charging != record.charging ||
                    locationRequired != record.locationRequired ||
                    nextAlarm != record.nextAlarm ||
                    numTries != record.numTries ||
                    status != record.status ||
                    (jobClassName != null ? !jobClassName.equals(record.jobClassName) : record.jobClassName != null))
            {
                result = false;
            }
            else
            {
                result = description != null ? description.equals(record.description) : record.description == null;
            }
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Uses the 31-multiplier pattern over the same fields that equals compares. Each long is
        // folded to an int by XORing its high and low halves, so an interval of 4294967297 (high
        // 1, low 1) contributes 0.
        int result = id;
        result = 31 * result + backoffPolicy;
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        result = 31 * result + (int) (maxDelay ^ (maxDelay >>> 32));
        result = 31 * result + (int) (minLatency ^ (minLatency >>> 32));
        result = 31 * result + networkType;
        result = 31 * result + (charging ? 1 : 0);
        result = 31 * result + (locationRequired ? 1 : 0);
        result = 31 * result + (jobClassName != null ? jobClassName.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (nextAlarm ^ (nextAlarm >>> 32));
        result = 31 * result + numTries;
        result = 31 * result + status;
        return result;
    }
}
