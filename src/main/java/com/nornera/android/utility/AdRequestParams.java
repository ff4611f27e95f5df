/*
 * Holds the settings for one ad request and turns them into the JSON body sent to the ad server. A
 * caller builds it from an AdType and an optional AdRequest, can add a location and an
 * interstitial flag, then calls toJson with a Context. toJson combines device data, environment
 * flags, screen size for full-screen or notification ads, location, and the request's profile,
 * keywords, tags, query and test fields. Later puts can overwrite earlier keys, so the order of
 * steps in toJson matters.
 */
package com.nornera.android.utility;

import android.content.Context;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.InLocoEnvironment;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.location.models.Location;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParams
{
    /**
     * Request timeout, read together with timeUnit; the default is 7 seconds.
     */
    private int timeout;
    private TimeUnit timeUnit;
    private final AdType adType;
    private LocationJsonWriter locationParams;
    private AdRequest request;
    private boolean interstitials;

    public AdRequestParams(final AdType adType, final AdRequest request)
    {
        this(adType, request, 7, TimeUnit.SECONDS);
    }

    public AdRequestParams(final AdType adType, final AdRequest request, int timeout)
    {
        this(adType, request, timeout, TimeUnit.SECONDS);
    }

    public AdRequestParams(final AdType adType, final AdRequest request, int timeout, TimeUnit timeUnit)
    {
        this.adType = adType;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        // A null request is swapped for an empty AdRequest, so request is non-null from here on
        // and isConfigIgnored can dereference it.
        this.request = request == null ? new AdRequest() : request;
    }

    /**
     * JSON errors are wrapped in InvalidMappingException. Device data goes in first and the
     * request fields last, so a request field that shares a key with earlier data replaces it.
     */
    public JSONObject toJson(Context context) throws InvalidMappingException
    {
        try
        {
            JSONObject json = new JSONObject();

            DeviceInfoSerializer environmentParameters = new DeviceInfoSerializer();
            DeviceInfoCollector.collectAll(environmentParameters, context);
            environmentParameters.populateJson(json);

            json.putOpt("dev", InLocoEnvironment.isDevelopmentMode(context));
            json.putOpt("ua", UserAgentProvider.getUserAgent(context));
            json.put("type", adType.getFunctionalAdType(context).getValue());

            if(LocationAvailability.isLocationAvailable(context))
            {
                json.put("visit_tracker", true);
            }

            // Only full-screen and notification ad types send the screen width and height as the
            // unit size.
            if (adType.isFullScreen() || adType.isNotification())
            {
                final Dimensions dimensions = ScreenUtils.getScreenDimensions(context);
                json.put("unit_width", dimensions.getWidth());
                json.put("unit_height", dimensions.getHeight());
            }

            if(locationParams != null)
            {
                locationParams.putLocationInto(json);
            }

            if(request != null)
            {

                json.putOpt("req_agent", request.getRequestAgent());

                // check if an ad request with user profile was provided

                UserProfileData userProfileData = UserProfileData.fromUserProfile(request.getUserProfile());

                // A request profile that has data fully replaces the stored one. Only when it is
                // null or empty does the profile saved on the device fill the JSON.
                if (userProfileData != null && userProfileData.hasData())
                {
                    // profile is valid, assuming full replacement by request-provided profile
                    userProfileData.fillJSON(json);
                }
                else
                {
                    // otherwise try backing off on a previously set user profile (if any)
                    UserProfileData savedUserProfileData = UserProfileData.load(context);

                    if ((savedUserProfileData != null) && (savedUserProfileData.hasData()))
                    {
                        savedUserProfileData.fillJSON(json);
                    }
                }

                // Becomes true when keywords or a query are sent; tags alone do not set it. The
                // locale is written only when it is true.
                boolean contextual = false;
                if (!Preconditions.isEmpty(request.getKeywords()))
                {
                    JSONArray jsonArray = new JSONArray();
                    for(String keyword : request.getKeywords())
                    {
                        jsonArray.put(keyword);
                    }
                    json.put("keywords", jsonArray);
                    contextual = true;
                }

                if(!Preconditions.isEmpty(request.getTags()))
                {
                    final JSONArray jsonArray = new JSONArray();
                    for(String tag : request.getTags())
                    {
                        jsonArray.put(tag);
                    }
                    json.put("tags", jsonArray);
                }

                if(!Preconditions.isNullOrEmpty(request.getQuery()))
                {
                    json.put("query", request.getQuery());
                    contextual = true;
                }

                if(!Preconditions.isNullOrEmpty(request.getTestHtml())){
                    json.put("thtml", request.getTestHtml());
                }

                if (contextual && request.getLocale() != null)
                {
                    LocaleUtils.putLocale(request.getLocale(), json);
                }

                json.put("tagged_child", request.getTaggedForChildren());

                // native_list_conf is written only when enabled, so a false value is sent as an
                // absent key.
                if(request.isNativeListConfigEnabled())
                {
                    json.putOpt("native_list_conf", request.isNativeListConfigEnabled());
                }

                // A creative id also forces dev to false, replacing the dev flag written near the
                // top of toJson.
                if(request.getCreativeId() != null)
                {
                    json.putOpt("cp_id", request.getCreativeId());
                    json.putOpt("dev", false);
                }

                // Sent on every request, false unless setInterstitials(true) was called.
                json.put("inters", interstitials);
            }

            return json;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("AdRequestParam json parser has failed", e);
        }
    }

    public void setLocation(Location location){
        // Stored as a writer and applied only when toJson runs, so a later call replaces the
        // earlier location.
        this.locationParams = new LocationJsonWriter(location);
    }

    /**
     * Widened from the stored int. It has no unit of its own and must be read with getTimeUnit.
     */
    public long getTimeout()
    {
        return timeout;
    }

    public AdType getAdType()
    {
        return adType;
    }

    public String getRequestAgent(){
        return request != null ? request.getRequestAgent() : null;
    }

    public TimeUnit getTimeUnit()
    {
        return timeUnit;
    }

    public String getAdUnitId()
    {
        return request != null ? request.getAdUnitId() : null;
    }

    public boolean isNativeRequest()
    {
        return adType.isNative();
    }

    /**
     * A test request, which asks for a given creative or sends its own test markup, must not
     * replace the ad unit's stored config.
     */
    public boolean isConfigIgnored()
    {
        // True when a creative id is set or the test markup is non-empty.
        return request.getCreativeId() != null || !Preconditions.isNullOrEmpty(request.getTestHtml());
    }

    public boolean isNativeListConfigEnabled()
    {
        return request != null && request.isNativeListConfigEnabled();
    }

    public boolean isInterstitials()
    {
        return interstitials;
    }

    public void setInterstitials(boolean interstitials)
    {
        this.interstitials = interstitials;
    }
}
