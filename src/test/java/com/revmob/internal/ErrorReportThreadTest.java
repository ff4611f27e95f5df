/*
 * Checks the JSON that ErrorReportThread delivers to ErrorReportEndpoint, with all fields set and
 * with only a message.
 */
package com.revmob.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportThreadTest {

    enum Kind { CRASH }

    /**
     * Starts one report thread, waits up to 5 s, requires exactly one new report and returns it;
     * reading at index before skips reports already in the shared list, e.g. with 2 held the new
     * one is at index 2.
     */
    private static JSONObject report(Throwable t, String message, Enum type, String action, String details)
            throws InterruptedException {
        int before = ErrorReportEndpoint.received().size();
        Thread thread = new ErrorReportThread(t, message, type, action, details);
        thread.start();
        thread.join(5000);
        List<JSONObject> received = ErrorReportEndpoint.received();
        assertEquals(before + 1, received.size());
        return received.get(before);
    }

    @Test
    public void deliversTheReportWithItsFields() throws Exception {
        JSONObject r = report(new IllegalStateException("boom"), "ad failed", Kind.CRASH, "showAd", "placement 7");
        assertEquals("ad failed", r.getString("message"));
        assertEquals("CRASH", r.getString("type"));
        assertEquals("showAd", r.getString("action"));
        assertEquals("placement 7", r.getString("details"));
        // The exception field holds the Throwable's toString form, class name then message.
        assertEquals("java.lang.IllegalStateException: boom", r.getString("exception"));
        assertTrue(r.getString("stackTrace").contains("ErrorReportThreadTest"));
    }

    @Test
    public void leavesOutAbsentValues() throws Exception {
        // Null cause, type, action and details leave their keys out entirely, including exception
        // and stackTrace.
        assertEquals("{\"message\":\"no cause\"}", report(null, "no cause", null, null, null).toString());
    }
}
