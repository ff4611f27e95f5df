/*
 * An in-feed banner ad whose creative is a single image. Preloading reads the image URL from the
 * "ctv" field of the ad data and fetches it through loadBitmap. Success fires the "onAdReady"
 * placement action before notifying the caller. Failure logs the URL before reporting an error.
 */
package io.display.sdk.ads;

import android.util.Log;

import io.display.sdk.Controller;
import io.display.sdk.DioSdkException;
import io.display.sdk.ads.supers.InfeedAd;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class InfeedBanner extends InfeedAd{

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    public InfeedBanner(String placementId, JSONObject data) {
        super(placementId, data);
    }

    @Override
    public String getActivityType() {
        return "translucent";
    }

    /**
     * The listener may be null, and both callbacks check it. Bad data surfaces in two ways: a
     * missing "ctv" key throws DioSdkException at once, while a failed download is reported only
     * through the listener.
     */
    @Override
    public void preload(final AdPreloadListener listener) throws DioSdkException {
        try {
            Log.d("io.dsplay.sdk", "preloading infeed creative");

           final String ctv = this.data.getString("ctv");
           loadBitmap("ctv", ctv, new BitmapLoadListener() {
               @Override
               public void onSuccess() {
                   Controller.getInstance().triggerPlacementAction("onAdReady", "");
                   Log.d("io.dsplay.sdk","Successfully loaded infeed creative");
                   if (listener != null) listener.onLoaded();
               }

               @Override
               public void onError() {
                   Log.w("io.dsplay.sdk", "Failed to load infeed creative");
                   Controller.getInstance().logError("could not retrieve ctv : " + ctv);
                   if (listener != null) listener.onError();
               }
           });

        } catch (JSONException e) {
            Log.e("io.dsplay.sdk", "Error");
            Controller.getInstance().logError("bad json infeed ad data: " + data.toString());
            throw new DioSdkException("melformatted");
        }
    }
}
