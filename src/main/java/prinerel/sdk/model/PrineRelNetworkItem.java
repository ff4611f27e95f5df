/*
 * Plain holder of one entry's counters, read from the JSON that PrineRelPreferences stores.
 */
package prinerel.sdk.model;

import org.json.JSONObject;

/**
 * The counters stored for one zone or placement.
 */
public class PrineRelNetworkItem
{
    public int IMPRESSION;
    public int CLICK;
    public int REQUEST;
    public int FILLED;

    public PrineRelNetworkItem()
    {
    }

    /**
     * The keys match PrineRelPreferences' counter names. optInt makes any missing counter read as
     * 0.
     */
    public void setData(JSONObject data)
    {
        IMPRESSION = data.optInt("Impression");
        CLICK = data.optInt("Click");
        REQUEST = data.optInt("Request");
        FILLED = data.optInt("Filled");
    }
}
