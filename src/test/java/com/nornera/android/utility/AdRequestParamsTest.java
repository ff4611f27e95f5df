/*
 * Serializes AdRequestParams with toJson and checks which request, location, profile and device
 * fields reach the JSON, under which keys, and when optional ones are left out. The
 * location-tracking test changes SDK-wide state and resets it in a finally block. The
 * saved-profile test writes a profile through UserProfileData.save, which toJson then reads back.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.location.models.Location;
import com.nornera.android.profile.UserProfile;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestParamsTest
{
    @Test
    public void requestJsonCarriesLocationProfileAndDevice() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AdRequest request = new AdRequest().setRequestAgent("mediation")
                .setUserProfile(new UserProfile(UserProfile.Gender.FEMALE, 25, 34))
                .setKeywords(Arrays.asList("shoes")).setTags(Arrays.asList("summer"))
                .setLocale(new Locale("pt", "BR")).setTaggedForChildren(true);
        AdRequestParams params = new AdRequestParams(AdType.INTERSTITIAL, request);
        // The location is set on the params, not on the AdRequest, and its time is written
        // unchanged as location_time.
        params.setLocation(new Location(-23.5, -46.6, 12f, 1700000000000L));
        params.setInterstitials(true);

        JSONObject json = params.toJson(app);
        assertEquals(-23.5, json.getDouble("latitude"), 0);
        assertEquals(-46.6, json.getDouble("longitude"), 0);
        assertEquals(1700000000000L, json.getLong("location_time"));
        // Gender enum values become words, so FEMALE is written as "feminine", and the age range
        // goes out as min_age and max_age.
        assertEquals("feminine", json.getString("gender"));
        assertEquals(25, json.getInt("min_age"));
        assertEquals(34, json.getInt("max_age"));
        assertEquals("[\"shoes\"]", json.getJSONArray("keywords").toString());
        assertEquals("[\"summer\"]", json.getJSONArray("tags").toString());
        // The locale is written as a language tag with a hyphen, so pt and BR give "pt-BR".
        assertEquals("pt-BR", json.getString("locale"));
        assertEquals("mediation", json.getString("req_agent"));
        assertEquals("interstitial", json.getString("type"));
        // For an interstitial, the unit width is the full display width in pixels.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, json.getDouble("unit_width"), 0);
        assertTrue(json.getBoolean("tagged_child"));
        assertTrue(json.getBoolean("inters"));
        assertFalse(json.getBoolean("dev"));
        // device fields
        assertEquals("android", json.getString("os"));
        assertEquals(app.getPackageName(), json.getString("app_package_name"));
        assertEquals("2.4.0", json.getString("sdk_version"));
        assertTrue(json.has("tz") && json.has("ts"));
    }

    @Test
    public void visitTrackerOnlyWhileLocationIsEnabled() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Without the SDK's location feature enabled, the key is absent rather than false.
        assertFalse(new AdRequestParams(AdType.NATIVE, null).toJson(app).has("visit_tracker"));
        try
        {
            SdkInitializerTest.enableLocation(app);
            assertTrue(new AdRequestParams(AdType.NATIVE, null).toJson(app).getBoolean("visit_tracker"));
        }
        finally
        {
            // Resetting in finally keeps the enabled location feature from reaching other tests,
            // even when the assertion above fails.
            SdkInitializerTest.resetSdk();
        }
    }

    @Test
    public void savedProfileTestCreativeAndSmartBanner() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The saved profile is used because this AdRequest sets no profile, which is where min_age
        // 40 comes from.
        new UserProfileData(UserProfileData.Gender.MALE, 40, 49).save(app);
        JSONObject json = new AdRequestParams(AdType.SMART_BANNER,
                new AdRequest().setTags(Arrays.asList("news")).setLocale(Locale.US).setCreativeId("cr-9")).toJson(app);
        assertEquals(40, json.getInt("min_age"));
        // SMART_BANNER is sent with the plain "banner" type, and the creative id goes out as
        // cp_id.
        assertEquals("banner", json.getString("type"));
        assertEquals("cr-9", json.getString("cp_id"));
        assertFalse(json.getBoolean("dev"));
        // tags alone are not contextual, so no locale; no location, no unit size for a banner
        assertFalse(json.has("locale") || json.has("latitude") || json.has("unit_width"));
    }
}
