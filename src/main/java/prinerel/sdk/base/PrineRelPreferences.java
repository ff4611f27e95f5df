package prinerel.sdk.base;

import prinerel.sdk.model.PrineRelBannerResponse;
import prinerel.sdk.model.PrineRelBannerResponseItem;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The SDK's stored state: the counters waiting for upload, the country and the last zone
 * responses (the stored copies a zone request falls back to).
 */
public class PrineRelPreferences {

    public static final String REQUEST = "Request";
    public static final String FILLED = "Filled";
    public static final String IMPRESSION = "Impression";
    public static final String CLICK = "Click";

    private static final String AD_NETWORK_DATA = "AdNetworkData";
    private static final String COUNTRY = "Country";
    private static final String CACHE = "Cache*";

    private static PrineRelPreferences instance;
    private final SharedPreferences prefs;

    private PrineRelPreferences(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences("PrineRelPreferences", Context.MODE_PRIVATE);
    }

    public static synchronized PrineRelPreferences newInstance(Context ctx) {
        instance = new PrineRelPreferences(ctx);
        return instance;
    }

    public static PrineRelPreferences getInstance() {
        return instance;
    }

    /**
     * Counters by key: "zone*&lt;zone&gt;" for a zone, "placement*&lt;zone&gt;*&lt;placement&gt;*&lt;network&gt;"
     * for a placement; each value holds Impression, Click, Request and Filled counts.
     */
    public synchronized JSONObject getAdNetworkData() throws Exception {
        return new JSONObject(prefs.getString(AD_NETWORK_DATA, "{}"));
    }

    public synchronized void removeAdNetworkData() {
        prefs.edit().remove(AD_NETWORK_DATA).commit();
    }

    public void countZone(String zoneId, String counter) {
        count("zone*" + zoneId, counter);
    }

    public void countPlacement(PrineRelBannerResponseItem item, String counter) {
        count("placement*" + item.ZoneID + "*" + item.PlacementID + "*" + item.MedNetwork, counter);
    }

    private synchronized void count(String key, String counter) {
        try {
            JSONObject data = getAdNetworkData();
            JSONObject item = data.optJSONObject(key);
            if (item == null) {
                item = new JSONObject();
                data.put(key, item);
            }
            item.put(counter, item.optInt(counter) + 1);
            prefs.edit().putString(AD_NETWORK_DATA, data.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCountry() {
        return prefs.getString(COUNTRY, "");
    }

    public void setCountry(String country) {
        prefs.edit().putString(COUNTRY, country).commit();
    }

    /** Stores the zone response as text, under the zone id it names. */
    public void setCache(JSONObject zoneResponse) {
        JSONObject zone = zoneResponse.optJSONObject("Zone");
        if (zone != null && zone.has("Id"))
            prefs.edit().putString(CACHE + zone.optString("Id"), zoneResponse.toString()).commit();
    }

    /** A fresh response built from the stored copy, or null when there is none. */
    public PrineRelBannerResponse getCache(String zoneId) throws Exception {
        String text = prefs.getString(CACHE + zoneId, null);
        return text == null ? null : new PrineRelBannerResponse(new JSONObject(text));
    }

    public void removeCache(String zoneId) {
        prefs.edit().remove(CACHE + zoneId).commit();
    }
}
