/*
 * Runs persisted jobs when their alarms fire and keeps them going through retries. Job tags are
 * kept in a preferences store, and the constructor rebuilds a JobRecord for each tag and at once
 * retries pending or overdue jobs. When an alarm's action matches a job tag, onIntent checks the
 * job's conditions. If they hold, it arms a repeating recovery alarm and calls the job class's
 * static onStartJob by reflection: true marks the job running, false hands it to recoverJob. If
 * the conditions fail, the job gets a backoff retry or is removed.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nornera.android.core.log.LogUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class RecoveringJobScheduler
{
    private static RecoveringJobScheduler instance;

    private static final String LOG_TAG = LogUtils.getTag(RecoveringJobScheduler.class);
    /**
     * Serves as both the first delay and the repeat interval of the recovery alarm: 10 minutes, or
     * 600000 ms.
     */
    protected static final long recoveryDelayMillis = TimeUnit.MINUTES.toMillis(10L);

    private JobConditionChecker conditionChecker;
    private Context context;
    /**
     * Keyed by job tag. Being a ConcurrentHashMap, it lets the loops over keySet remove entries
     * through retryOrRemove without a ConcurrentModificationException.
     */
    private Map<String, JobRecord> jobs;

    protected RecoveringJobScheduler(Context context)
    {
        // The context must be set before restoreJobs builds records from it. restoreJobs also
        // creates the map that rescheduleExpiredJobs then walks.
        this.context = context.getApplicationContext();
        this.conditionChecker = new JobConditionChecker();
        restoreJobs(loadJobKeys());
        rescheduleExpiredJobs();
    }

    public static synchronized RecoveringJobScheduler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RecoveringJobScheduler(context);
        }
        return instance;
    }

    public static void handleIntent(Context context, Intent intent)
    {
        getInstance(context).onIntent(intent);
    }

    protected void onIntent(Intent intent)
    {
        if (intent != null)
        {
            // The action is the job tag; an action that names no stored job is ignored.
            final String tag = intent.getAction();
            if (jobs.containsKey(tag))
            {
                JobRecord record = jobs.get(tag);
                if (record != null)
                {
                    if (conditionChecker.canRun(context, record))
                    {
                        // Armed before the job is started. recoverJob cancels it again once no job
                        // has status 2.
                        scheduleRecoveryAlarm();
                        if (invokeOnStartJob(record.getJobClass(), record))
                        {
                            if (record.isPeriodic())
                            {
                                // A periodic job's next expected run is one interval from now,
                                // converted so it can be compared with System.currentTimeMillis in
                                // rescheduleExpiredJobs.
                                record.nextAlarm = IdGenerator.toCurrentTimeMillis(SystemClock.elapsedRealtime() + record.getInterval());
                            }
                            // 2: running
                            setJobStatus(record, 2);
                        }
                        else
                        {
                            recoverJob(record.getId());
                        }
                    }
                    else
                    {
                        retryOrRemove(record);
                    }
                }
            }
        }
    }

    private void recoverJob(int jobId)
    {
        String tag = JobRecord.jobTag(jobId);
        if (jobs.containsKey(tag))
        {
            JobRecord record = jobs.get(tag);
            if (record != null)
            {
                if (record.isPeriodic())
                {
                    // A periodic job goes back to awaiting with its retry count reset; a one-shot
                    // job is finished and removed together with its alarm and stored data.
                    record.numTries = 0;
                    // 1: awaiting
                    setJobStatus(record, 1);
                }
                else
                {
                    removeJob(record.getId());
                }
            }
        }

        if (hasRunningJob())
        {
            scheduleRecoveryAlarm();
        }
        else
        {
            cancelRecoveryAlarm();
        }
    }

    private void removeJob(int jobId)
    {
        String tag = JobRecord.jobTag(jobId);
        if (jobs.containsKey(tag))
        {
            JobRecord record = jobs.get(tag);
            if (record != null)
            {
                // The alarm and the stored record are cleared first; then the tag leaves the map
                // and the updated key set is saved, so the stored set no longer names this job.
                AlarmScheduler.cancelAlarm(context, jobId, record.getDescription());
                record.clear(context);
                jobs.remove(tag);
                saveJobKeys();
            }
        }
    }

    public static void handleRescheduleIntent(Context context, Intent intent)
    {
        getInstance(context).onReschedule(intent);
    }

    protected void onReschedule(Intent intent)
    {
        rescheduleExpiredJobs();
    }

    private void scheduleRecoveryAlarm()
    {
        AlarmScheduler.scheduleRepeatingAlarm(context, 1, recoveryDelayMillis, recoveryDelayMillis, "Recovery Alarm");
    }

    private void cancelRecoveryAlarm()
    {
        AlarmScheduler.cancelAlarm(context, 1, "Recovery Alarm");
    }

    private boolean invokeOnStartJob(Class<?> jobClass, JobRecord record)
    {
        boolean result = false;
        try
        {
            Method startMethod = jobClass.getDeclaredMethod("onStartJob", JobRecord.class);
            startMethod.setAccessible(true);
            // Invoked with a null receiver, so onStartJob must be static and return boolean. Any
            // failure, such as a null class from getJobClass, a missing method or an exception
            // from the job, yields false.
            result = (boolean) startMethod.invoke(null, record);
        }
        catch (Throwable t)
        {
        }

        return result;
    }

    private void setJobStatus(JobRecord record, int status)
    {
        record.status = status;
        record.save(context);
    }

    private void retryOrRemove(JobRecord record)
    {
        // Remove the job if a retry could not be scheduled
        if (!scheduleRetry(record))
        {
            removeJob(record.getId());
        }
    }

    protected boolean scheduleRetry(JobRecord record)
    {
        boolean scheduleStatus = false;

        // The count rises before the delay is computed, so the first retry uses numTries 1. The
        // new count is saved only if the alarm is scheduled.
        record.numTries += 1;

        long delay;
        // Backoff policy 0 is linear, anything else is exponential
        if (record.getBackoffPolicy() == 0)
        {
            delay = linearBackoff(record);
        }
        else
        {
            delay = exponentialBackoff(record);
        }

        // With minLatency 30000, tries 1, 2 and 3 give linear delays of 30000, 60000 and 90000 and
        // exponential delays of 30000, 60000 and 120000. A maxDelay of 100000 cuts the last to
        // 100000, while a maxDelay of 0 means no cap.
        if (record.getMaxDelay() > 0 && delay > record.getMaxDelay())
        {
            delay = record.getMaxDelay();
        }

        // Now do retry if possible
        scheduleStatus = scheduleJobAlarm(record, delay);
        if (scheduleStatus)
        {
            // Save when the job is expected to run again
            record.nextAlarm = IdGenerator.toCurrentTimeMillis(delay + SystemClock.elapsedRealtime());
            setJobStatus(record, 1);
        }

        return scheduleStatus;
    }

    private boolean scheduleJobAlarm(JobRecord record, long delay)
    {
        // The job id doubles as the alarm id, so the alarm's action is the job tag that onIntent
        // looks up. A periodic job first fires after the backoff delay and then repeats at its own
        // interval.
        return record.isPeriodic() ?
                AlarmScheduler.scheduleRepeatingAlarm(context, record.getId(), delay, record.getInterval(), record.getDescription()) :
                AlarmScheduler.scheduleAlarm(context, record.getId(), delay, record.getDescription());
    }

    private long exponentialBackoff(JobRecord record)
    {
        long delay = 0;
        if (record.numTries >= 1)
        {
            delay = (long) (record.getMinLatency() * Math.pow(2, record.numTries - 1));
        }
        return delay;
    }

    private long linearBackoff(JobRecord record)
    {
        long delay = 0;
        if (record.numTries >= 1)
        {
            delay = record.getMinLatency() * record.numTries;
        }
        return delay;
    }

    private static PreferencesManager.PreferenceStore getJobPreferences(Context context)
    {
        return PreferencesManager.getInstance(context).getStore("com.nornera.android.location.core.scheduler.JobScheduler");
    }

    private void saveJobKeys()
    {
        getJobPreferences(context)
                .putStringSet("key_set", jobs.keySet())
                .apply();
    }

    private Set<String> loadJobKeys()
    {
        return getJobPreferences(context)
                .getStringSet("key_set", new HashSet<String>());
    }

    private void restoreJobs(Set<String> keys)
    {
        jobs = new ConcurrentHashMap<>();
        for (String key : keys)
        {
            JobRecord job = new JobRecord(context, JobRecord.idFromTag(key));
            jobs.put(key, job);
        }
    }

    private void rescheduleExpiredJobs()
    {
        for (String jobTag : jobs.keySet())
        {
            final JobRecord job = jobs.get(jobTag);
            if (job != null)
            {
                // Retry pending jobs (status 0) and jobs whose alarm time has already passed
                if (job.status == 0)
                {
                    retryOrRemove(job);
                }
                else if (job.nextAlarm < System.currentTimeMillis())
                {
                    retryOrRemove(job);
                }
            }
        }
    }

    private boolean hasRunningJob()
    {
        for (String jobTag : jobs.keySet())
        {
            JobRecord job = jobs.get(jobTag);
            if (job != null && job.status == 2)
            {
                return true;
            }
        }

        return false;
    }
}
