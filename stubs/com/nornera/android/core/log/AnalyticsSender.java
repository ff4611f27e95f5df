// Stand-in for the SDK's analytics upload endpoint (AnalyticsSender): instead of posting the
// stored ad analytics records to the analytics server, it appends each record as one JSON line to
// <cache>/platform.example/analytics.jsonl, then deletes the records it wrote from the store.
package com.nornera.android.core.log;

import android.content.Context;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.utility.CacheDirectories;
import com.nornera.android.utility.IdAndValueList;
import com.nornera.android.utility.ResultCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public final class AnalyticsSender
{
    static final int BATCH_SIZE = 100;

    private AnalyticsSender()
    {
    }

    public static File getUploadFile(Context context)
    {
        return new File(CacheDirectories.getCacheDirectory(context), "analytics.jsonl");
    }

    /**
     * Sends every stored record in batches, on the calling thread.
     */
    public static synchronized void send(Context context, AnalyticsDataSource source, ResultCallback<Void> callback)
    {
        source.trimAnalytics();
        File file = getUploadFile(context);
        File dir = file.getParentFile();
        try
        {
            if (!dir.isDirectory() && !dir.mkdirs())
            {
                throw new IOException("Cannot create " + dir);
            }
            while (true)
            {
                IdAndValueList<String> batch = source.getAnalyticsJson(context, BATCH_SIZE);
                if (batch == null)
                {
                    throw new IOException("Analytics store unavailable");
                }
                if (batch.isEmpty())
                {
                    break;
                }
                try (Writer writer = new FileWriter(file, true))
                {
                    for (String record : batch.getValues())
                    {
                        writer.write(record);
                        writer.write('\n');
                    }
                }
                source.deleteAnalytics(batch.getIds());
            }
        }
        catch (IOException e)
        {
            if (callback != null)
            {
                callback.onFailure(new NorneRaException("Analytics upload failed", e));
            }
            return;
        }
        if (callback != null)
        {
            callback.onSuccess(null);
        }
    }
}
