/*
 * A native ad built from separate text, image and rating fields instead of markup. It extends the
 * base parsing and writing with one JSON key per field, using the same names in both directions so
 * the output can be parsed back. Text fields skip JSON nulls, and the rating is a boxed Double so
 * that no rating is null rather than 0.
 */
package com.nornera.android.utility;

import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdvertisement extends Advertisement
{
    private String title;
    private String adText;
    private String highlightText;
    private String iconUrl;
    private String imageUrl;
    private String buttonText;
    private String offerText;
    private String expirationText;
    private String socialUrl;
    /**
     * Boxed so that a missing rating stays null and is left out of the JSON.
     */
    private Double rating;

    public NativeAdvertisement()
    {
        super();
    }

    public NativeAdvertisement(JSONObject json, AdType type) throws InvalidMappingException
    {
        super(json, type);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        // The base fields are parsed first; a failure there throws before any native field is
        // read.
        super.parseFromJSON(json);

        try
        {
            if(json.has("title") && !json.isNull("title"))
            {
                title = json.getString("title");
            }

            if(json.has("ad_text") && !json.isNull("ad_text"))
            {
                adText = json.getString("ad_text");
            }

            if(json.has("highlight_text") && !json.isNull("highlight_text"))
            {
                highlightText = json.getString("highlight_text");
            }

            if(json.has("icon_url") && !json.isNull("icon_url"))
            {
                iconUrl = json.getString("icon_url");
            }

            if(json.has("iurl") && !json.isNull("iurl"))
            {
                imageUrl = json.getString("iurl");
            }

            if(json.has("button_text") && !json.isNull("button_text"))
            {
                buttonText = json.getString("button_text");
            }

            if(json.has("offer_text") && !json.isNull("offer_text"))
            {
                offerText = json.getString("offer_text");
            }

            if(json.has("expiration_text") && !json.isNull("expiration_text"))
            {
                expirationText = json.getString("expiration_text");
            }

            if(json.has("social_url") && !json.isNull("social_url"))
            {
                socialUrl = json.getString("social_url");
            }

            // Unlike the text fields, this has no isNull check, so a JSON null rating makes
            // getDouble throw, and that surfaces as InvalidMappingException.
            if(json.has("rating"))
            {
                rating = json.getDouble("rating");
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
        // Each field is written under the key it was parsed from, and null fields are left out.
        JSONObject json = super.parseToJSON();

        try
        {
            if (title != null)
            {
                json.put("title", title);
            }

            if (adText != null)
            {
                json.put("ad_text", adText);
            }

            if (highlightText != null)
            {
                json.put("highlight_text", highlightText);
            }

            if (iconUrl != null)
            {
                json.put("icon_url", iconUrl);
            }

            if (imageUrl != null)
            {
                json.put("iurl", imageUrl);
            }

            if(buttonText != null)
            {
                json.put("button_text", buttonText);
            }

            if(offerText != null)
            {
                json.put("offer_text", offerText);
            }

            if(expirationText != null)
            {
                json.put("expiration_text", expirationText);
            }

            if(socialUrl != null)
            {
                json.put("social_url", socialUrl);
            }

            if(rating != null)
            {
                json.put("rating", rating);
            }
        }
        catch (JSONException e)
        {
            // ignored
        }

        return json;
    }

    public String getTitle()
    {
        return title;
    }

    public String getAdText()
    {
        return adText;
    }

    public String getHighlightText()
    {
        return highlightText;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getButtonText()
    {
        return buttonText;
    }

    public String getExpirationText()
    {
        return expirationText;
    }

    public String getOfferText()
    {
        return offerText;
    }

    public Double getRating()
    {
        return rating;
    }
}
