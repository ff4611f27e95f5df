package com.nornera.android.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class CalendarUtils
{
    static final String EVENT_TYPE = "vnd.android.cursor.item/event";

    private CalendarUtils()
    {
    }

    /**
     * True when some app can insert a calendar event (the calendar intents need API 14).
     */
    public static boolean isCalendarAvailable(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT).setType(EVENT_TYPE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && IntentUtils.isIntentAvailable(context, intent);
    }
}
