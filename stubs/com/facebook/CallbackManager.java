// Stand-in for the Facebook Android SDK (not served by any registry here): routes activity results to callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The stand-in login reports straight to the registered callback, so no
                    // activity result belongs to Facebook.
                    return false;
                }
            };
        }
    }
}
