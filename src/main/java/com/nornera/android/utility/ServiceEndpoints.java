/*
 * Holds the service endpoints the SDK calls, built once in the static initializer from three base
 * URLs and two fixed hosts. The accessor methods complete templates that contain %s by passing ids
 * to format and then calling build. oauthTokenUrl and visitGeofencesUrl are public fields used
 * directly.
 */
package com.nornera.android.utility;

public class ServiceEndpoints
{
    private static String mapsBaseUrl;
    private static String locationBaseUrl;
    private static String adsBaseUrl;

    public static final Endpoint oauthTokenUrl;

    private static final Endpoint retailsUrl;
    private static final Endpoint retailImageUrl;
    private static final Endpoint retailThumbUrl;

    private static final Endpoint navigationDataUrl;
    private static final Endpoint navigationGraphUrl;

    private static final Endpoint configUrl;

    private static final Endpoint fingerprintsUrl;
    private static final Endpoint retailMapsUrl;
    private static final Endpoint retailMapSvgUrl;
    private static final Endpoint areasUrl;

    private static final Endpoint locateUrl;
    private static final Endpoint userTrackingUrl;

    private static final Endpoint geofencesUrl;
    public static final Endpoint visitGeofencesUrl;

    static
    {
        // The selector is the constant 2, so this always takes the branch shared by case 1 and
        // case 2; every branch assigns the same three base URLs.
        switch (2)
        {
            case 1:
            case 2:
                mapsBaseUrl = "https://maps.backend.example/api/v1";
                locationBaseUrl = "https://location.backend.example/v2";
                adsBaseUrl = "https://ads.backend.example/api/v3";
                break;

            default:
                mapsBaseUrl = "https://maps.backend.example/api/v1";
                locationBaseUrl = "https://location.backend.example/v2";
                adsBaseUrl = "https://ads.backend.example/api/v3";
                break;
        }

        // The base URLs must be assigned above before these templates are built, because each
        // template concatenates one of them.
        oauthTokenUrl = Endpoint.post(mapsBaseUrl + "/oauth/token");

        retailsUrl = Endpoint.get(mapsBaseUrl + "/retails");
        retailImageUrl = Endpoint.get(mapsBaseUrl + "/retails/%s/image");
        retailThumbUrl = Endpoint.get(mapsBaseUrl + "/retails/%s/image/thumb");

        navigationDataUrl = Endpoint.get(locationBaseUrl + "/navigation_data");
        navigationGraphUrl = Endpoint.get(mapsBaseUrl + "/retails/%s/navigation_graph");

        configUrl = Endpoint.post("https://sdk.platform.example/v2/config");

        fingerprintsUrl = Endpoint.post(mapsBaseUrl + "/crowd/fingerprints");
        retailMapsUrl = Endpoint.get(mapsBaseUrl + "/retails/%s/retail_maps");
        // Two placeholders, which retailMapSvgUrl fills with retailId and then mapId.
        retailMapSvgUrl = Endpoint.get(mapsBaseUrl + "/retails/%s/retail_maps/%s/image/svg");
        areasUrl = Endpoint.get(mapsBaseUrl + "/retails/%s/areas");

        locateUrl = Endpoint.post(locationBaseUrl + "/location/locate");
        userTrackingUrl = Endpoint.post("https://udata.platform.example/v2/user_tracking");

        geofencesUrl = Endpoint.get(adsBaseUrl + "/geofences");
        visitGeofencesUrl = Endpoint.post(adsBaseUrl + "/visit_geofences");
    }

    public static Endpoint retailsUrl()
    {
        // Templated accessors wrap the static template in a new Endpoint before format and build,
        // and one static field serves every retail id.
        return new Endpoint(retailsUrl).build();
    }

    public static Endpoint retailImageUrl(String retailId)
    {
        return new Endpoint(retailImageUrl).format(retailId).build();
    }

    public static Endpoint retailThumbUrl(String retailId)
    {
        return new Endpoint(retailThumbUrl).format(retailId).build();
    }

    public static Endpoint configUrl()
    {
        // configUrl and geofencesUrl return the static instance itself without calling build,
        // while locateUrl and userTrackingUrl call build on the static instance directly.
        return configUrl;
    }

    public static Endpoint navigationGraphUrl(String retailId)
    {
        return new Endpoint(navigationGraphUrl).format(retailId).build();
    }

    public static Endpoint retailMapsUrl(String retailId)
    {
        return new Endpoint(retailMapsUrl).format(retailId).build();
    }

    public static Endpoint retailMapSvgUrl(String retailId, String mapId)
    {
        // For retail "11" and map "10", format receives those two values in that order for the
        // template's two %s slots.
        return new Endpoint(retailMapSvgUrl).format(retailId, mapId).build();
    }

    public static Endpoint areasUrl(String retailId)
    {
        return new Endpoint(areasUrl).format(retailId).build();
    }

    public static Endpoint locateUrl()
    {
        return locateUrl.build();
    }

    public static Endpoint userTrackingUrl()
    {
        return userTrackingUrl.build();
    }

    public static Endpoint geofencesUrl()
    {
        return geofencesUrl;
    }
}
