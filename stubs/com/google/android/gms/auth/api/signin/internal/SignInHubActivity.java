// Stand-in for Google Play services (not served by any registry here): the Google sign-in screen.
// It signs in the account set up for this machine by the settings "google.account.id",
// "google.account.name", "google.account.email" and optional "google.account.photo", and returns
// it with an id token for the requested server client id; with no account set up it is cancelled.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_PHOTO = "photo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = System.getProperty("google.account.id", "");
        if (id.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_ID, id);
            data.putExtra(EXTRA_NAME, System.getProperty("google.account.name"));
            if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
                data.putExtra(EXTRA_EMAIL, System.getProperty("google.account.email"));
            }
            data.putExtra(EXTRA_PHOTO, System.getProperty("google.account.photo"));
            String audience = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
            if (audience != null) {
                String claims = "{\"sub\":\"" + id + "\",\"aud\":\"" + audience + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}";
                data.putExtra(EXTRA_ID_TOKEN, Base64.encodeToString(claims.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
