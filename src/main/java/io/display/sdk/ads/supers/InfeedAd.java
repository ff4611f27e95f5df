/*
 * Abstract Ad subtype whose constructor passes the ad spot id and JSON data straight to Ad.
 */
package io.display.sdk.ads.supers;

import io.display.sdk.ads.Ad;

import org.json.JSONObject;

public abstract class InfeedAd extends Ad {

	public InfeedAd(String adSpotId, JSONObject data) {
		super(adSpotId, data);
	}
	
}
