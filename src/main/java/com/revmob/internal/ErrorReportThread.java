/*
 * Runs ErrorReporter.sendReport on its own thread with the values captured at construction, so a
 * caller can report an error without doing the work on its own thread. A JSONException from the
 * report is printed and dropped.
 */
package com.revmob.internal;

import org.json.JSONException;

final class ErrorReportThread extends Thread {

    private Throwable throwable;
    private String message;
    private Enum type;
    private String action;
    private String details;

    ErrorReportThread(Throwable throwable, String message, Enum type, String action, String details) {
        this.throwable = throwable;
        this.message = message;
        this.type = type;
        this.action = action;
        this.details = details;
    }

    @Override
    public final void run() {
        try {
            ErrorReporter.sendReport(this.throwable, this.message, this.type, this.action, this.details);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
