/*
 * Merges a location's JSON fields into a JSON object supplied by the caller, overwriting any keys
 * of the same name. With no location, the target is left untouched.
 */
package com.nornera.android.utility;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.models.Location;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationJsonWriter
{
    private static final String LOG_TAG = LogTags.getTag(LocationJsonWriter.class);

    Location location;

    public LocationJsonWriter(Location location)
    {
        this.location = location;
    }

    public void putLocationInto(JSONObject jsonObject) throws InvalidMappingException
    {
        if (location == null)
        {
            return;
        }

        final JSONObject locationJson = location.parseToJSON();

        try
        {
            final Iterator<String> iterator = locationJson.keys();
            // Keys are copied one at a time. If a put fails with JSONException, copying stops at
            // that key, the keys already copied stay in the target, and no error is reported.
            while (iterator.hasNext())
            {
                final String key = iterator.next();
                jsonObject.put(key, locationJson.get(key));
            }
        }
        catch (JSONException e)
        {
            // Copying stops at the first key that cannot be written
        }
    }

}
