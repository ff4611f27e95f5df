/*
 * Abstract InfeedAd subtype that adds nothing; its constructor passes both arguments upward.
 */
package io.display.sdk.ads.supers;

import org.json.JSONObject;

public abstract class InfeedVideoAd extends InfeedAd {

	public InfeedVideoAd(String adSpotId, JSONObject data) {
		super(adSpotId, data);
	}
	
}
