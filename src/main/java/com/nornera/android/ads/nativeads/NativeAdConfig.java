package com.nornera.android.ads.nativeads;

import com.nornera.android.ads.core.AdConfig;

import org.json.JSONObject;

/**
 * Configuration of native ad units (for example where ads go in a list).
 */
public class NativeAdConfig extends AdConfig
{
    public NativeAdConfig()
    {
        super();
    }

    public NativeAdConfig(JSONObject json)
    {
        super(json);
    }

    @Override
    public String getUniqueName()
    {
        return "NativeAdConfig";
    }
}
