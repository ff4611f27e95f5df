/*
 * Immutable floor description, plus a parser that turns a retail_maps JSON array into a list in
 * array order.
 */
package com.nornera.android.location.models;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One map (a floor) of a retail.
 */
public class RetailMap
{
    private final String id;
    private final String name;
    private final int floor;

    public RetailMap(String id, String name, int floor)
    {
        this.id = id;
        this.name = name;
        this.floor = floor;
    }

    /**
     * Reads {"retail_maps": [{"id", "name", "floor"}, ...]}; id is required, floor defaults to 0.
     */
    public static List<RetailMap> parseListFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            // A missing retail_maps key or a non-array value throws JSONException, so the whole
            // call fails rather than returning an empty list. An empty array gives an empty list.
            JSONArray array = json.getJSONArray("retail_maps");
            List<RetailMap> maps = new ArrayList<RetailMap>(array.length());
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject item = array.getJSONObject(i);
                // A missing id makes getString throw and aborts the whole parse. A missing name
                // becomes null and a missing floor becomes 0, so {"id":"a"} gives RetailMap("a",
                // null, 0).
                maps.add(new RetailMap(item.getString("id"), item.optString("name", null), item.optInt("floor", 0)));
            }
            return maps;
        }
        catch (JSONException e)
        {
            // Any failing element discards the partial list, so callers get either every map or
            // the mapping exception.
            throw new InvalidMappingException("RetailMap mapping has failed", e);
        }
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getFloor()
    {
        return floor;
    }
}
