/*
 * Asks the media scanner to index one file path. scan connects, the connected callback requests
 * the scan, and the completion callback disconnects and tells the listener whether it succeeded.
 * Each instance scans at most once, because connection is never reset after the first call.
 */
package com.nornera.android.utility;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner
{

    protected final Context context;
    protected final String path;
    protected final String mimeType;

    private MediaScannerConnection connection;

    public interface ScanListener
    {
        void onScanFailed();

        void onScanCompleted(String path);
    }

    public MediaScanner(Context context, String path)
    {
        this(context, path, null);
    }

    public MediaScanner(Context context, String path, String mimeType)
    {
        this.context = context;
        this.path = path;
        this.mimeType = mimeType;
    }

    public boolean scan(final ScanListener listener)
    {
        if (connection != null)
        {
            return false;
        }
        connection = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient()
        {
            @Override
            public void onMediaScannerConnected()
            {
                // connection is assigned before connect is called, so it is already set when this
                // callback runs.
                connection.scanFile(path, mimeType);
            }

            @Override
            public void onScanCompleted(String path, Uri uri)
            {
                connection.disconnect();
                if (listener != null)
                {
                    // A null uri means the file was not indexed. On success the listener gets the
                    // scanned path, not the uri.
                    if (uri == null)
                    {
                        listener.onScanFailed();
                    } else
                    {
                        listener.onScanCompleted(path);
                    }
                }
            }
        });
        connection.connect();
        return true;
    }
}
