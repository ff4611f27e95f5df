package com.nornera.android.ads;

import android.content.Context;
import android.content.res.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind of ad, as named by the ad server in the "type" key. SMART_BANNER is a request type that
 * becomes BANNER or LEADERBOARD depending on the screen width.
 */
public enum AdType
{
    BANNER("banner", Kind.DISPLAY),
    LEADERBOARD("leaderboard", Kind.DISPLAY),
    SMART_BANNER("smart_banner", Kind.DISPLAY),
    INTERSTITIAL("interstitial", Kind.DISPLAY),
    NATIVE("native", Kind.NATIVE),
    NOTIFICATION("notification", Kind.NOTIFICATION),
    CUSTOM("custom", Kind.CUSTOM);

    private enum Kind
    {
        DISPLAY, NATIVE, NOTIFICATION, CUSTOM
    }

    static final String KEY = "type";
    private static final int LEADERBOARD_MIN_WIDTH_DP = 728;

    private final String value;
    private final Kind kind;

    AdType(String value, Kind kind)
    {
        this.value = value;
        this.kind = kind;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isDisplay()
    {
        return kind == Kind.DISPLAY;
    }

    public boolean isNative()
    {
        return kind == Kind.NATIVE;
    }

    public boolean isNotification()
    {
        return kind == Kind.NOTIFICATION;
    }

    public boolean isCustom()
    {
        return kind == Kind.CUSTOM;
    }

    public boolean isFullScreen()
    {
        return this == INTERSTITIAL;
    }

    /**
     * The type actually requested on this device: a smart banner is a leaderboard on screens at
     * least 728 dp wide and a banner elsewhere. Every other type stays as it is.
     */
    public AdType getFunctionalAdType(Context context)
    {
        if (this != SMART_BANNER)
        {
            return this;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.screenWidthDp >= LEADERBOARD_MIN_WIDTH_DP ? LEADERBOARD : BANNER;
    }

    public static AdType fromValue(String value)
    {
        for (AdType type : values())
        {
            if (type.value.equals(value))
            {
                return type;
            }
        }
        return null;
    }

    public static AdType fromJSON(JSONObject json) throws JSONException
    {
        String value = json.getString(KEY);
        AdType type = fromValue(value);
        if (type == null)
        {
            throw new JSONException("Unknown ad type: " + value);
        }
        return type;
    }

    public void parseToJSON(JSONObject json) throws JSONException
    {
        json.put(KEY, value);
    }
}
