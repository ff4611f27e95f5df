/*
 * Concrete AdConfig with no state of its own; both constructors simply defer to AdConfig.
 */
package com.nornera.android.ads.core;

import org.json.JSONObject;

/**
 * Configuration of display ad units.
 */
public class DefaultAdConfig extends AdConfig
{
    public DefaultAdConfig()
    {
        super();
    }

    public DefaultAdConfig(JSONObject json)
    {
        super(json);
    }

    /**
     * Fixed name, distinct from NativeAdConfig's.
     */
    @Override
    public String getUniqueName()
    {
        return "DefaultAdConfig";
    }
}
