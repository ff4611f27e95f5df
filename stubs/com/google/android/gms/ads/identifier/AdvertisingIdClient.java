// Stand-in for Google Play services (not served by any registry here): the advertising id of
// play-services-ads-identifier. The id is made once and kept in this stand-in's preferences; the
// user has limited ad tracking when the setting "google.adtracking.limited" is true. As in Play
// services, it refuses the main thread and fails when Play services are missing.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new IOException("Google Play services are missing");
        }
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.adid", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = preferences.getString("adid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("adid", id).commit();
            }
            return new Info(id, Boolean.getBoolean("google.adtracking.limited"));
        }
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
