package com.nornera.android.utility;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONObject;

/**
 * A model that reads itself from and writes itself to JSON.
 */
public interface JsonMappable
{
    void parseFromJSON(JSONObject json) throws InvalidMappingException;

    JSONObject parseToJSON();
}
