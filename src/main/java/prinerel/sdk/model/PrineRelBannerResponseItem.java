package prinerel.sdk.model;

import org.json.JSONObject;

/**
 * One placement of a zone's waterfall: the mediation network, its placement id and its weight,
 * with the zone id and no-fill cap time the response copies into it.
 */
public class PrineRelBannerResponseItem
{
    public String PlacementID;
    public String MedNetwork;
    public int Weight;
    public String ZoneID;
    public int NFFcapTime;

    public PrineRelBannerResponseItem(JSONObject placement) throws Exception
    {
        PlacementID = placement.getString("PlacementID");
        MedNetwork = placement.getString("MedNetwork");
        Weight = placement.optInt("Weight");
        ZoneID = placement.optString("ZoneID", null);
        NFFcapTime = placement.optInt("NFFcapTime", 1);
    }
}
