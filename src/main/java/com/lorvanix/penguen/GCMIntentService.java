/*
 * Handles messages delivered by Google Cloud Messaging on the IntentService worker thread.
 * Send-error and deleted-message events are only logged. Ordinary messages become a system
 * notification whose title, body and id come from the intent extras, and tapping it opens
 * Launcher. Any other message type, or an intent with no extras, posts nothing. Every path ends by
 * releasing the wake lock held for the intent through GCMBroadcastReceiver, so that call must stay
 * the last step.
 */
package com.lorvanix.penguen;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import app.Launcher;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Random;

public class GCMIntentService extends IntentService {

    private NotificationManager mNotificationManager;

    private String TAG = "GCMIntentService";

    /**
     * The string passed to super names the worker thread that IntentService uses to run
     * onHandleIntent.
     */
    public GCMIntentService() {
        super("GcmIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) {
            /*
             * Filter messages based on message type; any other message types
             * are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(TAG, "Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.

                Bundle data = intent.getExtras();
                String message;
                // Without a body key the text is empty; without a title key the title falls back
                // to Penguen.
                if(data.containsKey("gcm.notification.body"))
                      message = data.getString("gcm.notification.body");
                else message = "";
                
                String title;
                if(data.containsKey("gcm.notification.title"))
                     title = data.getString("gcm.notification.title");
                else title = "Penguen";
                
                mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder;


                // The notification id comes from the numeric "id" extra. For example, "42" gives
                // 42. No key, or "0", picks a random id below 1000000. A non-numeric value such as
                // "abc" throws, and the catch leaves the id at 0.
                int notifyId = 0;
                try {
                    if (data.containsKey("id")) {
                        notifyId = Integer.parseInt(data.getString("id"));
                    }

                    if(notifyId == 0) {
                        Random r = new Random();
                        notifyId = r.nextInt(1000000);
                    }

                } catch (Exception e){
                    notifyId = 0;
                }

                Intent launcherIntent = new Intent(getApplicationContext(), Launcher.class);
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The id doubles as the request code, and FLAG_CANCEL_CURRENT replaces any earlier
                // pending intent with the same code. A message that reuses an id therefore
                // replaces both that notification and its tap action.
                PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), notifyId, launcherIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_stat_appicon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setColor(getResources().getColor(R.color.black));
                
                mBuilder.setContentIntent(contentIntent);
                mNotificationManager.notify(notifyId, mBuilder.build());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver, whatever the intent held.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
