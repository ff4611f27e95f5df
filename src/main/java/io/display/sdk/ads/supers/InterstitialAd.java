/*
 * Abstract Ad subtype, a sibling of InfeedAd, that only passes its constructor arguments to Ad.
 */
package io.display.sdk.ads.supers;

import io.display.sdk.ads.Ad;

import org.json.JSONObject;

public abstract class InterstitialAd extends Ad {

	public InterstitialAd(String adSpotId, JSONObject data) {
		super(adSpotId, data);
	}
	
}
