/*
 * Sends one report for a caught exception through ErrorReportThread, then prints every report
 * ErrorReportEndpoint holds, each with its stack trace cut to the first line.
 */
package com.revmob.internal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts a RevMob ErrorReportThread for a caught exception and prints the report the endpoint stand-in received. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportExample {

    /**
     * Supplies the enum value passed as the report type.
     */
    enum ErrorType { AD_LOAD }

    @Test
    public void run() throws Exception {
        Throwable cause = new IllegalStateException("no fill for placement");
        Thread thread = new ErrorReportThread(cause, "fullscreen failed", ErrorType.AD_LOAD, "loadFullscreen",
                "placement=home");
        System.out.println("starting " + thread.getClass().getSimpleName());
        thread.start();
        // Waits at most 5 s; whatever has been received by then is printed.
        thread.join(5000);
        for (JSONObject report : ErrorReportEndpoint.received()) {
            String trace = report.getString("stackTrace");
            // Keeps only the text before the first newline and appends " ..." to shorten the
            // printout.
            report.put("stackTrace", trace.substring(0, trace.indexOf('\n')) + " ...");
            System.out.println("report endpoint received:\n" + report.toString(2));
        }
    }
}
