package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.utility.AdRequestParams;
import com.nornera.android.utility.PersistedModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad unit configuration sent by the ad server with an ad (the "config" entry). It is kept in the
 * SDK's preferences per ad type and ad unit, so a later failed request can fall back on it.
 */
public abstract class AdConfig extends PersistedModel
{
    private static final int VERSION = 1;

    @ConfigKey(name = "config")
    private String config;

    protected AdConfig()
    {
        super(VERSION);
    }

    protected AdConfig(JSONObject json)
    {
        this();
        this.config = json.toString();
    }

    public static String getStorageKey(Context context, AdRequestParams params)
    {
        String unit = params.getAdUnitId() != null ? params.getAdUnitId() : "default";
        return "AdConfig." + params.getAdType().getValue() + "." + unit;
    }

    public JSONObject getConfig()
    {
        try
        {
            return config != null ? new JSONObject(config) : null;
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    @Override
    public boolean save(Context context, String key)
    {
        return super.save(context, key);
    }

    @Override
    public boolean restore(Context context, String key)
    {
        return super.restore(context, key);
    }
}
