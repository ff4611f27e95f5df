/*
 * Runs each download on a background thread: it checks the URL, streams the response body into a
 * new file in the public Pictures directory, then passes that file to MediaScanner. A failure
 * before the scan returns early with onFailure and skips the scan. Validation and HTTP status
 * errors arrive unchanged, I/O errors are wrapped with the URL, and anything else becomes
 * NorneRaUnhandledException. After the file is saved, both scan outcomes report onSuccess with the
 * saved path.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves an image from the web into the shared Pictures folder and has the media scanner index
 * it, so it shows in the gallery. The listener hears the result on the main thread once the scan
 * is over; a failed scan leaves the saved file in place and is only logged.
 */
public final class ImageDownloader
{
    private static final String TAG = LogUtils.getTag(ImageDownloader.class);
    /**
     * Used as both the connect and the read timeout, so a stalled server ends the download with an
     * IOException after 15 seconds.
     */
    static final int TIMEOUT_MS = 15000;

    public interface Listener
    {
        void onSuccess(String path);

        void onFailure(NorneRaException exception);
    }

    private ImageDownloader()
    {
    }

    /**
     * True only in the MEDIA_MOUNTED state; read-only or missing storage gives false.
     */
    public static boolean isStorageAvailable(Context context)
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void download(final Context context, final String url, final Listener listener)
    {
        // The scan later receives this application context when there is one, so the background
        // task does not keep a caller's activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ThreadHelper.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                final File file;
                try
                {
                    // A rejected URL goes through the same path as download errors, as a plain
                    // NorneRaException rather than an unhandled one.
                    if (!Preconditions.isWebUrl(url))
                    {
                        throw new NorneRaException("Invalid image url: " + url);
                    }
                    file = save(url);
                }
                catch (NorneRaException e)
                {
                    failure(listener, e);
                    return;
                }
                catch (IOException e)
                {
                    // Timeouts and other I/O errors are wrapped with the URL, so the listener
                    // always receives a NorneRaException.
                    failure(listener, new NorneRaException("Image download failed: " + url, e));
                    return;
                }
                catch (Throwable t)
                {
                    // Runtime errors and any other throwable become NorneRaUnhandledException,
                    // which keeps the listener's single exception type.
                    failure(listener, new NorneRaUnhandledException(t));
                    return;
                }
                // Reached only after save returned, because every catch returns first.
                scan(appContext, file, listener);
            }
        });
    }

    private static File save(String url) throws IOException, NorneRaException
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs runs only when the folder is missing; if it fails, the error is raised before any
        // network call.
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new IOException("Cannot create " + dir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request; a status outside 200-299, such as 304 or 404,
            // fails before any file is chosen or created.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300)
            {
                throw new NorneRaException("Image download answered HTTP " + status + ": " + url);
            }
            // The name depends on the Content-Type header, so it can only be picked after a
            // successful answer.
            File file = targetFile(dir, url, connection.getContentType());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try
            {
                byte[] buffer = new byte[8192];
                int n;
                // n is the number of bytes read each time, so a short final read writes only those
                // bytes.
                while ((n = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, n);
                }
            }
            finally
            {
                // Both streams are closed whether or not the copy throws.
                out.close();
                in.close();
            }
            return file;
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * Named after the last path segment of the URL, with the extension of its content type when
     * it has none; a number is added rather than overwrite a file.
     */
    private static File targetFile(File dir, String url, String contentType)
    {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty())
        {
            name = "image_" + System.currentTimeMillis();
        }
        // Any character other than a letter, digit, dot, underscore or dash becomes an underscore,
        // so the decoded segment "my photo.jpg" becomes "my_photo.jpg".
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.indexOf('.') < 0 && contentType != null)
        {
            // Parameters after ';' are dropped, so "image/png; charset=x" looks up "image/png".
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType.split(";")[0].trim());
            if (extension != null)
            {
                name = name + "." + extension;
            }
        }
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a leading dot as part of the base, so ".png" has no extension.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(dir, name);
        // If cat.jpg and cat-1.jpg both exist, the loop returns cat-2.jpg.
        for (int i = 1; file.exists(); i++)
        {
            file = new File(dir, base + "-" + i + extension);
        }
        return file;
    }

    private static void scan(Context context, final File file, final Listener listener)
    {
        // Both callbacks report this saved path, not the scanner's path, so the listener gets the
        // same value either way.
        final String path = file.getAbsolutePath();
        MediaScanner.ScanListener scanListener = new MediaScanner.ScanListener()
        {
            @Override
            public void onScanFailed()
            {
                Log.w(TAG, "Saved image was not indexed: " + path);
                success(listener, path);
            }

            @Override
            public void onScanCompleted(String scannedPath)
            {
                success(listener, path);
            }
        };
        try
        {
            // The MIME type is worked out again from the file's extension; an unknown extension
            // gives null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            new MediaScanner(context, path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)).scan(scanListener);
        }
        catch (RuntimeException e)
        {
            Log.w(TAG, "Media scanner unavailable", e);
            // If the scanner cannot be created or started, this counts as a failed scan, so the
            // listener still hears onSuccess.
            scanListener.onScanFailed();
        }
    }

    private static void success(final Listener listener, final String path)
    {
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onSuccess(path);
            }
        });
    }

    private static void failure(final Listener listener, final NorneRaException error)
    {
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onFailure(error);
            }
        });
    }
}
