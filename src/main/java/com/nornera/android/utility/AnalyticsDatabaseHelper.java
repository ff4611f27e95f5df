/*
 * Stores ad analytics records and their keyed events in two SQLite tables, and turns them into
 * JSON strings paired with their row ids. A record is started by createAnalytics, filled in by
 * saveAnalytics and given events by saveEvent, which inserts or updates one event per key.
 * getAnalyticsJson reads records and flattens each record's events into the same JSON object;
 * deleteAnalytics removes records by id, and trimAnalytics caps the table at 1000 rows. Each data
 * method is synchronized, acquires the database, and releases it in finally only if the acquire
 * returned non-null. Failures go to reportError instead of being thrown, so callers see -1, false
 * or null. A schema version change drops both tables and recreates them.
 */
package com.nornera.android.utility;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nornera.android.ads.AdsSettings;
import com.nornera.android.ads.core.AppIdProvider;
import com.nornera.android.core.log.AnalyticsDataSource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import org.json.JSONObject;

class AnalyticsDatabaseHelper
        extends RefCountedDatabaseHelper implements AnalyticsDataSource
{

    static final String ANALYTICS_TABLE = "analytics";
    static final String EVENT_TABLE = "event";
    /**
     * COL_ID is the primary key of both tables; event rows point to their analytics row only
     * through the analytics_id column, with no foreign key.
     */
    static final String COL_ID = "_id";
    static final String COL_TIMESTAMP = "timestamp";

    private static final int DATABASE_REVISION = 8;

    private static final String FILE_NAME = "nornera_oehkxth.db";

    /**
     * SimpleDateFormat keeps mutable state; here it is used only inside getAnalyticsJson, which
     * runs under this instance's lock.
     */
    @SuppressLint("SimpleDateFormat")
    private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    
    static
    {
        // A zero offset makes the literal 'Z' in the pattern match every formatted value.
        dateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
    }
    
    AnalyticsDatabaseHelper(
            Context context,
            Thread.UncaughtExceptionHandler handler)
    {
        super(
                context,
                FILE_NAME,
                null,
                DATABASE_REVISION,
                handler);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // If either statement fails, the error is only reported, so the database can be left
        // without one or both tables, and later queries then fail into reportError as well.
        try
        {
            // Create the analytics table
            String sql = String.format("CREATE TABLE %s(" +
                            "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "timestamp INTEGER, " +
                            "cp_id TEXT, " +
                            "cr_id TEXT, " +
                            "ad_type TEXT, " +
                            "request_agent TEXT, " +
                            "connection_type INTEGER, " +
                            "mobile_connection_type INTEGER, " +
                            "dev INTEGER); ",
                    ANALYTICS_TABLE, COL_ID);

            db.execSQL(sql);

            // Create the event table
            sql = String.format("CREATE TABLE %s(" +
                            "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "analytics_id TEXT NOT NULL, " +
                            "key TEXT NOT NULL, " +
                            "triggered INTEGER, " +
                            "duration TEXT, " +
                            "ad_error TEXT, " +
                            "error_message TEXT, " +
                            "x_click_coordinate REAL, " +
                            "y_click_coordinate REAL); ",
                    EVENT_TABLE, COL_ID);

            db.execSQL(sql);
        }
        catch (Throwable t)
        {
            reportError(t);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            // Data is discarded, not migrated: any version change leaves both tables empty.
            db.execSQL("DROP TABLE IF EXISTS " + ANALYTICS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);

            onCreate(db);

        }
        catch (Throwable t)
        {
            reportError(t);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {
            // Same drop-and-recreate as onUpgrade, so moving to a lower version also empties both
            // tables.
            db.execSQL("DROP TABLE IF EXISTS " + ANALYTICS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);

            onCreate(db);
        }
        catch (Throwable t)
        {
            reportError(t);
        }
    }

    /**
     * Inserts a row holding only the current time, plus dev=1 in development mode, and returns its
     * new _id or -1. The other columns stay NULL until saveAnalytics fills them; dev stays NULL
     * outside development mode.
     */
    synchronized long createAnalytics(final Context context)
    {
        ContentValues analyticsValues = new ContentValues();
        analyticsValues.put(COL_TIMESTAMP, System.currentTimeMillis());

        if (AdsSettings.getInstance(context).isDevelopmentMode())
        {
            analyticsValues.put("dev", 1);
        }

        return upsertAnalytics(-1, analyticsValues);
    }

    /**
     * Updates the row analyticsId with the given columns. It returns analyticsId, or -1 if no row
     * matched, for example when that row was already trimmed or deleted.
     */
    synchronized long saveAnalytics(final long analyticsId,
                                     final ContentValues analyticsValues)
    {
        return upsertAnalytics(analyticsId, analyticsValues);
    }

    /**
     * analyticsId -1 means insert a new row; any other value updates the row with that _id. The
     * result is -1 when the database is unavailable, the insert fails, the update touches no row,
     * or an exception is reported.
     */
    private synchronized long upsertAnalytics(long analyticsId,
                                               final ContentValues analyticsValues)
    {
        long retVal = -1;

        SQLiteDatabase db = null;

        try
        {
            db = acquireDatabase();

            if (db != null)
            {
                // If analytics id does not exist the create a new one
                if (analyticsId == -1)
                {
                    long rowId = db.insert(ANALYTICS_TABLE, null, analyticsValues);
                    if (rowId != -1)
                    {
                        retVal = rowId;
                    }
                }
                else
                {
                    int rowsUpdated = db.update(ANALYTICS_TABLE, analyticsValues, "_id=?", new String[]{String.valueOf(analyticsId)});

                    if (rowsUpdated != 0)
                    {
                        retVal = analyticsId;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            reportError(t);
        }
        finally
        {
            // Pairs each successful acquireDatabase with exactly one releaseDatabase, whatever the
            // path through try.
            if (db != null)
            {
                releaseDatabase();
            }
        }

        return retVal;
    }

    /**
     * Inserts or updates the event identified by the pair (analyticsId, key). It returns true when
     * a row was updated or inserted. analyticsId is compared as text because analytics_id is a
     * TEXT column.
     */
    synchronized boolean saveEvent(final long analyticsId,
                                            final String key,
                                            final ContentValues dataValues)
    {
        boolean retVal = false;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = acquireDatabase();

            if (db != null)
            {
                // Find an event with matching parent and key
                cursor = db.query(
                        EVENT_TABLE,
                        new String[]{COL_ID},
                        "analytics_id=? AND key=?",
                        new String[]{String.valueOf(analyticsId), key},
                        null,
                        null,
                        null);

                if (cursor.moveToNext())
                {
                    // Only update the first entry
                    int rowsUpdated = db.update(
                            EVENT_TABLE,
                            dataValues,
                            "_id=?",
                            new String[]{String.valueOf(cursor.getLong(0))});

                    retVal = rowsUpdated > 0;
                }
                // If no matching events were found, insert a new event
                else
                {
                    // These puts change the caller's ContentValues object; they are needed because
                    // both columns are NOT NULL.
                    dataValues.put("analytics_id", analyticsId);
                    dataValues.put("key", key);

                    long rowId = db.insert(EVENT_TABLE, null, dataValues);
                    if (rowId > -1)
                    {
                        retVal = true;
                    }
                }
            }
        }
        catch (Throwable t)
        {
            reportError(t);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }

            // A failed acquire returned null and took no reference.
            if (db != null)
            {
                releaseDatabase();
            }
        }

        return retVal;
    }

    @Override
    public synchronized void deleteAnalytics(List<Long> analyticsIds)
    {
        SQLiteDatabase db = null;

        try
        {
            db = acquireDatabase();

            if (db != null)
            {
                // The ids become a literal IN list: for example [3, 7] gives "3, 7", so the
                // statements become "DELETE FROM analytics WHERE _id IN (3, 7);" and the same on
                // event.analytics_id.
                String ids = TextUtils.join(", ", analyticsIds);

                //analytics raw query
                String analyticsQuery = String.format(
                        "DELETE FROM %s WHERE %s IN (%s);",
                        ANALYTICS_TABLE,
                        COL_ID,
                        ids);

                //events raw query
                String eventsQuery = String.format(
                        "DELETE FROM %s WHERE %s IN (%s);",
                        EVENT_TABLE,
                        "analytics_id",
                        ids);

                //execute statements
                db.execSQL(analyticsQuery);
                db.execSQL(eventsQuery);
            }
        }
        catch (Throwable t)
        {
            reportError(t);
        }
        finally
        {
            if (db != null)
            {
                releaseDatabase();
            }
        }
    }

    /**
     * Keeps only the newest 1000 analytics rows by timestamp, together with their events.
     */
    @Override
    public synchronized void trimAnalytics()
    {
        SQLiteDatabase db = null;

        try
        {
            db = acquireDatabase();

            if (db != null)
            {
                long count = DatabaseUtils.queryNumEntries(db, ANALYTICS_TABLE);
                if (count > 1000L)
                {
                    // For example, with 1005 rows the subquery selects the 5 oldest _id values.
                    String trimQuery = "SELECT " + COL_ID + " FROM " + ANALYTICS_TABLE + " ORDER BY " + COL_TIMESTAMP + " ASC LIMIT " + (count - 1000L);
                    String deleteQuery = "DELETE FROM %s WHERE %s IN (" + trimQuery + ");";

                    //events
                    db.execSQL(String.format(deleteQuery, EVENT_TABLE, "analytics_id"));
                    //analytics
                    db.execSQL(String.format(deleteQuery, ANALYTICS_TABLE, COL_ID));
                }
            }
        }
        catch (Throwable t)
        {
            reportError(t);
        }
        finally
        {
            if (db != null)
            {
                releaseDatabase();
            }
        }
    }

    /**
     * Reads up to maxCount analytics rows, with no limit when maxCount <= 0, and in no set order
     * since the query has no ORDER BY. It returns a possibly empty list, or null when the database
     * is unavailable or any exception occurs, including a JSON error.
     */
    @Override
    public synchronized IdAndValueList<String> getAnalyticsJson(final Context context,
                                                                final int maxCount)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = acquireDatabase();
            if (db != null)
            {
                cursor = db.query(
                        ANALYTICS_TABLE,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        maxCount > 0 ? String.valueOf(maxCount) : null);

                IdAndValueList<String> idAndJSONList = new IdAndValueList<>();

                int idIndex = cursor.getColumnIndex(COL_ID),
                        timestampIndex = cursor.getColumnIndex(COL_TIMESTAMP),
                        cpIdIndex = cursor.getColumnIndex("cp_id"),
                        crIdIndex = cursor.getColumnIndex("cr_id"),
                        adTypeIndex = cursor.getColumnIndex("ad_type"),
                        requestAgentIndex = cursor.getColumnIndex("request_agent"),
                        connectionTypeIndex = cursor.getColumnIndex("connection_type"),
                        mobileConnectionTypeIndex = cursor.getColumnIndex("mobile_connection_type"),
                        devIndex = cursor.getColumnIndex("dev");

                // device information  to be used in all packages
                String applicationPackageName = context.getPackageName();
                // Device and app identifiers are read once per call and reused in every object
                // built below.
                String norneRaId = AppIdProvider.getInstance(context).getAppId();
                String googleAdId = DeviceUtils.getGoogleAdId(context);
                String ilmId = DeviceUtils.getIlmId(context);
                String madId = DeviceUtils.getMadId(context);
                String deviceModel = DeviceUtils.deviceModel;
                String deviceManufacturer = DeviceUtils.deviceManufacturer;
                int osVersion = DeviceUtils.osVersion;

                while (cursor.moveToNext())
                {
                    JSONObject analyticsObj = new JSONObject();
                    analyticsObj.put("type", "sdk_analytics");
                    analyticsObj.put("@version", DATABASE_REVISION);

                    long timestamp = cursor.getLong(timestampIndex);
                    // Converts epoch milliseconds to the UTC text form set up by dateFormat.
                    analyticsObj.put("sdt", dateFormat.format(new Date(timestamp)));

                    //add device fields
                    analyticsObj.put("device_model", deviceModel);
                    analyticsObj.put("device_manufacturer", deviceManufacturer);
                    analyticsObj.put("sdk_version_code", 20400);
                    analyticsObj.put("sdk_code_version", 20400);
                    analyticsObj.put("os", "android");
                    analyticsObj.put("os_version", osVersion);
                    analyticsObj.put("app_package_name", applicationPackageName);
                    analyticsObj.put("app_id", norneRaId);
                    analyticsObj.put("mad_id", madId);
                    analyticsObj.put("google_aid", googleAdId);
                    analyticsObj.put("ilm_id", ilmId);

                    // Add cp info
                    if (!cursor.isNull(cpIdIndex))
                    {
                        analyticsObj.put("cp_id", cursor.getString(cpIdIndex));
                    }
                    if (!cursor.isNull(crIdIndex))
                    {
                        analyticsObj.put("cr_id", cursor.getString(crIdIndex));
                    }
                    if (!cursor.isNull(adTypeIndex))
                    {
                        analyticsObj.put("ad_type", cursor.getString(adTypeIndex));
                    }
                    if (!cursor.isNull(requestAgentIndex))
                    {
                        analyticsObj.put("req_agent", cursor.getString(requestAgentIndex));
                    }
                    if (!cursor.isNull(connectionTypeIndex))
                    {
                        analyticsObj.put("con", cursor.getInt(connectionTypeIndex));
                    }
                    if (!cursor.isNull(mobileConnectionTypeIndex))
                    {
                        analyticsObj.put("mob_con_type", cursor.getInt(mobileConnectionTypeIndex));
                    }
                    // Any non-null dev value becomes true; createAnalytics only ever writes 1.
                    if (!cursor.isNull(devIndex))
                    {
                        analyticsObj.put("dev", true);
                    }

                    // Append all events
                    long analyticsId = cursor.getLong(idIndex);
                    // Event fields are merged into this record's object, so each record yields one
                    // flat JSON string. addEventFields reports its own errors, so a failure there
                    // still adds the record with whatever event fields were read.
                    addEventFields(db, analyticsId, analyticsObj);

                    // Add this object to the results
                    idAndJSONList.add(analyticsId, analyticsObj.toString());
                }

                return idAndJSONList;
            }
        }
        catch (Throwable t)
        {
            reportError(t);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }

            // A failed acquire returned null and took no reference.
            if (db != null)
            {
                releaseDatabase();
            }
        }

        return null;
    }

    /**
     * Flattens every event of analyticsId into analyticsObj, using the event key plus "_" as a
     * prefix. For example, key "show" with triggered=1 and x_click_coordinate 12.5 adds
     * "show_fired": true and "show_click_x": 12.5. A later event with the same key overwrites
     * earlier values. The caller owns db, so only the cursor is closed here.
     */
    private void addEventFields(SQLiteDatabase db,
                                long analyticsId,
                                JSONObject analyticsObj)
    {
        Cursor cursor = null;

        try
        {
            cursor = db.query(
                    EVENT_TABLE,
                    null,
                    "analytics_id=?",
                    new String[]{String.valueOf(analyticsId)},
                    null,
                    null,
                    null);

            int keyIndex = cursor.getColumnIndex("key"),
                    triggeredIndex = cursor.getColumnIndex("triggered"),
                    durationIndex = cursor.getColumnIndex("duration"),
                    adErrorIndex = cursor.getColumnIndex("ad_error"),
                    errorMessageIndex = cursor.getColumnIndex("error_message"),
                    xClickCoordinateIndex = cursor.getColumnIndex("x_click_coordinate"),
                    yClickCoordinateIndex = cursor.getColumnIndex("y_click_coordinate");

            while (cursor.moveToNext())
            {
                // Rows without a key are skipped, since there would be no prefix for their fields.
                if (!cursor.isNull(keyIndex))
                {
                    String prefix = cursor.getString(keyIndex) + "_";
                    // Only a triggered value of exactly 1 emits "_fired"; 0, other values or NULL
                    // emit nothing.
                    if (!cursor.isNull(triggeredIndex) && cursor.getInt(triggeredIndex) == 1)
                    {
                        analyticsObj.put(prefix + "fired", true);
                    }
                    if (!cursor.isNull(durationIndex))
                    {
                        // duration is a TEXT column read as a long, so a stored "250" is emitted
                        // as the number 250.
                        analyticsObj.put(prefix + "duration", cursor.getLong(durationIndex));
                    }
                    if (!cursor.isNull(adErrorIndex))
                    {
                        analyticsObj.put(prefix + "ad_error", cursor.getString(adErrorIndex));
                    }
                    if (!cursor.isNull(errorMessageIndex))
                    {
                        analyticsObj.put(prefix + "error_msg", cursor.getString(errorMessageIndex));
                    }
                    if (!cursor.isNull(xClickCoordinateIndex))
                    {
                        analyticsObj.put(prefix + "click_x", cursor.getFloat(xClickCoordinateIndex));
                    }
                    if (!cursor.isNull(yClickCoordinateIndex))
                    {
                        analyticsObj.put(prefix + "click_y", cursor.getFloat(yClickCoordinateIndex));
                    }
                }
            }
        }
        catch (Throwable t)
        {
            reportError(t);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }


}
