/*
 * Holds the SDK's settings as a mutable set of values. getInstance creates one process-wide
 * instance on its first call, and each setter returns that same object so calls can be chained,
 * e.g. getInstance(ctx).setLocationKey(k).setLogEnabled(true). Nothing here checks the values:
 * readers see whatever was last set. Fields never set keep Java defaults (null keys, false flags),
 * except the cache size.
 */
package com.nornera.android.location;

import android.content.Context;

/**
 * Options of the location SDK. The app fills the shared instance (or its own) before init; the
 * keys are empty until set.
 */
public class InLocoOptions
{
    /**
     * Created on the first getInstance call and kept for the life of the process. Because the
     * getter is synchronized, concurrent first calls share one object.
     */
    private static InLocoOptions instance;

    private String mapsKey;
    private String mapsSecret;
    private String locationKey;
    private boolean logEnabled;
    private boolean developmentEnvironment;
    /**
     * Starts at 100 entries. setCacheSize stores any int as given, including zero or a negative
     * number.
     */
    private int cacheSize = 100;

    public static synchronized InLocoOptions getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new InLocoOptions();
        }
        return instance;
    }

    public String getMapsKey()
    {
        return mapsKey;
    }

    public InLocoOptions setMapsKey(String mapsKey)
    {
        this.mapsKey = mapsKey;
        return this;
    }

    public String getMapsSecret()
    {
        return mapsSecret;
    }

    public InLocoOptions setMapsSecret(String mapsSecret)
    {
        this.mapsSecret = mapsSecret;
        return this;
    }

    public String getLocationKey()
    {
        return locationKey;
    }

    public InLocoOptions setLocationKey(String locationKey)
    {
        this.locationKey = locationKey;
        return this;
    }

    public boolean isLogEnabled()
    {
        return logEnabled;
    }

    public InLocoOptions setLogEnabled(boolean logEnabled)
    {
        this.logEnabled = logEnabled;
        return this;
    }

    public boolean isDevelopmentEnvironment()
    {
        return developmentEnvironment;
    }

    public InLocoOptions setDevelopmentEnvironment(boolean developmentEnvironment)
    {
        this.developmentEnvironment = developmentEnvironment;
        return this;
    }

    /**
     * Number of entries the SDK's values cache keeps.
     */
    public int getCacheSize()
    {
        return cacheSize;
    }

    public InLocoOptions setCacheSize(int cacheSize)
    {
        this.cacheSize = cacheSize;
        return this;
    }
}
