/*
 * An ad whose content is a markup string, plus a flag saying whether it uses JS. It adds the
 * "markup" and "uses_js" keys to the base parsing and writing, and isMarkupValid judges the markup
 * only through MraidScript.containsMraidScript.
 */
package com.nornera.android.utility;

import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkupAdvertisement extends Advertisement
{
    private String markup;
    private boolean usesJs;

    public MarkupAdvertisement()
    {
        super();
    }

    public MarkupAdvertisement(JSONObject json, AdType type) throws InvalidMappingException
    {
        super(json, type);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);

        try
        {
            if (json.has("markup"))
            {
                markup = json.getString("markup");
            }

            if (json.has("uses_js"))
            {
                usesJs = json.getBoolean("uses_js");
            }
        }
        catch (JSONException e)
        {
            // The rethrown exception has no cause attached; only the JSONException's stack trace
            // is copied into it.
            InvalidMappingException ie = new InvalidMappingException("Invalid JSONMapping for Advertisement");
            ie.setStackTrace(e.getStackTrace());
            throw ie;
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = super.parseToJSON();

        try
        {
            // Null or empty markup is left out of the JSON, so empty markup parses back as null.
            if (!Preconditions.isNullOrEmpty(markup))
            {
                json.put("markup", markup);
            }

            // Only true is written; false is shown by the key being absent, which parses back to
            // the default false.
            if (usesJs)
            {
                json.put("uses_js", true);
            }
        }
        catch (JSONException e)
        {
            // ignored
        }

        return json;
    }

    public boolean isUsesJs()
    {
        return usesJs;
    }

    public String getMarkup()
    {
        return markup;
    }

    public boolean isMarkupValid()
    {
        return MraidScript.containsMraidScript(markup);
    }
}
