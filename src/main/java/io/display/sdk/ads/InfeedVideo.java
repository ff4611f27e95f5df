/*
 * An in-feed video ad with a landing-card image. Preloading first starts the "landingCard" bitmap
 * load, then preloads the file named by the "video" field. The listener reports only the image's
 * outcome.
 */
package io.display.sdk.ads;

import android.util.Log;
import android.util.SparseIntArray;
import android.widget.RelativeLayout;

import io.display.sdk.Controller;
import io.display.sdk.DioSdkException;
import io.display.sdk.ads.supers.InfeedVideoAd;

import java.util.HashMap;

import org.json.JSONObject;

public class InfeedVideo extends InfeedVideoAd {


	public InfeedVideo(String placementId, JSONObject data) {
		super(placementId, data);
	}
	
	private RelativeLayout container = null;
	
	private int threshold = 40;
    /**
     * Computed per instance from the device's "inch" property: above 4 inches gives 25, otherwise
     * 10.
     */
    private int maxLength = Double.valueOf(Controller.getInstance().deviceDescriptor.getProps().get("inch")) > 4 ? 25 : 10;
	
	private SparseIntArray progressMap = new SparseIntArray();
	private HashMap<Integer, Float> volumes = new HashMap<Integer, Float>();
	
	@Override
	public void preload(final AdPreloadListener listener) throws DioSdkException{
		try {
            final String landingCard = data.getString("landingCard");
            this.loadBitmap("card", landingCard, new Ad.BitmapLoadListener() {
                @Override
                public void onSuccess() {
                    if(listener != null) listener.onLoaded();
                }

                @Override
                public void onError() {
                    Log.w("io.display.sdk.ads", "Failed to load interstitial creative");
                    Controller.getInstance().logError("could not retrieve ctv : " + landingCard);
                    if(listener != null) listener.onError();
                }
            });
            this.preloadFileByUrl(this.getVideoAdUrl());

		} catch (Exception e) {
			throw new DioSdkException("could not preload video ad, loading landing card");
		}
	}

    /**
     * optString yields an empty string rather than null when "video" is absent.
     */
    public String getVideoAdUrl() {
        return data.optString("video");
    }

}
