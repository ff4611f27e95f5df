/*
 * Holds app settings read from one config JSON object into final fields, so they cannot change
 * after construction.
 */
package app.model.data;

import org.json.JSONObject;

public final class ConfigItem {
    public final String imageDomain;
    public final String versionControl;
    public final String updateUrl;
    public final String registerMessage;
    public final int pageItemSize;
    public final int interstitialInterval;
    public final int homeInterstitialInterval;
    public final int turkishTimeZone;

    /**
     * The first five keys are required, and a missing one throws. The last three fall back to
     * defaults: a missing intersitialInterval gives 1800, homeIntersitialInterval gives 21600 and
     * turkishTimeZone gives 3.
     */
    public ConfigItem(JSONObject jsonObject) throws Exception {
        imageDomain = jsonObject.getString("imageDomain");
        versionControl = jsonObject.getString("versionControl");
        updateUrl = jsonObject.getString("updateUrl");
        registerMessage = jsonObject.getString("registerMessage");
        pageItemSize = jsonObject.getInt("pageItemSize");
        interstitialInterval = jsonObject.optInt("intersitialInterval", 30 * 60);
        homeInterstitialInterval = jsonObject.optInt("homeIntersitialInterval", 6 * 60 * 60);
        turkishTimeZone = jsonObject.optInt("turkishTimeZone", 3);
    }
}
