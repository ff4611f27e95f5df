/*
 * Exercises the manifest checks under Robolectric by editing the package info that the shadow
 * package manager serves, then asserting on thrown exceptions, return values and reports. The
 * first test adds an app id to the meta-data and removes AdActivity from the declared activities.
 * It watches the AdActivity report through a replaced static AdsDebug.Events tracker. The second
 * test grants and then denies the boot permission and removes receivers one by one. It reads the
 * messages logged under the "NorneRa.Dev" tag by their position, so the order of the checks
 * matters.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.NorneRaReceiver;
import com.nornera.android.ads.core.AdsDebug;
import com.nornera.android.location.geofencing.GeofencingReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ManifestChecksTest
{
    @Test
    public void manifestChecksAgainstTheManifest() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The mutable package info is the object the package manager hands back, so later edits to
        // its metaData and activities change what the checks read.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        final List<String> events = new ArrayList<String>();
        // The tracker is a static field, so this replacement collects every missing-AdActivity
        // report made during the test into events.
        AdsDebug.Events.tracker = new AdsDebug.Events()
        {
            @Override
            public void onMissingAdActivity()
            {
                events.add("missing AdActivity");
            }
        };

        // registered means an app id in the manifest meta-data
        try
        {
            ManifestChecks.validateRegistration(app);
            fail("validated an app with no app id");
        }
        catch (NotRegisteredException expected)
        {
        }
        // metaData is null when the manifest declares no meta-data, so a Bundle must exist before
        // the app id can be put in.
        if (info.applicationInfo.metaData == null)
        {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("com.nornera.android.ads.APP_ID", "app-42");
        ManifestChecks.validateRegistration(app);
        assertTrue(ManifestChecks.isRegistered(app));

        // the manifest declares AdActivity; without it the check reports, never throws
        ManifestChecks.initialize(app);
        // With AdActivity still declared, initialize reports nothing and events stays empty.
        assertEquals(0, events.size());
        List<ActivityInfo> others = new ArrayList<ActivityInfo>();
        // Keeps every activity except the one named after AdActivity's class, then writes the
        // shorter array back so checkAdActivity can no longer find it.
        for (ActivityInfo activity : info.activities)
        {
            if (!AdActivity.class.getName().equals(activity.name))
            {
                others.add(activity);
            }
        }
        info.activities = others.toArray(new ActivityInfo[others.size()]);
        ManifestChecks.checkAdActivity(app);
        // The missing activity is reported through the tracker instead of thrown; a one-element
        // list prints as "[missing AdActivity]".
        assertEquals("[missing AdActivity]", events.toString());

        shadowOf(app).grantPermissions(android.Manifest.permission.VIBRATE);
        assertTrue(ManifestChecks.hasVibratePermission(app));
        // Puts a plain Events back in the static field so later tests do not keep appending to
        // this test's list.
        AdsDebug.Events.tracker = new AdsDebug.Events();
    }

    @Test
    public void bootNeedsThePermissionAndABootReceiverOrBothLocationAndAdReceivers()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // The receiver rule below depends on the location module being present, so that is
        // asserted first.
        assertTrue(LocationAvailability.isInLocoPresent());
        assertTrue(ManifestChecks.checkBootReceivers(app));

        // without the boot receiver, the location receiver and AdReceiver together still do
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Removing only the boot receiver still passes. Removing GeofencingReceiver as well fails
        // the check and logs the LocationReceiver message as the first entry under the tag.
        packages.removeReceiver(new ComponentName(app, NorneRaReceiver.class));
        assertTrue(ManifestChecks.checkBootReceivers(app));
        packages.removeReceiver(new ComponentName(app, GeofencingReceiver.class));
        assertFalse(ManifestChecks.checkBootReceivers(app));
        assertEquals("LocationReceiver receiver not found. Did you declare it in your AndroidManifest file?",
                ShadowLog.getLogsForTag("NorneRa.Dev").get(0).msg);

        // With the receivers still removed, the denied permission adds a second log entry, so the
        // permission message is read at index 1.
        shadowOf(app).denyPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        assertFalse(ManifestChecks.checkBootReceivers(app));
        assertEquals("You must enable the RECEIVE_BOOT_COMPLETED permission in your AndroidManifest file",
                ShadowLog.getLogsForTag("NorneRa.Dev").get(1).msg);
    }
}
