/*
 * Converts between one-level JSON objects and string maps. toMap lets JSONException reach the
 * caller, while toJson wraps it in InvalidMappingException.
 */
package com.nornera.android.utility;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Flat string maps to and from JSON objects.
 */
public final class JsonParser
{
    private JsonParser()
    {
    }

    public static HashMap<String, String> toMap(JSONObject json) throws JSONException
    {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            // getString throws JSONException for a key it cannot read, which aborts the whole
            // conversion.
            map.put(key, json.getString(key));
        }
        return map;
    }

    public static JSONObject toJson(Map<String, String> map) throws InvalidMappingException
    {
        JSONObject json = new JSONObject();
        try
        {
            for (Map.Entry<String, String> entry : map.entrySet())
            {
                // org.json removes the key when the value is null, so a null map value leaves that
                // key out of the JSON.
                json.put(entry.getKey(), entry.getValue());
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Map to JSON mapping has failed", e);
        }
        return json;
    }
}
