/*
 * An in-feed video ad that takes its creative from the first entry of the "videos" array in the ad
 * data. Preloading resolves that entry's "url" and hands it to preloadFileByUrl. When no URL can
 * be found, nothing is fetched and the listener is not called.
 */
package io.display.sdk.ads;

import android.util.SparseIntArray;

import io.display.sdk.Controller;
import io.display.sdk.DioSdkException;
import io.display.sdk.ads.supers.InfeedVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfeedVastVideo extends InfeedVideoAd{

	public InfeedVastVideo(String placementId, JSONObject data) {
        super(placementId, data);
        // Java runs field initializers right after super returns, so they are already set here.
        // firstVideo, progressCounts and progressRatios have no initializer and are filled only in
        // this constructor.
        loadFirstVideo();
        this.progressCounts = new SparseIntArray();
        this.progressRatios = new HashMap<Integer, Float>();
	}

    private void loadFirstVideo() {
        try {
            this.firstVideo = data.getJSONArray("videos").getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Boolean completed = false;
	private List<String>                 startUrls     = new ArrayList<String>();
	private HashMap<String, List<String>> trackingUrls  = new HashMap<String, List<String>>();
	private HashMap<Integer, List<String>> progressUrls = new HashMap<Integer, List<String>>();

    private int threshold = 40;

	/**
	 * The device's "inch" property picks the value: above 4 gives 25, otherwise 10. For example,
	 * 5.5 gives 25, and exactly 4.0 gives 10 because the test is strict.
	 */
	private int skipOffset = Double.valueOf(Controller.getInstance().deviceDescriptor.getProps().get("inch")) > 4 ? 25 : 10;

	private JSONObject firstVideo;

    private ArrayList<String> errorUrls = new ArrayList<String>();
    private SparseIntArray             progressCounts;
    private HashMap<Integer, Float>    progressRatios;

	@Override
	public void preload(final AdPreloadListener listener) throws DioSdkException {
        final String videoUrl = getVideoAdUrl();
        if(videoUrl != null) {
            preloadFileByUrl(videoUrl);
        }
           
	}

    /**
     * Returns null when "videos" is missing or empty, since getJSONArray and get(0) throw
     * JSONException in those cases; getVideoAdUrl passes that null on.
     */
    private JSONObject getFirstVideo() {
        JSONObject video = null;
        try {
            video = (JSONObject) data.getJSONArray("videos").get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return video;
    }

    public String getVideoAdUrl() {
        JSONObject video = getFirstVideo();
        String url = null;
        if(video != null) {
            try {
                url = video.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

}
