/*
 * start submits execute to a shared pool. execute runs download, which returns the whole 2xx body
 * as bytes, then passes them to parse, and maps each kind of failure to one NorneRaException.
 * cancel sets a flag that is checked just before the callback, and cancels the Future without
 * interrupting a download in progress.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.utility.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * One GET request run on the SDK's request threads. The body is turned into a result by
 * parse; the callback hears the result or the failure on the request thread, unless the request
 * was cancelled first.
 */
public abstract class Request<T>
{
    /**
     * Used for both the connect and read timeouts; a timeout arrives as an IOException and so
     * becomes a NorneRaException naming the URL.
     */
    static final int TIMEOUT_MS = 15000;

    /**
     * Two daemon threads shared by every request: a third concurrent request waits in the queue,
     * and these threads do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "NorneRa-request");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String url;
    private final ResultCallback<T> callback;
    private volatile boolean cancelled;
    /**
     * Set by start under the instance lock, which cancel also takes, so cancel sees the Future
     * once start has returned.
     */
    private Future<?> future;

    protected Request(String url, ResultCallback<T> callback)
    {
        this.url = url;
        this.callback = callback;
    }

    protected abstract T parse(byte[] body) throws NorneRaException;

    public synchronized Request<T> start()
    {
        future = executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                execute();
            }
        });
        return this;
    }

    /**
     * cancel(false) stops a request that is still queued; one that is already running finishes its
     * download and parse, and only the flag keeps the callback from hearing it.
     */
    public synchronized void cancel()
    {
        cancelled = true;
        if (future != null)
        {
            future.cancel(false);
        }
    }

    void execute()
    {
        T result = null;
        NorneRaException error = null;
        try
        {
            result = parse(download());
        }
        catch (NorneRaException e)
        {
            error = e;
        }
        catch (IOException e)
        {
            error = new NorneRaException("Request failed: " + url, e);
        }
        catch (Throwable t)
        {
            error = new NorneRaUnhandledException(t);
        }
        // Checked after the work is done, so a cancel that arrives during the download still
        // suppresses both success and failure.
        if (cancelled || callback == null)
        {
            return;
        }
        if (error == null)
        {
            callback.onSuccess(result);
        }
        else
        {
            callback.onFailure(error);
        }
    }

    private byte[] download() throws IOException, NorneRaException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            // Any status outside 2xx throws before the body is read, so parse only ever sees a
            // success body; for example, a 304 fails here.
            if (status < 200 || status >= 300)
            {
                throw new NorneRaException("Request answered HTTP " + status + ": " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole body is held in memory; an empty body yields a zero-length array that
            // still goes to parse.
            return out.toByteArray();
        }
        finally
        {
            connection.disconnect();
        }
    }
}
