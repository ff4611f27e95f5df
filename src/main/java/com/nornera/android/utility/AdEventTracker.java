/*
 * Records per-ad analytics into a local store and starts their upload. One shared tracker, made by
 * getInstance, owns an AnalyticsDatabaseHelper. createAnalytics opens a record and returns its id.
 * The set* methods then add columns to that record, and the track* methods add named events to it.
 * Each write runs in a Runnable given to ThreadHelper.runInBackground, so store errors are logged
 * there and never reach the caller. initialize schedules an AnalyticsSender upload of what was
 * stored. Every createAnalytics, initialize, set* and track* call does nothing unless the
 * ANALYTICS module is enabled.
 */
package com.nornera.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.InLocoEnvironment;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.log.AnalyticsSender;
import com.nornera.android.core.log.ExceptionLogger;
import com.nornera.android.core.log.LogUtils;

/**
 * Also serves as an uncaught-exception handler that only logs, and it hands itself to the event
 * store it builds.
 */
public class AdEventTracker implements Thread.UncaughtExceptionHandler
{
    /**
     * The upload task last started by initialize, kept so that the next initialize call can cancel
     * it first.
     */
    private AsyncTask pendingTask;

    private Context appContext;
    private AnalyticsDatabaseHelper eventStore;

    private static AdEventTracker instance;
    private static final String TAG = LogUtils.createTag(AdEventTracker.class);

    /**
     * Lazily builds the single instance under the class lock. The context is used only on the
     * first call; later calls return the same tracker whatever context they pass.
     */
    public synchronized static AdEventTracker getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AdEventTracker(context);
        }
        return instance;
    }

    private AdEventTracker(Context context)
    {
        // The store gets the context exactly as passed in, while the tracker keeps only the
        // application context for its own later calls.
        this.eventStore = new AnalyticsDatabaseHelper(context, this);
        this.appContext = context.getApplicationContext();
    }

    /**
     * Cancels any earlier upload task, then starts a new one if analytics is enabled. When
     * analytics is disabled, the old task is still cancelled, no new one starts, and this method
     * never hands the callback to anyone.
     */
    public synchronized static void initialize(final Context context, final ResultCallback<Void> callback)
    {
        final AdEventTracker tracker = AdEventTracker.getInstance(context);

        if(tracker.pendingTask != null){
            tracker.pendingTask.cancel();
        }

        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            tracker.pendingTask = new AsyncTask()
            {
                @Override
                protected void run()
                {
                    // Checked again inside run because the module flag may have changed between
                    // scheduling and execution; if it is now off, the send is skipped.
                    if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
                    {
                        AnalyticsSender.send(tracker.appContext, tracker.eventStore, callback);
                    }
                }

                @Override
                protected void onError(Throwable throwable)
                {
                    ExceptionLogger.log(TAG, throwable, InLocoEnvironment.Modules.ANALYTICS);
                }
            };

            tracker.pendingTask.start(TAG);
        }
    }

    /**
     * Returns the new record id, or -1 when analytics is disabled or the store call throws.
     * Callers pass this id to every set* and track* method.
     */
    public synchronized long createAnalytics()
    {
        long analyticsId = -1;

        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            // Runs only when analytics is enabled, so a disabled module returns -1 without the
            // background-thread check.
            Preconditions.checkBackgroundThread(TAG);

            try
            {
                analyticsId = eventStore.createAnalytics(appContext);
            }
            catch (Throwable e)
            {
                ExceptionLogger.log(TAG, e, InLocoEnvironment.Modules.ANALYTICS);
            }
        }

        return analyticsId;
    }

    /**
     * Unlike setRequestAgent, this writes the value even when adType is null or empty.
     */
    public void setAdType(final long analyticsId, String adType)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            ContentValues values = new ContentValues();
            values.put("ad_type", adType);
            updateAnalytics(analyticsId, values);
        }
    }

    public void setRequestAgent(final long analyticsId, String requestAgent)
    {
        // A null or empty agent writes nothing, so an earlier stored value stays in place.
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled() && !Preconditions.isNullOrEmpty(requestAgent))
        {
            ContentValues values = new ContentValues();
            values.put("request_agent", requestAgent);
            updateAnalytics(analyticsId, values);
        }
    }

    /**
     * Writes nothing when there is no active network or it is neither connected nor connecting.
     * Any exception while reading the network state is logged, not thrown.
     */
    public void setConnectionInfo(final long analyticsId)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            try
            {
                NetworkInfo networkInfo = ConnectivityUtils.getActiveNetworkInfo(appContext);
                if(networkInfo != null && networkInfo.isConnectedOrConnecting())
                {
                    ContentValues values = new ContentValues();
                    // Stores the ConnectivityManager type constant as an int;
                    // mobile_connection_type is added only for TYPE_MOBILE. For example, a Wi-Fi
                    // network gets a connection_type row but no subtype column.
                    values.put("connection_type", networkInfo.getType());

                    if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        values.put("mobile_connection_type", networkInfo.getSubtype());
                    }

                    updateAnalytics(analyticsId, values);
                }
            }
            catch (Throwable e)
            {
                ExceptionLogger.log(TAG, e, InLocoEnvironment.Modules.ANALYTICS);
            }
        }
    }

    public void setCpId(final long analyticsId, String cpId)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            ContentValues values = new ContentValues();
            values.put("cp_id", cpId);
            updateAnalytics(analyticsId, values);
        }
    }

    public void setCrId(final long analyticsId, String crId)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            ContentValues values = new ContentValues();
            values.put("cr_id", crId);
            updateAnalytics(analyticsId, values);
        }
    }

    /**
     * Shared by all set* methods: merges the given columns into the record with this id,
     * asynchronously.
     */
    private void updateAnalytics(final long  analyticsId, final ContentValues values)
    {
        ThreadHelper.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    eventStore.saveAnalytics(analyticsId, values);
                }
                catch (Throwable e)
                {
                    ExceptionLogger.log(TAG, e, InLocoEnvironment.Modules.ANALYTICS);
                }
            }
        });
    }

    public void trackJsonDuration(final long analyticsId, final long duration)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            // The three duration trackers differ only in event name; each stores a single duration
            // column.
            insertEvent(analyticsId, "json", durationValues(duration));
        }
    }

    public void trackWebviewDuration(final long analyticsId, final long duration)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            insertEvent(analyticsId, "webview", durationValues(duration));
        }
    }

    public void trackBackToAppDuration(final long analyticsId, final long duration)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            insertEvent(analyticsId, "back_to_app", durationValues(duration));
        }
    }

    /**
     * Tracks an impression of the Ad
     */
    public void trackImpression(final long analyticsId)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            // trackImpression and trackImpressionDuration both write "impression" events. One
            // carries triggered=1 and the other a duration, so a reader tells them apart by which
            // column is present.
            insertEvent(analyticsId, "impression", triggeredValues(true));
        }
    }

    public void trackImpressionDuration(final long analyticsId, final long duration)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            insertEvent(analyticsId, "impression", durationValues(duration));
        }
    }

    /**
     * Tracks a click to the Ad
     */
    public void trackClick(final long analyticsId)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            insertEvent(analyticsId, "click", triggeredValues(true));
        }
    }

    /**
     * Tracks a click to the Ad, with its coordinates
     */
    public void trackClickCoordinates(final long analyticsId, PointF coordinates)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            // Same "click" event name as trackClick, but with x/y columns instead of triggered.
            // coordinates must be non-null, because coordinateValues reads its fields directly.
            insertEvent(analyticsId, "click", coordinateValues(coordinates));
        }
    }

    public void trackJsonError(final long analyticsId, final AdError adError, final Throwable cause, long duration)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            // Error and duration columns are merged into one ContentValues, so the JSON failure is
            // stored as a single row rather than two events.
            ContentValues values = errorValues(adError, cause);
            values.putAll(durationValues(duration));

            insertEvent(analyticsId, "json", values);
        }
    }

    public void trackJsonErrorMessage(final long analyticsId, final AdError adError, String message, long duration)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            ContentValues values = errorValues(adError, message);
            values.putAll(durationValues(duration));

            insertEvent(analyticsId, "json", values);
        }
    }

    /**
     * Builds its columns by hand instead of through errorValues. A null adError adds no ad_error
     * column, with no "Unhandled error" placeholder, and an empty but non-null message is still
     * stored.
     */
    public void trackWebviewError(final long analyticsId, final AdError adError, String message, long duration)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            ContentValues values = durationValues(duration);

            if(adError != null)
            {
                values.put("ad_error", adError.toString());
            }

            if(message != null)
            {
                values.put("error_message", message);
            }

            insertEvent(analyticsId, "webview", values);
        }
    }

    public void trackImpressionError(final long analyticsId, final Throwable cause)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            // Passing null for the AdError makes errorValues store "Unhandled error" as ad_error;
            // the throwable supplies only the message.
            insertEvent(analyticsId, "impression", errorValues(null, cause));
        }
    }

    public void trackClickError(final long analyticsId, final Throwable cause)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            insertEvent(analyticsId, "click", errorValues(null, cause));
        }
    }

    public void trackBackToAppError(final long analyticsId, final Throwable cause)
    {
        if(InLocoEnvironment.Modules.ANALYTICS.isEnabled())
        {
            insertEvent(analyticsId, "back_to_app", errorValues(null, cause));
        }
    }

    /**
     * Shared by all track* methods: adds an event with this name and these columns to the record,
     * asynchronously; store exceptions are logged inside the Runnable.
     */
    private void insertEvent(final long  analyticsId, final String name, final ContentValues values)
    {
        ThreadHelper.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    eventStore.saveEvent(analyticsId, name, values);
                }
                catch (Throwable e)
                {
                    ExceptionLogger.log(TAG, e, InLocoEnvironment.Modules.ANALYTICS);
                }
            }
        });
    }

    private static ContentValues durationValues(long duration)
    {
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        return values;
    }

    private static ContentValues coordinateValues(PointF coordinates)
    {
        ContentValues values = new ContentValues();
        values.put("x_click_coordinate", coordinates.x);
        values.put("y_click_coordinate", coordinates.y);
        return values;
    }

    /**
     * ad_error is always present. The AdError text is used, or "Unhandled error" when it is null.
     * error_message is added only when the message is non-empty. Example: (null, "") gives just
     * ad_error="Unhandled error".
     */
    private static ContentValues errorValues(AdError error, String message)
    {
        ContentValues values = new ContentValues();

        if(error != null)
        {
            values.put("ad_error", error.toString());
        }
        else
        {
            values.put("ad_error", "Unhandled error");
        }

        if(!Preconditions.isNullOrEmpty(message))
        {
            values.put("error_message", message);
        }

        return values;
    }

    private static ContentValues errorValues(AdError error, Throwable throwable)
    {
        // The throwable is turned into a message by NorneRaAPIException.getFormattedMessage; if
        // that yields null or empty, only ad_error is stored.
        return errorValues(error, NorneRaAPIException.getFormattedMessage(throwable));
    }

    private static ContentValues triggeredValues(boolean triggered)
    {
        ContentValues values = new ContentValues();
        // Stored as the integer 1 or 0 rather than a boolean.
        values.put("triggered", triggered ? 1 : 0);
        return values;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Exceptions from any thread using this handler are only logged under the ANALYTICS
        // module; nothing is rethrown.
        ExceptionLogger.log(TAG, ex, InLocoEnvironment.Modules.ANALYTICS);
    }

}
