package com.nornera.android.location.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.utility.RecoveringJobScheduler;

/**
 * Receives the SDK's alarms. An alarm whose action is a job tag ("Job" plus the id) starts that
 * job; any other alarm or event (the recovery alarm, boot) reschedules the overdue jobs.
 */
public class GeofencingReceiver extends BroadcastReceiver
{
    public static Intent createIntent(Context context)
    {
        return new Intent(context, GeofencingReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action != null && action.startsWith("Job"))
        {
            RecoveringJobScheduler.handleIntent(context, intent);
        }
        else
        {
            RecoveringJobScheduler.handleRescheduleIntent(context, intent);
        }
    }
}
