/*
 * An in-feed HTML ad holding markup, an impression URL and a JavaScript flag taken from the ad
 * data; preload fetches nothing and only logs.
 */
package io.display.sdk.ads;

import android.util.Log;

import io.display.sdk.DioSdkException;
import io.display.sdk.ads.supers.InfeedAd;

import org.json.JSONException;
import org.json.JSONObject;

public class InfeedHtml extends InfeedAd{
	private String markup;
	private boolean jsEnabled;
	private String impressionUrl;

    InfeedHtml(String placementId, JSONObject data) {
        super(placementId, data);
        this.data = data;
        // Keys are read in order, and the first missing one stops the rest. Without "markup", the
        // other fields keep their defaults.
        try {
            this.markup = data.getString("markup");
            this.impressionUrl = data.getString("imp");
            this.jsEnabled = data.getBoolean("jsEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preload(AdPreloadListener listener) throws DioSdkException {
        Log.d("io.display.sdk.ads", "preloading infeed creative");
    }
}
