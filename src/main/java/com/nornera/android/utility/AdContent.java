/*
 * Holds an ad's display fields, read from a JSON object and written back to one. The constructor
 * only passes the JSON and ad type to the superclass. parseFromJSON lets the superclass read its
 * keys first, then reads the text, markup, icon URLs and flags. parseToJSON starts from the
 * superclass output and adds the same keys.
 */
package com.nornera.android.utility;

import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents an advertisement.
 */
public class AdContent extends Advertisement
{
  private String iconUrl;
  private String fallbackIconUrl;

  private String title;
  private String adText;
  private String html;
  private String markup;

  private boolean usesJs;
  private boolean sound;
  private boolean vibration;

  public AdContent(JSONObject json, AdType adType) throws InvalidMappingException
  {
    super(json, adType);
  }

  @Override public void parseFromJSON(JSONObject json) throws InvalidMappingException
  {
    super.parseFromJSON(json);
    // optString with a null fallback leaves a field null when its key is absent. Missing flags
    // default to false for uses_js and true for sound and vibration.
    this.title = json.optString("title", null);
    this.adText = json.optString("ad_text", null);
    this.html = json.optString("html", null);
    this.markup = json.optString("markup", null);
    this.usesJs = json.optBoolean("uses_js", false);
    this.sound = json.optBoolean("sound", true);
    this.vibration = json.optBoolean("vibration", true);

    iconUrl = json.optString("icon_url", null);
    fallbackIconUrl = json.optString("iurl", null);

    // If an icon url does not exist use the fallback icon url and clear the fallback icon url
    if(iconUrl == null)
    {
      iconUrl = fallbackIconUrl;
      fallbackIconUrl = null;
    }
  }

  /**
   * Reverses the parsing back to JSON
   *
   * @return JSONObject
   */
  @Override public JSONObject parseToJSON()
  {
    JSONObject json = super.parseToJSON();

    // putOpt skips null values, so absent fields are left out. Only the resolved icon URL is
    // written, not iurl.
    try
    {
      json.putOpt("title", this.title);
      json.putOpt("ad_text", this.adText);
      json.putOpt("icon_url", this.iconUrl);
      json.putOpt("html", this.html);
      json.putOpt("markup", this.markup);
      json.putOpt("uses_js", this.usesJs);
      json.putOpt("sound", this.sound);
      json.putOpt("vibration", this.vibration);
    }
    catch(JSONException ex)
    {
      // do nothing
    }

    return json;
  }

  public String getIconUrl()
  {
    return iconUrl;
  }

  public String getFallbackIconUrl()
  {
    return fallbackIconUrl;
  }

  public String getTitle()
  {
    return title;
  }

  public String getAdText()
  {
    return adText;
  }

  public String getHtml()
  {
    return html;
  }

  public String getMarkup()
  {
    return markup;
  }

  public boolean isSound()
  {
    return sound;
  }

  public boolean isVibration()
  {
    return vibration;
  }
}
