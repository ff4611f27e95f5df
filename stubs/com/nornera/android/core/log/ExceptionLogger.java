// Stand-in for the SDK's crash-report service (ExceptionLogger): instead of uploading reports it
// logs each exception and, once started, appends reportable ones as JSON lines to the SDK's
// crash-log directory.
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.ads.core.AdsErrors;
import com.nornera.android.ads.core.InLocoEnvironment;
import com.nornera.android.utility.CacheDirectories;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public final class ExceptionLogger
{
    private static final JSONObject extras = new JSONObject();
    private static volatile File reportFile;

    private ExceptionLogger()
    {
    }

    public static void init(Context context)
    {
        File dir = CacheDirectories.CrashLogDirectories.getCrashLogDirectory(context);
        if (dir.isDirectory() || dir.mkdirs())
        {
            reportFile = new File(dir, "reports.jsonl");
        }
    }

    /**
     * The caller passes no listener; reports are written from init on.
     */
    public static void start(Context context, Object listener)
    {
        if (reportFile == null)
        {
            init(context);
        }
    }

    public static synchronized void putExtra(Context context, String key, Object value)
    {
        try
        {
            extras.put(key, value);
        }
        catch (Exception e)
        {
            Log.w(LogUtils.getTag(ExceptionLogger.class), "Extra not kept: " + key, e);
        }
    }

    /**
     * @param level  reporting level of the caller's module
     * @param report whether the exception goes to the crash log as well as to logcat
     */
    public static synchronized void log(String tag, Throwable throwable, int level, boolean report)
    {
        Log.e(tag, "Exception (level " + level + ")", throwable);
        File file = reportFile;
        if (!report || file == null)
        {
            return;
        }
        try (Writer writer = new FileWriter(file, true))
        {
            JSONObject line = new JSONObject(extras.toString());
            line.put("tag", tag);
            line.put("level", level);
            line.put("time", System.currentTimeMillis());
            line.put("error", Log.getStackTraceString(throwable));
            writer.write(line.toString());
            writer.write('\n');
        }
        catch (IOException | org.json.JSONException e)
        {
            Log.w(tag, "Crash report not written", e);
        }
    }

    /**
     * Errors of an SDK module, reported at the ads reporting level.
     */
    public static void log(String tag, Throwable throwable, InLocoEnvironment.Modules module)
    {
        log(tag + "[" + module + "]", throwable, AdsErrors.Reporting.DEFAULT, true);
    }
}
