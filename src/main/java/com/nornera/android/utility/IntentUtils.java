package com.nornera.android.utility;

import android.content.Context;
import android.content.Intent;

public final class IntentUtils
{
    private IntentUtils()
    {
    }

    /**
     * True when some activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent)
    {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
