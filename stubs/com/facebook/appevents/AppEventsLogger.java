// Stand-in for the Facebook Android SDK (not served by any registry here): app events. Events are
// kept in memory (and logged) instead of being sent to Facebook.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    /** Every event logged in this process, as "name {params}". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        record("fb_mobile_activate_app", new Bundle());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    private static void record(String eventName, Bundle parameters) {
        StringBuilder text = new StringBuilder(eventName).append(" {");
        for (String key : parameters.keySet()) {
            text.append(key).append('=').append(parameters.get(key)).append(';');
        }
        String event = text.append('}').toString();
        EVENTS.add(event);
        Log.i("AppEventsLogger", event);
    }
}
