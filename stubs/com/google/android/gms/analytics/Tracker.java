// Stand-in for Google Analytics v4 (play-services-analytics, not served here): a tracker. Hits are
// kept in memory (and logged) instead of being sent to Google.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Every hit sent by any tracker in this process, with the screen name set at that time. */
    public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final int configResId;
    private String screenName;
    private boolean advertisingIdCollection;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) hit.put("&cd", screenName);
        hit.put("&aip", advertisingIdCollection ? "0" : "1");
        hit.put("&tid", String.valueOf(configResId));
        HITS.add(hit);
        Log.i("GoogleAnalytics", hit.toString());
    }
}
