package com.nornera.android.utility;

import android.content.Context;
import android.os.SystemClock;

/**
 * AdViewTracker is responsible for keeping a count of the time an advertisement
 * is shown. The advertisement events are registered when 'start' is called.
 * <p>
 * Has methods for starting, pausing and resuming said time elapsed: 'start','pause' and 'resume'.
 */
public class AdViewTracker
{
    private Advertisement ad;
}
