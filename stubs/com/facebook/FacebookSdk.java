// Stand-in for the Facebook Android SDK (not served by any registry here): SDK initialisation.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * Base URL of the Graph API. The real host is used; on this machine it reaches the Graph
     * stand-in through the hosts-file and trust-store settings.
     */
    static String graphUrl() {
        return System.getProperty("facebook.graph.url", "https://graph.facebook.com/");
    }
}
