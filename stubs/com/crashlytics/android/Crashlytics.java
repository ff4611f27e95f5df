// Stand-in for Crashlytics (retired with Fabric, not served): crash reporting. Once started it
// writes each uncaught exception to the app's files/crashlytics folder, then passes it on.
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Crashlytics extends Fabric.Kit {
    @Override
    protected void onStart(Context context) {
        final File folder = new File(context.getFilesDir(), "crashlytics");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try {
                    folder.mkdirs();
                    PrintWriter out = new PrintWriter(new FileWriter(new File(folder, System.currentTimeMillis() + ".txt")));
                    error.printStackTrace(out);
                    out.close();
                } catch (Exception ignored) {
                    // A report that cannot be written is dropped.
                }
                if (previous != null) previous.uncaughtException(thread, error);
            }
        });
    }
}
