// Stand-in for the Facebook Android SDK (not served by any registry here): the cached user profile.
package com.facebook;

public final class Profile {
    private Profile() {
    }

    /**
     * The real SDK refreshes its cached profile in the background; nothing here reads that cache,
     * so the stand-in has nothing to refresh.
     */
    public static void fetchProfileForCurrentAccessToken() {
    }
}
