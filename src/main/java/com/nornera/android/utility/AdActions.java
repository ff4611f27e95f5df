/*
 * Recognises MRAID ad action URLs by scheme and host, checks whether one can run, and runs it.
 * getActionType maps the host to an ActionType, and isSupported and perform both switch on that
 * type and read their parameters from the same URL's query. A URL should pass isSupported before
 * perform, which throws for any type it does not handle. Calendar events go through an insert
 * intent built from the query.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.nornera.android.ads.AdActivity;

/**
 * MRAID actions an ad URL may ask for, written as {@code mraid://<action>?<params>}:
 * {@code mraid://playVideo?uri=<video url>}, {@code mraid://storePicture?uri=<image url>} and
 * {@code mraid://createCalendarEvent?description=..&start=<ms>&end=<ms>}.
 */
public final class AdActions
{
    static final String SCHEME = "mraid";

    private AdActions()
    {
    }

    /**
     * UNDEFINED for any URL that is not an MRAID action URL.
     */
    public static ActionType getActionType(String url)
    {
        if (url == null)
        {
            return ActionType.UNDEFINED;
        }
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme()) || uri.getHost() == null)
        {
            return ActionType.UNDEFINED;
        }
        return ActionType.fromValue(uri.getHost());
    }

    /**
     * An action is supported when its parameters are there and the device can carry it out.
     */
    public static boolean isSupported(Context context, String url)
    {
        switch (getActionType(url))
        {
            case PLAY_VIDEO:
                return Preconditions.isValidUrl(Uri.parse(url).getQueryParameter("uri"));
            case STORE_PICTURE:
                return Preconditions.isWebUrl(Uri.parse(url).getQueryParameter("uri"))
                        && DeviceCapabilities.isStorePictureSupported(context);
            // Ignores the query; a missing start, end or description is just left off the intent.
            case CREATE_CALENDAR_EVENT:
                return DeviceCapabilities.isCalendarSupported(context);
            default:
                return false;
        }
    }

    public static void perform(Context context, String url)
    {
        Uri uri = Uri.parse(url);
        switch (getActionType(url))
        {
            case PLAY_VIDEO:
                context.startActivity(IntentFactory.createVideoIntent(context, uri.getQueryParameter("uri")));
                break;
            case STORE_PICTURE:
                AdActivity.startActivityToStorePicture(context, uri.getQueryParameter("uri"));
                break;
            case CREATE_CALENDAR_EVENT:
                context.startActivity(createCalendarIntent(context, uri));
                break;
            default:
                // Reached for UNDEFINED and any other unhandled type.
                throw new IllegalArgumentException("Not a supported ad action: " + url);
        }
    }

    private static Intent createCalendarIntent(Context context, Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT).setType(CalendarUtils.EVENT_TYPE);
        String description = uri.getQueryParameter("description");
        if (description != null)
        {
            intent.putExtra(CalendarContract.Events.TITLE, description);
        }
        putTime(intent, CalendarContract.EXTRA_EVENT_BEGIN_TIME, uri.getQueryParameter("start"));
        putTime(intent, CalendarContract.EXTRA_EVENT_END_TIME, uri.getQueryParameter("end"));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof android.app.Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void putTime(Intent intent, String key, String millis)
    {
        if (millis != null)
        {
            try
            {
                // start=5000 becomes a long extra of 5000; a non-numeric value is dropped and the
                // event opens without that time.
                intent.putExtra(key, Long.parseLong(millis));
            }
            catch (NumberFormatException e)
            {
                // left out
            }
        }
    }
}
