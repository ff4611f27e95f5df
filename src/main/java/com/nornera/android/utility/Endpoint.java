package com.nornera.android.utility;

import java.util.Locale;

/**
 * An HTTP method and URL. A URL template holds %s placeholders, filled by format on a copy, so a
 * shared template is never changed by its users.
 */
public class Endpoint
{
    public static final String GET = "GET";
    public static final String POST = "POST";

    private final String method;
    private String url;

    private Endpoint(String method, String url)
    {
        this.method = method;
        this.url = url;
    }

    public Endpoint(Endpoint template)
    {
        this(template.method, template.url);
    }

    public static Endpoint get(String url)
    {
        return new Endpoint(GET, url);
    }

    public static Endpoint post(String url)
    {
        return new Endpoint(POST, url);
    }

    /**
     * Fills the placeholders of this endpoint's URL, in order, and returns this endpoint.
     */
    public Endpoint format(Object... args)
    {
        url = String.format(Locale.US, url, args);
        return this;
    }

    /**
     * A new endpoint with the URL as it stands.
     */
    public Endpoint build()
    {
        return new Endpoint(this);
    }

    public String getMethod()
    {
        return method;
    }

    public String getUrl()
    {
        return url;
    }

    @Override
    public String toString()
    {
        return method + " " + url;
    }
}
