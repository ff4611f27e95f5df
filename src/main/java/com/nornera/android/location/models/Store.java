/*
 * Immutable store description, plus a parser that turns a stores JSON array into a list in array
 * order.
 */
package com.nornera.android.location.models;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A store of a retail, on one of its maps.
 */
public class Store
{
    private final String id;
    private final String name;
    private final String mapId;

    public Store(String id, String name, String mapId)
    {
        this.id = id;
        this.name = name;
        this.mapId = mapId;
    }

    /**
     * Reads {"stores": [{"id", "name", "map_id"}, ...]}; id and name are required.
     */
    public static List<Store> parseListFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            // The stores key must be present and hold an array; otherwise JSONException is thrown
            // and no list is returned.
            JSONArray array = json.getJSONArray("stores");
            List<Store> stores = new ArrayList<Store>(array.length());
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject item = array.getJSONObject(i);
                // Unlike id and name, map_id is optional and becomes null when missing, so
                // {"id":"s","name":"N"} gives Store("s", "N", null) with no map.
                stores.add(new Store(item.getString("id"), item.getString("name"), item.optString("map_id", null)));
            }
            return stores;
        }
        catch (JSONException e)
        {
            // One bad element fails the whole list; the JSON error is kept as the cause.
            throw new InvalidMappingException("Store mapping has failed", e);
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

    public String getMapId()
    {
        return mapId;
    }
}
