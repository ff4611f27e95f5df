package com.revmob.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Builds an error report as JSON and sends it to the ad service's report endpoint. Absent values
 * are left out of the report; nothing here throws an unchecked exception.
 */
final class ErrorReporter {

    private ErrorReporter() {
    }

    static void sendReport(Throwable throwable, String message, Enum type, String action, String details)
            throws JSONException {
        JSONObject report = new JSONObject();
        report.put("message", message);
        report.put("type", type == null ? null : type.name());
        report.put("action", action);
        report.put("details", details);
        if (throwable != null) {
            report.put("exception", throwable.toString());
            StringWriter stackTrace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stackTrace));
            report.put("stackTrace", stackTrace.toString());
        }
        ErrorReportEndpoint.send(report);
    }
}
