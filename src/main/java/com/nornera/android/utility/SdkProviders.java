package com.nornera.android.utility;

import android.content.Context;

/**
 * The keys the SDK's services were set up with at init: the maps key and secret of the location
 * models, and the location key of the communication service.
 */
public final class SdkProviders
{
    private static volatile String mapsKey;
    private static volatile String mapsSecret;
    private static volatile String locationKey;

    private SdkProviders()
    {
    }

    public static void initLocationModels(Context context, String mapsKey, String mapsSecret)
    {
        SdkProviders.mapsKey = mapsKey;
        SdkProviders.mapsSecret = mapsSecret;
    }

    public static void initCommunicationService(Context context, String locationKey)
    {
        SdkProviders.locationKey = locationKey;
    }

    /**
     * The location key the communication service uses; null or empty when there is none.
     */
    public static String getCommunicationService(Context context)
    {
        return locationKey;
    }

    /**
     * The key that identifies the app: the location key, else the maps key.
     */
    public static String getAppKey(Context context)
    {
        return Preconditions.isNotEmpty(locationKey) ? locationKey : mapsKey;
    }

    static boolean hasMapsCredentials()
    {
        return Preconditions.isNotEmpty(mapsKey) && Preconditions.isNotEmpty(mapsSecret);
    }
}
