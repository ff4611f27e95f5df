/*
 * Parses a banner response into zone settings and an ordered NETWORK list of placements. For each
 * Data entry it draws placements one at a time by weight without replacement: a chosen placement
 * is marked DELETED in the JSON so later draws skip it, and its weight is taken off the total.
 * Randomising depends on PrineRelUtil.checkRandomizerBypass. When it is off, each draw takes the
 * first placement not yet taken, which keeps response order. The input JSON is modified in place.
 */
package prinerel.sdk.model;

import prinerel.sdk.base.PrineRelUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrineRelBannerResponse
{
    /**
     * Defaults to -1 when the key is absent.
     */
    public int Result;
    public String ZoneId;
    public String ZoneType;
    public int ZoneNffcTime; // NFFcapTime
    public int ZoneFcapDaily; // FcapD
    public int ZoneFcapHourly; // FcapH
    public int ZoneImpressionInterval; // ImpInt
    public int ZoneRandomizerBypassCount;
    public int ZoneRandomizerBypassInterval;
    private boolean randomize;
    public ArrayList<PrineRelBannerResponseItem> NETWORK;

    public PrineRelBannerResponse(JSONObject jsonObject) throws Exception
    {
        try
        {
            Result = jsonObject.optInt("Result", -1);

            JSONObject zoneObj = jsonObject.optJSONObject("Zone");
            // The optInt defaults apply only when Zone exists; without Zone the fields keep Java
            // defaults of null and 0.
            if (zoneObj != null)
            {
                ZoneId = zoneObj.optString("Id");
                ZoneType = zoneObj.optString("Type");
                ZoneNffcTime = zoneObj.optInt("NFFcapTime", 1);
                ZoneFcapDaily = zoneObj.optInt("FcapD", -1);
                ZoneFcapHourly = zoneObj.optInt("FcapH", -1);
                ZoneImpressionInterval = zoneObj.optInt("ImpInt", -1);

                ZoneRandomizerBypassCount = zoneObj.optInt("RBC", 0);
                ZoneRandomizerBypassInterval = zoneObj.optInt("RBI", 0);

            }
            // Computed after the zone fields are read, because the check receives this object and
            // reads them.
            randomize = PrineRelUtil.checkRandomizerBypass(this);

            // Non-null after construction even when there is no Data array.
            NETWORK = new ArrayList<>();

            JSONArray data = jsonObject.optJSONArray("Data");
            if (data != null)
            {
                for (int i = 0; i < data.length(); i++)
                {
                    JSONObject entry = data.getJSONObject(i);
                    if (entry != null)
                    {

                        JSONArray placements = entry.optJSONArray("Placements");

                        if (placements != null)
                        {

                               // optInt gives 0 when TotalWeight is absent.
                               int localWeightTotal = entry.optInt("TotalWeight");
                            // One draw per placement, so an entry adds at most placements.length()
                            // items; a draw that finds nothing adds nothing.
                            for (int j = 0; j < placements.length(); j++)
                            {
                                PrineRelBannerResponseItem bannerResponseItem = getRandomItem(placements, localWeightTotal);
                                if (bannerResponseItem != null)
                                {
                                    NETWORK.add(bannerResponseItem);
                                    // Shrinks the range for the next draw to the weight still
                                    // unpicked. With weights 5, 3, 2 and total 10, rnd 6 passes
                                    // cumulative 5 and picks the second at 8, leaving a total of
                                    // 7.
                                    localWeightTotal -= bannerResponseItem.Weight;
                                }
                            }
                        }
                    }
                }
            }

        }
        catch (Exception ex)
        {
            // Any parse or JSON exception reaches the caller unchanged.
            throw ex;
        }
    }

    private PrineRelBannerResponseItem getRandomItem(JSONArray placements, int totalWeight) throws Exception
    {
        // With rnd -1, the test below passes once the running weight is 0 or more, so the first
        // placement not yet taken is chosen.
        int rnd = -1;
        if(randomize)
            rnd = PrineRelUtil.getRandom(totalWeight);
        int localWeightTotal = 0;
        for (int j = 0; j < placements.length(); j++)
        {
            if (placements.getJSONObject(j).has("DELETED"))
                continue;

            // Zone id and NFFcapTime are written into the placement before the item is built from
            // it.
            placements.getJSONObject(j).put("ZoneID", this.ZoneId);
            placements.getJSONObject(j).put("NFFcapTime", this.ZoneNffcTime);

            PrineRelBannerResponseItem bannerResponseItem = new PrineRelBannerResponseItem(placements.getJSONObject(j));

            localWeightTotal += bannerResponseItem.Weight;

            // Picks the placement whose cumulative weight range first exceeds rnd.
            if (rnd < localWeightTotal)
            {
                placements.getJSONObject(j).put("DELETED", "1");
                return bannerResponseItem;
            }
        }

        // Reached when every placement is DELETED or rnd is not below the sum of the remaining
        // weights.
        return null;
    }
}
