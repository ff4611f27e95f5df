/*
 * Runs one UserProfileData through save, load, JSON output, an age-range save and clear against
 * the test application's storage.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.profile.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class UserProfileDataTest
{
    @Test
    public void profileIsSavedRestoredClearedAndWrittenToJson() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been saved yet in the fresh test application, so load returns null.
        assertNull(UserProfileData.load(context));

        // GregorianCalendar months start at 0, so 2 is March and the date 1990-03-07 comes out as
        // "03/07/1990", month first.
        UserProfile profile = new UserProfile(UserProfile.Gender.FEMALE, new GregorianCalendar(1990, 2, 7, 15, 30).getTime());
        UserProfileData data = UserProfileData.fromUserProfile(profile);
        assertTrue(data.save(context));

        UserProfileData restored = UserProfileData.load(context);
        assertEquals(data, restored);
        JSONObject json = restored.parseToJSON();
        assertEquals("03/07/1990", json.getString("birthdate"));
        assertEquals("feminine", json.getString("gender"));
        // Without an age range no min_age key is written.
        assertFalse(json.has("min_age"));
        assertEquals(UserProfile.Gender.FEMALE, UserProfileData.toUserProfile(restored).getGender());

        // An age range replaces the stored birthdate; fillJSON adds to a given object.
        assertTrue(new UserProfileData(UserProfileData.Gender.MALE, 18, 30).save(context));
        JSONObject request = new JSONObject().put("type", "display");
        UserProfileData.load(context).fillJSON(request);
        // The exact string relies on the JSONObject keeping insertion order: the existing type
        // key, then gender and the age bounds, and no birthdate.
        assertEquals("{\"type\":\"display\",\"gender\":\"masculine\",\"min_age\":18,\"max_age\":30}", request.toString());

        UserProfileData stored = UserProfileData.load(context);
        // After clear the same instance reports no data and nothing can be loaded.
        assertTrue(stored.clear(context));
        assertFalse(stored.hasData());
        assertNull(UserProfileData.load(context));
    }
}
