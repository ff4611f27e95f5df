/*
 * Collects what one request sends. The setters return this so calls can be chained.
 * RequestHandlerImpl reads every field when it runs the request.
 */
package com.nornera.android.utility;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one request sends: the endpoint, headers, an optional body with its content type, and the
 * timeout in milliseconds.
 */
public class RequestConfig
{
    private final Endpoint endpoint;
    /**
     * Keeps headers in insertion order; adding a name again replaces its value but keeps its
     * original position.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Null means no body: RequestHandlerImpl writes a body and a Content-Type only when this is
     * set.
     */
    private byte[] body;
    private String contentType;
    /**
     * RequestHandlerImpl applies this value to both the connect and the read timeout.
     */
    private int timeoutMillis = 30000;

    public RequestConfig(Endpoint endpoint)
    {
        this.endpoint = endpoint;
    }

    public Endpoint getEndpoint()
    {
        return endpoint;
    }

    public RequestConfig setBody(byte[] body, String contentType)
    {
        this.body = body;
        this.contentType = contentType;
        return this;
    }

    public byte[] getBody()
    {
        return body;
    }

    public String getContentType()
    {
        return contentType;
    }

    public RequestConfig addHeader(String name, String value)
    {
        headers.put(name, value);
        return this;
    }

    public Map<String, String> getHeaders()
    {
        // A read-only view of the live map, so headers added later still show through it.
        return Collections.unmodifiableMap(headers);
    }

    public int getTimeoutMillis()
    {
        return timeoutMillis;
    }

    public RequestConfig setTimeoutMillis(int timeoutMillis)
    {
        this.timeoutMillis = timeoutMillis;
        return this;
    }
}
