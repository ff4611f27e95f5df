/*
 * Tests AdEventTracker, which writes per-id analytics fields to AnalyticsDatabaseHelper, and tests
 * the store itself. Tracker calls return before their fields are stored, so tests poll exported
 * until the fields appear. The helpers inBackground, resetTracker and exported are also used from
 * AdClickTest. setUp resets the singleton, and tearDown switches the ANALYTICS module back on
 * because a test turns it off.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.InLocoEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdEventTrackerTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** Database calls must run off the main thread, which is the test's. */
    static <T> T inBackground(Callable<T> work) throws Exception
    {
        // Each call uses a new single-thread executor and blocks on get, so the caller sees the
        // result or an ExecutionException wrapping the work's failure.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** The tracker is a process-wide singleton; each test starts a fresh one. */
    static void resetTracker() throws Exception
    {
        // Clearing the static field makes the next getInstance build a new tracker.
        Field instance = AdEventTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        InLocoEnvironment.Modules.ANALYTICS.setEnabled(true);
    }

    /** The exported record of an analytics id, or null. */
    static JSONObject exported(final AnalyticsDatabaseHelper store, final long id) throws Exception
    {
        IdAndValueList<String> all = inBackground(() -> store.getAnalyticsJson(RuntimeEnvironment.getApplication(), 0));
        // Ids and values are parallel lists. The boxed id is found with indexOf, and the value at
        // the same index is the record's JSON text.
        int index = all.getIds().indexOf(id);
        return index < 0 ? null : new JSONObject(all.getValues().get(index));
    }

    @Before
    public void setUp() throws Exception
    {
        resetTracker();
    }

    @After
    public void tearDown()
    {
        InLocoEnvironment.Modules.ANALYTICS.setEnabled(true);
    }

    @Test
    public void eventsAreStoredExportedAndDeleted() throws Exception
    {
        final AdEventTracker tracker = AdEventTracker.getInstance(app);
        final AnalyticsDatabaseHelper store = new AnalyticsDatabaseHelper(app, null);
        final long id = inBackground(() -> tracker.createAnalytics());
        assertTrue(id > 0);
        tracker.setCpId(id, "cp-1");
        tracker.setAdType(id, "native");
        tracker.setRequestAgent(id, "mediation");
        tracker.trackClick(id);
        tracker.trackImpressionDuration(id, 1500);
        tracker.trackJsonError(id, AdError.NO_FILL, new IllegalStateException("late"), 80);
        // Polls until every written field has been stored.
        TestServer.await(() ->
        {
            JSONObject record = exported(store, id);
            return record != null && record.has("cp_id") && record.has("ad_type") && record.has("req_agent")
                    && record.has("click_fired") && record.has("impression_duration") && record.has("json_ad_error");
        });
        JSONObject record = exported(store, id);
        assertEquals("cp-1", record.getString("cp_id"));
        assertEquals("mediation", record.getString("req_agent"));
        assertEquals(1500, record.getLong("impression_duration"));
        // The error is stored by its enum name, and the exception's message goes into
        // json_error_msg.
        assertEquals("NO_FILL", record.getString("json_ad_error"));
        assertTrue(record.getString("json_error_msg").contains("late"));
        assertEquals(app.getPackageName(), record.getString("app_package_name"));
        assertFalse(record.has("dev"));

        inBackground(() ->
        {
            store.deleteAnalytics(Collections.singletonList(id));
            return null;
        });
        assertEquals(null, exported(store, id));
    }

    @Test
    public void nothingIsWrittenWhileAnalyticsIsOff() throws Exception
    {
        final AdEventTracker tracker = AdEventTracker.getInstance(app);
        AnalyticsDatabaseHelper store = new AnalyticsDatabaseHelper(app, null);
        final long id = inBackground(() -> tracker.createAnalytics());
        InLocoEnvironment.Modules.ANALYTICS.setEnabled(false);
        // Once the module is off, a new id comes back as -1; the record made before still exists
        // but must gain no fields.
        assertEquals(-1L, (long) inBackground(() -> tracker.createAnalytics()));
        tracker.setRequestAgent(id, "while-off");
        tracker.trackClick(id);
        // Nothing is expected to arrive, so a fixed 300 ms pause is used instead of polling.
        Thread.sleep(300);
        assertFalse(exported(store, id).has("req_agent"));
        assertFalse(exported(store, id).has("click_fired"));
    }

    @Test
    public void storeIsTrimmedToTheNewestThousand() throws Exception
    {
        final AnalyticsDatabaseHelper store = new AnalyticsDatabaseHelper(app, null);
        // a first open that fails (a folder where the file goes) does not block the next ones
        File file = app.getDatabasePath("nornera_oehkxth.db");
        assertTrue(file.mkdirs());
        assertEquals(-1L, (long) inBackground(() -> store.createAnalytics(app)));
        assertTrue(file.delete());
        final List<Long> ids = inBackground(() ->
        {
            List<Long> made = new ArrayList<Long>();
            // Creates 1005 records with timestamps 1000 to 2004; trimming to the newest 1000 drops
            // indexes 0 to 4 and keeps 5 onward.
            for (int i = 0; i < 1005; i++)
            {
                long id = store.createAnalytics(app);
                ContentValues values = new ContentValues();
                values.put(AnalyticsDatabaseHelper.COL_TIMESTAMP, 1000L + i);
                store.saveAnalytics(id, values);
                made.add(id);
            }
            ContentValues click = new ContentValues();
            click.put("triggered", 1);
            // Click events go to the oldest and the newest record; after trimming only the newest
            // one's event is left, so the event table holds one row.
            store.saveEvent(made.get(0), "click", click);
            store.saveEvent(made.get(1004), "click", click);
            store.trimAnalytics();
            return made;
        });
        IdAndValueList<String> left = inBackground(() -> store.getAnalyticsJson(app, 0));
        assertEquals(1000, left.getIds().size());
        assertFalse(left.getIds().contains(ids.get(4)));
        assertTrue(left.getIds().contains(ids.get(5)));
        assertTrue(exported(store, ids.get(1004)).getBoolean("click_fired"));
        assertEquals(1L, (long) inBackground(() -> android.database.DatabaseUtils.queryNumEntries(store.acquireDatabase(), AnalyticsDatabaseHelper.EVENT_TABLE)));
    }
}
