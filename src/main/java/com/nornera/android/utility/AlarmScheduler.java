/*
 * Schedules wake-up alarms on the elapsed-realtime clock. Each alarm broadcasts the intent from
 * GeofencingReceiver.createIntent and is keyed by an integer id. The static helpers all go through
 * a lazily created singleton whose constructor stores the given context in CoreSdk, and the
 * instance methods read the context back from CoreSdk rather than from their arguments. Each id
 * maps to one PendingIntent, with the id as request code and an action from getAlarmAction. So
 * scheduling, looking up and cancelling with the same id all reach the same alarm.
 */
package com.nornera.android.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nornera.android.core.CoreSdk;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.location.geofencing.GeofencingReceiver;

public class AlarmScheduler
    {
    private static AlarmScheduler instance;
    private static final String LOG_TAG = LogUtils.getTag(AlarmScheduler.class);
    
    /**
     * Only the first caller's context reaches CoreSdk through the constructor; later callers get
     * the existing instance, and the context they pass is not used.
     */
    public static synchronized AlarmScheduler getInstance(Context context) 
    {
        if (instance == null) 
        {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }
    
    protected AlarmScheduler(Context context) 
    {
        CoreSdk.setContext(context);
    }
    
    public static boolean scheduleAlarm(Context context, int alarmId, long alarmMillis, String description)
    {
        return getInstance(context).setOneShot(alarmId, alarmMillis, description);
    }
    
    public static boolean scheduleRepeatingAlarm(Context context, int alarmId, long alarmMillis, long intervalMillis, String description)
    {
        return getInstance(context).setRepeating(alarmId, alarmMillis, intervalMillis, description);
    }
    
    public static PendingIntent getAlarmIntent(Context context, int alarmId) 
    {
        return getInstance(context).getPendingIntent(alarmId);
    }
    
    public static void cancelAlarm(Context context, int alarmId, String description)
    {
        getInstance(context).cancel(alarmId, description);
    }
    /**
     * FLAG_UPDATE_CURRENT returns the existing PendingIntent for this id or creates one.
     * Scheduling again with the same id therefore replaces the earlier alarm in AlarmManager.
     */
    protected PendingIntent getPendingIntent(int alarmId) 
    {
        return buildPendingIntent(alarmId, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * The request code and the action together keep the PendingIntents of different ids apart.
     * With FLAG_NO_CREATE this returns null when none exists, which isAlarmScheduled relies on.
     */
    protected PendingIntent buildPendingIntent(int alarmId, int pendingIntentFlag) 
    {
        Intent intent = GeofencingReceiver.createIntent(CoreSdk.getContext());
        
        intent.setAction(getAlarmAction(alarmId));
        
        return PendingIntent.getBroadcast(CoreSdk.getContext(), alarmId, intent, pendingIntentFlag);
    }
    
    /**
     * Id 1 gets its own action; every other id gets its job tag, which RecoveringJobScheduler
     * looks up.
     */
    private String getAlarmAction(int alarmId) 
    {
        String action;
        switch (alarmId)
        {
            // Id 1 is the job scheduler's recovery alarm
            case 1:
                action = "com.nornera.android.O4B3O4NJHA6745W3VSFO";
                break;
            default:
                action = JobRecord.jobTag(alarmId);
                break;
        }
        return action;
    }
    
    protected boolean setRepeating(int alarmId, long alarmMillis, long intervalMillis, String description)
    {
        boolean result = false;
        // alarmMillis is a delay from now, not an absolute time: a delay of 5000 with
        // elapsedRealtime at 100000 gives a trigger at 105000.
        long triggerMillis = alarmMillis + SystemClock.elapsedRealtime();
        // A negative delay puts the trigger in the past, so instead of arming an alarm the method
        // cancels any alarm with this id and returns false.
        if (triggerMillis >= SystemClock.elapsedRealtime())
        {
            AlarmManager manager = (AlarmManager) CoreSdk.getContext().getSystemService(Context.ALARM_SERVICE);
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerMillis, intervalMillis, getPendingIntent(alarmId));
            result = true;
        }
        else 
        {
            cancel(alarmId, description);
        }
        return result;
    }
    
    /**
     * One-shot counterpart of setRepeating, with the same delay rule and the same cancel on a
     * negative delay.
     */
    protected boolean setOneShot(int alarmId, long alarmMillis, String description)
    {
        boolean result = false;
        long triggerMillis = alarmMillis + SystemClock.elapsedRealtime();
        if (triggerMillis >= SystemClock.elapsedRealtime())
        {
            AlarmManager manager = (AlarmManager) CoreSdk.getContext().getSystemService(Context.ALARM_SERVICE);
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerMillis, getPendingIntent(alarmId));
            result  = true;
        }
        else 
        {
            cancel(alarmId, description);
        }
        return result;
    }
    
    /**
     * Does nothing when no PendingIntent exists for the id. Otherwise it removes the alarm from
     * AlarmManager, then cancels the PendingIntent itself, so a later isAlarmScheduled check
     * returns false.
     */
    protected void cancel(int alarmId, String description) 
    {
        if (isAlarmScheduled(alarmId))
        {
            PendingIntent pendingIntent = getAlarmIntent(CoreSdk.getContext(), alarmId);
            AlarmManager alarmManager = (AlarmManager) CoreSdk.getContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
    protected boolean isAlarmScheduled(int alarmId) 
    {
        return buildPendingIntent(alarmId, PendingIntent.FLAG_NO_CREATE) != null;
    }
}
