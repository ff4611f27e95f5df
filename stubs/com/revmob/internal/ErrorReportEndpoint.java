// Stand-in for the RevMob ad service's error report endpoint: logs each JSON report it receives and keeps it
// in memory instead of posting it to the RevMob servers.
package com.revmob.internal;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ErrorReportEndpoint {

    private static final List<JSONObject> RECEIVED = new ArrayList<>();

    private ErrorReportEndpoint() {
    }

    static synchronized void send(JSONObject report) {
        Log.i("RevMob", "error report: " + report);
        RECEIVED.add(report);
    }

    public static synchronized List<JSONObject> received() {
        return new ArrayList<>(RECEIVED);
    }
}
