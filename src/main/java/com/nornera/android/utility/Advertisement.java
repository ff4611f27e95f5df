/*
 * Base for ads parsed from a server JSON object and written back to JSON under the same short
 * keys. Subclasses call the protected constructor, which sets the type and then calls the
 * overridable parseFromJSON, so subclass parsing runs during construction. parseFromJSON assigns
 * only the keys present, and parseToJSON writes only fields that are set. loadTime and viewTime
 * are never written to JSON, but equals and hashCode include them.
 */
package com.nornera.android.utility;

import android.util.Log;

import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.InvalidMappingException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Advertisement implements JsonMappable, Serializable
{
    private AdType type;

    private String adId;
    private String creativeId;

    /**
     * Maps from a key to a click URL, filled from the "curls" object; null when the JSON had none.
     */
    private HashMap<String, String> clickUrls;
    private HashMap<String, String> downloadUrls;
    private String viewUrl;
    private Set<String> viewUrls;
    private String clickCompleteUrl;
    private String beaconUrl;
    /**
     * Zero means no expiration: parseToJSON leaves out "exp" when it is 0.
     */
    private long expiration;

    private long loadTime;
    private long viewTime;

    public Advertisement()
    {
    }

    /**
     * type is set first so that it is kept unless the JSON itself carries a "type" key.
     */
    protected Advertisement(JSONObject json, AdType type) throws InvalidMappingException
    {
        this.type = type;
        parseFromJSON(json);
    }

    /**
     * Missing keys leave fields as they were. A wrong value type throws JSONException, which is
     * rethrown as InvalidMappingException and stops parsing at that key.
     */
    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            if(json.has("id"))
            {
                adId = json.getString("id");
            }

            if(json.has("cr_id"))
            {
                creativeId = json.getString("cr_id");
            }

            if(json.has("type"))
            {
                type = AdType.fromJSON(json);
            }

            if(json.has("curls"))
            {
                clickUrls = JsonParser.toMap(json.getJSONObject("curls"));
            }

            if(json.has("dlurls"))
            {
                downloadUrls = JsonParser.toMap(json.getJSONObject("dlurls"));
            }

            if(json.has("viurl"))
            {
                viewUrl = json.getString("viurl");
            }

            if(json.has("viurls"))
            {
                // A HashSet, so duplicate view URLs collapse into one and the original array order
                // is lost.
                viewUrls = new HashSet<String>();
                JSONArray urls = json.getJSONArray("viurls");

                for (int i = 0; i < urls.length(); i++)
                {
                    viewUrls.add(urls.getString(i));
                }
            }

            if(json.has("ccurl"))
            {
                clickCompleteUrl = json.getString("ccurl");
            }

            if(json.has("baurl"))
            {
                beaconUrl = json.getString("baurl");
            }

            if(json.has("exp"))
            {
                expiration = json.getLong("exp");
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Invalid JSONMapping for Advertisement", e);
        }
    }

    /**
     * Never throws. The inner catch drops JSONException silently, and the outer catch logs
     * InvalidMappingException from the calls inside. Either way, puts already made stay in the
     * returned object, so a failure yields partial JSON.
     */
    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = new JSONObject();

        try
        {
            try
            {
                if (adId != null)
                {
                    json.put("id", adId);
                }

                if (creativeId != null)
                {
                    json.put("cr_id", creativeId);
                }

                if (type != null)
                {
                    type.parseToJSON(json);
                }

                if(clickUrls != null)
                {
                    json.put("curls", JsonParser.toJson(clickUrls));
                }

                if(downloadUrls != null)
                {
                    json.put("dlurls", JsonParser.toJson(downloadUrls));
                }

                if (viewUrl != null)
                {
                    json.put("viurl", viewUrl);
                }

                // An empty set is left out, so it parses back as null rather than an empty set.
                if(viewUrls != null && !viewUrls.isEmpty())
                {
                    JSONArray viewUrlArray = new JSONArray();

                    for(String viewUrl : viewUrls)
                    {
                        viewUrlArray.put(viewUrl);
                    }

                    json.put("viurls", viewUrlArray);
                }

                if (clickCompleteUrl != null)
                {
                    json.put("ccurl", clickCompleteUrl);
                }

                if (beaconUrl != null)
                {
                    json.put("baurl", beaconUrl);
                }

                if (expiration != 0)
                {
                    json.put("exp", expiration);
                }
            }
            catch (JSONException e)
            {
                // ignored
            }
        }
        catch (InvalidMappingException e)
        {
            // Just log that serialization failed...
            Log.w("Advertisement", "Advertisement JSONMapping has failed", e);
        }

        return json;
    }

    public AdType getType(){
        return this.type;
    }


    public String getBeaconUrl(){
        return beaconUrl;
    }

    public String getClickCompleteUrl(){
        return clickCompleteUrl;
    }

    public String getViewUrl(){
        return viewUrl;
    }

    public Set<String> getViewUrls()
    {
        return viewUrls;
    }

    public String getAdId()
    {
        return adId;
    }

    public String getCreativeId()
    {
        return creativeId;
    }

    /**
     * Returns null both when there are no click URLs and when the key is absent.
     */
    public String getClickUrl(String key){
        return lookup(clickUrls, key);
    }

    public String getFirstClickKey()
    {
        return firstKey(clickUrls);
    }

    public String getFirstClickUrl()
    {
        return firstValue(clickUrls);
    }

    public String getDownloadUrl(String key)
    {
        return lookup(downloadUrls, key);
    }

    public String getFirstDownloadUrl()
    {
        return firstValue(downloadUrls);
    }

    /**
     * Needs a map that is null or non-empty, since next() on an empty map's iterator throws
     * NoSuchElementException. With a HashMap, "first" is whatever key iteration yields first, not
     * the JSON order.
     */
    private String firstKey(HashMap<String, String> map)
    {
        return map != null ? map.keySet().iterator().next() : null;
    }

    private String firstValue(HashMap<String, String> map)
    {
        // Reads the value of the same key that firstKey would return, under the same non-empty
        // rule.
        return map != null ? map.get(map.keySet().iterator().next()) : null;
    }

    private String lookup(HashMap<String, String> map, String key)
    {
        return map != null ? map.get(key) : null;
    }

    public long getLoadTime()
    {
        return loadTime;
    }

    public void setLoadTime(long loadTime) { this.loadTime = loadTime; }

    public void setViewTime(long viewTime) { this.viewTime = viewTime; }

    @Override
    public String toString()
    {
        return "Ad [" +
                "CpId:" + getAdId() + "], " +
                "[Type:" + type + " ]";
    }

    /**
     * Requires the same runtime class, so two subclasses with equal base fields are not equal.
     * Every base field is compared, including loadTime and viewTime; type is compared by
     * reference.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Advertisement that = (Advertisement) o;

        return expiration == that.expiration &&
               loadTime == that.loadTime &&
               viewTime == that.viewTime &&
               (adId != null ? adId.equals(that.adId) : that.adId == null) &&
               (creativeId != null ? creativeId.equals(that.creativeId) : that.creativeId == null) &&
               type == that.type &&
               (clickUrls != null ? clickUrls.equals(that.clickUrls) : that.clickUrls == null) &&
               (downloadUrls != null ? downloadUrls.equals(that.downloadUrls) : that.downloadUrls == null) &&
               (viewUrl != null ? viewUrl.equals(that.viewUrl) : that.viewUrl == null) &&
               (viewUrls != null ? viewUrls.equals(that.viewUrls) : that.viewUrls == null) &&
               (clickCompleteUrl != null ? clickCompleteUrl.equals(that.clickCompleteUrl) : that.clickCompleteUrl == null) &&
               (beaconUrl != null ? beaconUrl.equals(that.beaconUrl) : that.beaconUrl == null);
    }

    /**
     * Uses the same fields as equals, combined with the usual multiply-by-31 chain. Each long is
     * folded to an int by xoring its high half into its low half, e.g. expiration 4294967301
     * (2^32+5) gives (2^32+5) ^ 1 = 2^32+4, which casts to 4.
     */
    @Override
    public int hashCode()
    {
        int result = adId != null ? adId.hashCode() : 0;
        result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (clickUrls != null ? clickUrls.hashCode() : 0);
        result = 31 * result + (downloadUrls != null ? downloadUrls.hashCode() : 0);
        result = 31 * result + (viewUrl != null ? viewUrl.hashCode() : 0);
        result = 31 * result + (viewUrls != null ? viewUrls.hashCode() : 0);
        result = 31 * result + (clickCompleteUrl != null ? clickCompleteUrl.hashCode() : 0);
        result = 31 * result + (beaconUrl != null ? beaconUrl.hashCode() : 0);
        result = 31 * result + (int) (expiration ^ (expiration >>> 32));
        result = 31 * result + (int) (loadTime ^ (loadTime >>> 32));
        result = 31 * result + (int) (viewTime ^ (viewTime >>> 32));
        return result;
    }
}
