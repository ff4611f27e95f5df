package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory utility class to assist on parsing the ADs
 * and config JSON model received from the InLoco servers.
 */
public final class AdFactory
{
    /**
     * A factory method for creating and returning the correct advertisement
     * object from a list of parameters.
     * Will create: DisplayAd, NativeAd, NotificationAd or CustomAd
     *
     * @param adJson The JSON object to be parsed.
     * @param type   The type of advertisement received
     * @return A parsed advertisement object
     * @throws {@link com.nornera.android.core.exception.InvalidMappingException}
     */
    @SuppressWarnings("unchecked")
    public static <T extends Advertisement> T createAd(JSONObject adJson,
                                                 AdType type)
            throws InvalidMappingException
    {
        // The caller chooses T through an unchecked cast. A T that differs from the built model
        // fails with ClassCastException where the result is assigned.
        T ad;
        try
        {
            // A null type throws NullPointerException here, which is not wrapped.
            if (type.isDisplay())
            {
                ad = (T) new MarkupAdvertisement(adJson, type);
                // Every model is validated right after it is built. An AdvertisementException
                // becomes InvalidMappingException below.
                AdValidator.validateDisplayAd((MarkupAdvertisement) ad);
            }
            else if (type.isNative())
            {
                ad = (T) new NativeAdvertisement(adJson, type);
                AdValidator.validateNativeAd((NativeAdvertisement) ad);
            }
            else if (type.isNotification())
            {
                ad = (T) new AdContent(adJson, type);
                AdValidator.validateNotificationAd((AdContent) ad);
            }
            else if(type.isCustom())
            {
                ad = (T) new CustomFormatAdvertisement(adJson, type);
                AdValidator.validateCustomAd((CustomFormatAdvertisement) ad);
            }
            else
            {
                // A type that is none of display, native, notification or custom is rejected.
                throw new InvalidMappingException("Unsupported AdType received: " + type);
            }
        }
        catch (AdvertisementException e)
        {
            throw new InvalidMappingException(e.getMessage(), e);
        }

        return ad;
    }

    /**
     * A factory method for parsing the config JSON objects to
     * {@link com.nornera.android.ads.nativeads.NativeAdConfig} or
     * {@link com.nornera.android.ads.core.DefaultAdConfig}.
     *
     * @param context The application context
     * @param extras A JSON object to be parsed
     * @param requestParams The parameters needed for setting the parsed config to the cache
     * @param <T> The type of the parsed config
     * @return A parsed config object
     * @throws JSONException
     * @throws InvalidMappingException
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseConfig(Context context,
                                    JSONObject extras,
                                    AdRequestParams requestParams)
            throws JSONException, InvalidMappingException
    {
        com.nornera.android.ads.core.AdConfig config = null;
        // Notification and custom ads, and requests that ignore config, always get null.
        if(!requestParams.isConfigIgnored() && !requestParams.getAdType().isNotification() && !requestParams.getAdType().isCustom())
        {
            // Without a "config" entry nothing is parsed or saved, and null is returned.
            if (extras != null && extras.has("config"))
            {

                JSONObject configJson = extras.getJSONObject("config");

                if (requestParams.isNativeRequest())
                {
                    /* Ad has native marker set. Creating a native config. */
                    config = new com.nornera.android.ads.nativeads.NativeAdConfig(configJson);
                }
                else
                {
                    /* No native marker. Creating a default config. */
                    config = new com.nornera.android.ads.core.DefaultAdConfig(configJson);
                }

                // Saved under the key derived from these params, so restoreConfig can read it back
                // later for the same request.
                config.save(context, com.nornera.android.ads.core.AdConfig.getStorageKey(context, requestParams));
            }
        }

        return (T) config;
    }

    /**
     * A factory method for restoring the config objects to
     * {@link com.nornera.android.ads.nativeads.NativeAdConfig} or
     * {@link com.nornera.android.ads.core.DefaultAdConfig}.
     *
     * @param context The application context
     * @param error The exception thrown
     * @param requestParams The parameters needed for setting the parsed config to the cache
     * @param <T> The type of the restored config
     * @return The restored config
     * @throws JSONException
     * @throws InvalidMappingException
     */
    public static <T> T restoreConfig(Context context, NorneRaException error, AdRequestParams requestParams)
            throws JSONException, InvalidMappingException
    {
        // A config sent in the error extras wins and is also stored. Otherwise the last stored
        // config for the same key is used. The error must not be null.
        T config = parseConfig(context, error.getExtras(), requestParams);

        com.nornera.android.ads.core.AdConfig configInterface;
        if (config == null)
        {
            String key = com.nornera.android.ads.core.AdConfig.getStorageKey(context, requestParams);
            if (requestParams.isNativeRequest())
            {
                configInterface = new com.nornera.android.ads.nativeads.NativeAdConfig();
                // A failed restore gives null, not an empty default config.
                if (!configInterface.restore(context, key))
                {
                    configInterface = null;
                }
            }
            else
            {
                configInterface = new com.nornera.android.ads.core.DefaultAdConfig();
                if (!configInterface.restore(context, key))
                {
                    configInterface = null;
                }
            }
        }
        else
        {
            configInterface = (com.nornera.android.ads.core.AdConfig) config;
        }

        return (T) configInterface;
    }
}
