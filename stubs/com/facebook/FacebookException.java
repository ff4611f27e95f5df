// Stand-in for the Facebook Android SDK (not served by any registry here): SDK error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
