package com.nornera.android.utility;

import android.util.Log;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ServerResponse
{

    private static final String LOG_TAG = LogUtils.getTag(ServerResponse.class);

    private NorneRaException error;

    private byte[] body;

    private String contentType;

    private String contentEncoding;

    private int statusCode;

    private String requestUrl;

    @SuppressWarnings("unused")
    protected ServerResponse()
    {
    }

    public ServerResponse(byte[] content) throws IllegalStateException, IOException
    {
        body = content;
        // A body passed in directly counts as a success with status 200. The exceptions in the
        // throws clause cannot come from this body.
        statusCode = 200;
    }

    public ServerResponse(NorneRaException error, String requestUrl)
    {
        // The status stays 0 here, so isSuccess stays false even if the error is later cleared
        // with setError(null).
        body = null;
        this.error = error;
        this.requestUrl = requestUrl;
    }

    public boolean isSuccess()
    {
        // Needs both no error and a 2xx status; for example, 204 passes, while 304 and an unset 0
        // do not.
        return error == null && (statusCode >= 200 && statusCode <= 299);
    }

    public boolean isUnauthorized()
    {
        // True for an HTTP 401 status or a NotRegisteredException error, whichever constructor
        // built the response.
        return statusCode == 401 || error instanceof NotRegisteredException;
    }

    public byte[] getBody()
    {
        return body;
    }

    public NorneRaException getError()
    {
        return error;
    }

    public boolean hasError()
    {
        return error != null;
    }

    public void setError(NorneRaException error)
    {
        this.error = error;
    }

    public boolean isTextContent()
    {
        // Matching is by substring, so a suffix such as "; charset=utf-8" still matches.
        return contentType != null
                && (contentType.contains("application/json") || contentType.contains("text/plain"));
    }

    public String getBodyAsString() throws UnsupportedEncodingException
    {
        // Always decodes as UTF-8 and ignores contentEncoding. A null body makes the String
        // constructor throw NullPointerException.
        return new String(getBody(), "UTF-8");
    }

    public void setContentEncoding(String contentEncoding)
    {
        this.contentEncoding = contentEncoding;
    }

    public String getContentEncoding()
    {
        return contentEncoding;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getRequestUrl()
    {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl)
    {
        this.requestUrl = requestUrl;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setBody(byte[] body)
    {
        this.body = body;
    }

    public void logResponse()
    {
        // An error takes priority over the body. Bodies without a JSON or plain-text content type
        // are not logged.
        if (hasError())
        {
            Log.w(LOG_TAG, "Request error: " + NorneRaException.getFormattedMessage(getError()));
        }
        else if (isTextContent())
        {
            try
            {
                Log.d(LOG_TAG, "Response: " + getBodyAsString());
            }
            catch (UnsupportedEncodingException e)
            {
                // fail quietly
            }
        }
    }
}
