/*
 * Both public entry points end in send, which rejects a non-web URL at once and otherwise runs get
 * on a background thread. get reports only the status code, send turns it into a NorneRaException
 * or null, and deliver hands that outcome to the callback through ThreadHelper.post.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.utility.Preconditions;
import com.nornera.android.utility.ResultCallback;
import com.nornera.android.utility.ThreadHelper;
import com.nornera.android.utility.UrlBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fires ad tracking URLs (impressions, clicks, back-to-application beacons) with a GET request
 * on a background thread. The callback, if any, hears the outcome on the main thread: success
 * for a 2xx answer; NorneRaException for a bad URL, an I/O failure or another status;
 * NorneRaUnhandledException for anything unexpected.
 */
public final class TrackingRequests
{
    /**
     * Used for both the connect and the read timeout in get; a timeout surfaces as an IOException
     * and so becomes a NorneRaException naming the URL.
     */
    static final int TIMEOUT_MS = 10000;

    private TrackingRequests()
    {
    }

    public static void sendRequest(Context context, String url, ResultCallback<Void> callback)
    {
        send(url, callback);
    }

    /**
     * The duration goes with the URL as the "duration" query parameter, in milliseconds.
     */
    public static void sendDurationRequest(Context context, String url, long durationMs, ResultCallback<Void> callback)
    {
        // durationMs is boxed to a Long here because the map holds Objects.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("duration", durationMs);
        String target;
        try
        {
            // A non-web URL is passed through unchanged, so send rejects it with the same error
            // that sendRequest gives; only URLs that pass the check get the parameter appended.
            target = Preconditions.isWebUrl(url) ? UrlBuilder.appendParams(url, params) : url;
        }
        catch (Exception e)
        {
            // Any failure while appending, checked or unchecked, ends here, and no background
            // request is started.
            deliver(callback, new NorneRaException("Invalid tracking url: " + url, e));
            return;
        }
        send(target, callback);
    }

    private static void send(final String url, final ResultCallback<Void> callback)
    {
        // Checked before any thread work, so an invalid URL fails without network access; the
        // failure is still posted rather than delivered inline.
        if (!Preconditions.isWebUrl(url))
        {
            deliver(callback, new NorneRaException("Invalid tracking url: " + url));
            return;
        }
        ThreadHelper.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                NorneRaException error;
                try
                {
                    int status = get(url);
                    // Only 200 through 299 count as success: for example, a 204 succeeds, while a
                    // 404 fails with the status in the message.
                    error = (status >= 200 && status < 300) ? null
                            : new NorneRaException("Tracking request answered HTTP " + status + ": " + url);
                }
                catch (IOException e)
                {
                    error = new NorneRaException("Tracking request failed: " + url, e);
                }
                catch (Throwable t)
                {
                    // Catching Throwable keeps a RuntimeException or Error from escaping the
                    // background thread, so the callback still hears an outcome.
                    error = new NorneRaUnhandledException(t);
                }
                deliver(callback, error);
            }
        });
    }

    private static int get(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            int status = connection.getResponseCode();
            // From 400 upward the body comes from the error stream, which can be null when there
            // is no body, hence the null check.
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (body != null)
            {
                byte[] buffer = new byte[1024];
                while (body.read(buffer) != -1)
                {
                    // drained so the connection can be reused
                }
                body.close();
            }
            return status;
        }
        finally
        {
            // Runs even when reading the body throws, so the connection is released before the
            // IOException reaches send.
            connection.disconnect();
        }
    }

    private static void deliver(final ResultCallback<Void> callback, final NorneRaException error)
    {
        // Without a callback the outcome is dropped, yet send still fires the request.
        if (callback == null)
        {
            return;
        }
        // Posting means the callback never runs on the calling thread, not even for an immediate
        // URL error.
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (error == null)
                {
                    callback.onSuccess(null);
                }
                else
                {
                    callback.onFailure(error);
                }
            }
        });
    }
}
