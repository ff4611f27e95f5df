/*
 * An ad made of image URLs plus a free-form JSON object of custom fields. Because JSONObject is
 * not Serializable, the custom fields are held in a transient field and copied to the string
 * cachedJson at construction. After deserialization, getCustomFields rebuilds the object from that
 * string on first use. Parsing and writing the "iurl", "icon_url" and "cf" keys extend the base
 * class versions.
 */
package com.nornera.android.utility;

import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFormatAdvertisement extends Advertisement{

    private String imageUrl;
    private String iconUrl;

    /**
     * JSON string of the custom fields, kept for serialization.
     */
    protected String cachedJson;

    // not serialized; rebuilt from cachedJson when needed
    private transient JSONObject customFields;

    public CustomFormatAdvertisement(){
        super();
    }

    /**
     * super(json, type) calls this class's parseFromJSON, which fills customFields before the copy
     * below. customFields has no field initializer, so the value set during super() is not reset
     * afterwards.
     */
    public CustomFormatAdvertisement(JSONObject json, AdType type) throws InvalidMappingException
    {
        super(json, type);

        // create the cached json version for use during serialization
        if (customFields != null)
        {
         // cachedJson is set only here, so a later parseFromJSON call changes customFields without
         // updating this copy.
         cachedJson = customFields.toString();
        }
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);

        try
        {
            // Keys present but JSON null are skipped, leaving the field as it was.
            if (json.has("iurl") && !json.isNull("iurl"))
            {
                imageUrl = json.getString("iurl");
            }

            if (json.has("icon_url") && !json.isNull("icon_url"))
            {
                iconUrl = json.getString("icon_url");
            }

            if (json.has("cf") && !json.isNull("cf"))
            {
                customFields = json.getJSONObject("cf");
            }

        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Invalid JSONMapping for Advertisement", e);
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = super.parseToJSON();

        try
        {
            if(imageUrl != null)
            {
                json.put("iurl", imageUrl);
            }

            if(iconUrl != null)
            {
                json.put("icon_url", iconUrl);
            }

            if (customFields != null)
            {
                json.put("cf", customFields);
            }
        }
        catch (JSONException e)
        {
            //ignore
        }

        return json;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    /**
     * May return null if there were no custom fields or the cached string fails to parse.
     */
    public JSONObject getCustomFields()
    {
        ensureCustomFields();

        return customFields;
    }

    /**
     * Rebuilds the transient object only when it is missing and a cached string exists. A parse
     * failure leaves it null and is ignored.
     */
    private void ensureCustomFields()
    {
        try
        {
            if (customFields == null && cachedJson != null)
            {
                customFields = new JSONObject(cachedJson);
            }
        }
        catch (JSONException e)
        {
           //ignore
        }
    }

}
