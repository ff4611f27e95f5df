package com.nornera.android.ads.core;

import java.io.Serializable;

/**
 * The targets of one ad click: the ad URL (web page, store page or MRAID action) and an optional
 * deeplink into an installed app, which is preferred when something can open it.
 */
public class AdClickUrls implements Serializable
{
    private final String adUrl;
    private final String deeplink;

    public AdClickUrls(String adUrl, String deeplink)
    {
        this.adUrl = adUrl;
        this.deeplink = deeplink;
    }

    public String getAdUrl()
    {
        return adUrl;
    }

    public String getDeeplink()
    {
        return deeplink;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        AdClickUrls that = (AdClickUrls) o;
        return (adUrl != null ? adUrl.equals(that.adUrl) : that.adUrl == null)
                && (deeplink != null ? deeplink.equals(that.deeplink) : that.deeplink == null);
    }

    @Override
    public int hashCode()
    {
        int result = adUrl != null ? adUrl.hashCode() : 0;
        return 31 * result + (deeplink != null ? deeplink.hashCode() : 0);
    }

    @Override
    public String toString()
    {
        return "{adUrl: " + adUrl + ", deeplink: " + deeplink + "}";
    }
}
