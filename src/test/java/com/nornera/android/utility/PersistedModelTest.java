/*
 * Saves and restores models through shared preferences under Robolectric. A JobRecord is stored by
 * its id, so a second record built with the same id reads back the saved fields. Note is a
 * versioned model with a single keyed field. It checks that the stored string hides the text, that
 * restore succeeds only at the saved version, and that clear leaves nothing to restore.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistedModelTest
{
    /**
     * Stores itself under the name "Note", persists only the text key, and records in onUpgrade
     * the stored version it was handed.
     */
    static class Note extends PersistedModel
    {
        @ConfigModel.ConfigKey(key = "text")
        String text;
        /**
         * -1 means onUpgrade has not run.
         */
        int upgradedFrom = -1;

        Note(int version)
        {
            // The second argument is true; the test below shows the saved value does not contain
            // the text as written.
            super(version, true);
        }

        @Override
        public String getUniqueName()
        {
            return "Note";
        }

        @Override
        protected void onUpgrade(int storedVersion, String json)
        {
            upgradedFrom = storedVersion;
        }
    }

    @Test
    public void jobRecordKeepsItsStateUnderItsOwnKey()
    {
        Context context = RuntimeEnvironment.getApplication();
        JobRecord record = new JobRecord(context, 5);
        record.status = 2;
        record.numTries = 3;
        record.nextAlarm = 1234L;
        assertTrue(record.save(context));

        JobRecord again = new JobRecord(context, 5);
        // Building a record with id 5 loads what was saved, so it equals record. Id 6 has nothing
        // stored and keeps status 0.
        assertEquals(record, again);
        assertEquals(2, again.status);
        assertEquals(1234L, again.nextAlarm);
        assertEquals(0, new JobRecord(context, 6).status);
    }

    @Test
    public void encryptedModelRestoresOnlyAtItsOwnVersion()
    {
        Context context = RuntimeEnvironment.getApplication();
        Note note = new Note(2);
        note.text = "call home";
        assertTrue(note.save(context));
        String stored = context.getSharedPreferences(PersistedModel.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString("Note", "");
        // The raw preference string must not contain the plain text.
        assertFalse(stored.contains("call home"));

        Note same = new Note(2);
        assertTrue(same.restore(context));
        assertEquals("call home", same.text);

        Note newer = new Note(3);
        // A version 3 model rejects the version 2 data and passes the stored version to onUpgrade
        // instead.
        assertFalse(newer.restore(context));
        assertEquals(2, newer.upgradedFrom);

        assertTrue(same.clear(context));
        // After clear, a fresh model finds nothing to restore.
        assertFalse(new Note(2).restore(context));
    }
}
