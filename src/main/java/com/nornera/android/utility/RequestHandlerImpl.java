/*
 * Sends one HttpURLConnection request built from a RequestConfig and turns the outcome into a
 * ServerResponse. The method, both timeouts, the headers and the optional body come from the
 * config. A status of 400 or more reads the error stream, and any other status reads the input
 * stream. An IOException becomes a response carrying a NorneRaException. The connection is always
 * disconnected before any response that is not a success goes to the optional error handler.
 */
package com.nornera.android.utility;

import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs a request over HttpURLConnection. Every status gives a response with its body; a failed
 * connection gives a response carrying the error. Responses that do not succeed go to the error
 * handler, when there is one.
 */
public class RequestHandlerImpl implements RequestHandler
{
    private final RequestConfig config;
    /**
     * May be null, in which case responses that are not successes are only returned.
     */
    private final ErrorHandlerManager errorHandler;

    public RequestHandlerImpl(RequestConfig config, ErrorHandlerManager errorHandler)
    {
        this.config = config;
        this.errorHandler = errorHandler;
    }

    @Override
    public ServerResponse execute()
    {
        String url = config.getEndpoint().getUrl();
        ServerResponse response;
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(config.getEndpoint().getMethod());
            // The same value applies to each phase, so a slow server may hold the thread for
            // longer than one timeout.
            connection.setConnectTimeout(config.getTimeoutMillis());
            connection.setReadTimeout(config.getTimeoutMillis());
            for (Map.Entry<String, String> header : config.getHeaders().entrySet())
            {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (config.getBody() != null)
            {
                connection.setDoOutput(true);
                if (config.getContentType() != null)
                {
                    // Set after the custom headers, so it replaces a Content-Type given through
                    // addHeader.
                    connection.setRequestProperty("Content-Type", config.getContentType());
                }
                OutputStream out = connection.getOutputStream();
                out.write(config.getBody());
                out.close();
            }
            // The request is sent here if it has not been sent yet; with a 30000 ms timeout an
            // unresponsive server ends in SocketTimeoutException, an IOException.
            int status = connection.getResponseCode();
            // getErrorStream can be null, for example when there is no error body; the check on
            // the next line then uses an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = new ServerResponse(in != null ? readAll(in) : new byte[0]);
            response.setStatusCode(status);
            response.setContentType(connection.getContentType());
            response.setContentEncoding(connection.getContentEncoding());
            response.setRequestUrl(url);
        }
        catch (IOException e)
        {
            // Also covers MalformedURLException, an IOException subclass, so a bad URL gives an
            // error response instead of escaping.
            response = new ServerResponse(new NorneRaException("Request to " + url + " failed", e), url);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        // Runs after the finally block, so the handler never sees an open connection.
        if (!response.isSuccess() && errorHandler != null)
        {
            errorHandler.onErrorResponse(response);
        }
        return response;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, and closes it even when a read
     * fails.
     */
    private static byte[] readAll(InputStream in) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }
}
