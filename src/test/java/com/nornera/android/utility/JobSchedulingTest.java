/*
 * Follows one persisted job through RecoveringJobScheduler on Robolectric's shadowed AlarmManager.
 * A saved JobRecord is listed in the scheduler's key set, and creating the scheduler arms an alarm
 * for it. Each alarm is fired by hand and the looper drained, which shows a retry with doubled
 * delay while no network is available. With a network the job runs under a repeating recovery
 * alarm, and a failed run removes the record, the key, the job's alarm and the recovery alarm.
 * UploadJob reports runs through static fields shared with the test.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulingTest
{
    /**
     * The job is named by its class in the record, so UploadJob reports through static fields
     * instead of an instance the test holds.
     */
    static int runs;
    static boolean succeeds;

    public static class UploadJob
    {
        /**
         * The return value drives what follows: true leaves the job running, false makes the
         * scheduler remove it, as the last part of the test shows.
         */
        static boolean onStartJob(JobRecord record)
        {
            runs++;
            return succeeds;
        }
    }

    private ShadowAlarmManager alarms;

    /**
     * Finds a scheduled alarm by the request code of its PendingIntent: 7 for the job and 1 for
     * the recovery alarm, or null when none is scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(int id)
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            if (shadowOf(alarm.operation).getRequestCode() == id)
            {
                return alarm;
            }
        }
        return null;
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception
    {
        // Sending the PendingIntent and then draining the looper lets the scheduler's handling
        // finish before the assertions run.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void persistedJobIsAlarmedRunByItsAlarmAndRetriedWithBackoff() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing both singletons makes the scheduler start fresh and read the job list this test
        // stores.
        ReflectionHelpers.setStaticField(RecoveringJobScheduler.class, "instance", null);
        ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A pending one-shot job that needs a network, with exponential backoff from 1 s.
        JobRecord job = new JobRecord(app, 7);
        job.parseFromJSON(new JSONObject().put("id", 7).put("min_latency", 1000).put("backoff", 1).put("network", 1)
                .put("job_class", UploadJob.class.getName()).put("desc", "upload"));
        // Saves the record under its own key, and the scheduler is then told about that key
        // through its key set.
        assertTrue(job.save(app));
        // Putting "Job7" in the scheduler's key set is what lets getInstance find and arm the
        // stored job.
        PreferencesManager.getInstance(app).getStore("com.nornera.android.location.core.scheduler.JobScheduler")
                .putStringSet("key_set", Collections.singleton("Job7")).commit();

        RecoveringJobScheduler.getInstance(app);
        // The first alarm is set at the minimum latency of 1000 ms after now, on the
        // elapsed-realtime clock with wakeup.
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm(7).triggerAtTime);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm(7).type);
        assertEquals(1, new JobRecord(app, 7).status);

        // Without a network the job cannot run: the retry waits twice as long.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fire(alarm(7));
        assertEquals(0, runs);
        // Worked number: the 1000 ms start delay doubled after one failed try gives 2000 ms, and
        // the stored try count becomes 2.
        assertEquals(SystemClock.elapsedRealtime() + 2000, alarm(7).triggerAtTime);
        assertEquals(2, new JobRecord(app, 7).numTries);

        // With one, the alarm runs the job, which is then running under the recovery alarm.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        succeeds = true;
        fire(alarm(7));
        assertEquals(1, runs);
        assertEquals(2, new JobRecord(app, 7).status);
        // Running the job arms the recovery alarm, id 1, repeating at recoveryDelayMillis.
        assertEquals(RecoveringJobScheduler.recoveryDelayMillis, alarm(1).interval);

        // A failed run removes the one-shot job: its record, its key, its alarm and the recovery alarm.
        succeeds = false;
        fire(alarm(7));
        assertEquals(2, runs);
        // The record's key is gone from the shared preferences file that PersistedModel uses.
        assertFalse(app.getSharedPreferences(PersistedModel.PREFERENCES_NAME, Context.MODE_PRIVATE).contains("Job7"));
        assertTrue(PreferencesManager.getInstance(app).getStore("com.nornera.android.location.core.scheduler.JobScheduler")
                .getStringSet("key_set", null).isEmpty());
        assertNull(alarm(7));
        // The recovery alarm is cancelled along with the job's own alarm.
        assertNull(alarm(1));
    }
}
