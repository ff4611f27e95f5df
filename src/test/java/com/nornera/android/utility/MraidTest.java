/*
 * Covers the MRAID helpers: name lookups for actions, orientations, features and placement types,
 * detecting and wrapping ad HTML, the pixel-to-dp view state, and the feature map built from what
 * the device can resolve. The class runs at the xhdpi qualifier, where the density is 2, so every
 * dp value in the view state test is the pixel value halved. The capability test registers intent
 * handlers, mounts external storage and requests the write permission on the shadow package
 * manager before asking for the feature map.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MraidTest
{
    @Test
    public void parsesActionsOrientationsAndHtml()
    {
        assertEquals(MraidAction.STORE_PICTURE, MraidAction.fromName("storePicture"));
        // open needs a user action and useCustomClose does not.
        assertTrue(MraidAction.fromName("open").isRequiresUserAction());
        assertFalse(MraidAction.fromName("useCustomClose").isRequiresUserAction());
        // An unknown action name maps to UNSPECIFIED, unlike MraidOrientation.fromString, which
        // returns null for an unknown name.
        assertEquals(MraidAction.UNSPECIFIED, MraidAction.fromName("launchRocket"));
        assertEquals(ActionType.CREATE_CALENDAR_EVENT, ActionType.fromValue("createCalendarEvent"));

        // An orientation's degrees value is the platform screen orientation constant, and
        // fromDegrees maps such a constant back to the enum.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, MraidOrientation.fromString("landscape").getDegrees());
        assertEquals(MraidOrientation.PORTRAIT, MraidOrientation.fromDegrees(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        assertNull(MraidOrientation.fromString("sideways"));
        Map<String, Object> properties = new HashMap<String, Object>();
        // Both values are strings, so fromMap has to parse "false" itself.
        properties.put("allowOrientationChange", "false");
        properties.put("forceOrientation", "portrait");
        OrientationProperties parsed = OrientationProperties.fromMap(properties);
        assertFalse(parsed.allowOrientationChange);
        assertEquals(MraidOrientation.PORTRAIT, parsed.forceOrientation);
        // With no forceOrientation key, the default is NONE.
        assertEquals(MraidOrientation.NONE, OrientationProperties.fromMap(new HashMap<String, Object>()).forceOrientation);
        assertEquals("inlineVideo", MraidFeature.INLINE_VIDEO.toString());
        assertEquals("interstitial", PlacementType.INTERSTITIAL.toString());

        // The match ignores tag case but needs the src to be exactly mraid.js; a path such as
        // lib/mraid.js does not count.
        assertTrue(MraidScript.containsMraidScript("<p>x</p><SCRIPT src=\"mraid.js\"></script>"));
        assertFalse(MraidScript.containsMraidScript("<script src=\"lib/mraid.js\"></script>"));
        // The fragment ends up in a full document that closes with </body></html>, and the % sign
        // passes through unchanged.
        String wrapped = HtmlUtils.wrapHtml("<b>100%</b>");
        assertTrue(wrapped.startsWith("<!DOCTYPE html><html") && wrapped.contains("<b>100%</b></body></html>"));
        // HTML that is already wrapped is returned as the same instance, so wrapping twice is
        // harmless.
        assertSame(wrapped, HtmlUtils.wrapHtml(wrapped));
    }

    @Test
    public void viewStateKeepsDpTwinsAndCopies()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewState state = new ViewState(activity);
        // 720x1280 px at density 2 gives a maximum size of 360x640 dp.
        state.setScreenSize(720, 1280);
        state.setCurrentRect(new Rect(10, 20, 211, 420));
        state.setDefaultRect(new Rect(0, 0, 100, 50));
        assertEquals(new Dimensions(360, 640), state.getMaxSize());
        // Each edge is halved: 10, 20 and 420 become 5, 10 and 210, and 211 gives 105.5, which
        // comes out as 106.
        assertEquals(new Rect(5, 10, 106, 210), state.getCurrentRectDp());
        assertEquals(new Rect(0, 0, 50, 25), state.getDefaultRectDp());
        ViewState copy = state.copy();
        // The copy is equal and hashes the same, yet it is independent: changing its resized rect
        // leaves the original unequal to it.
        assertEquals(state, copy);
        assertEquals(state.hashCode(), copy.hashCode());
        copy.setResizedRect(new Rect(0, 0, 2, 2));
        assertFalse(state.equals(copy));
    }

    @Test
    public void deviceCapabilitiesFollowWhatTheDeviceCanHandle()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "other.app";
        handler.activityInfo.name = "other.app.Handler";
        // Calendar inserts and dialing resolve to a handler while SMS does not, which gives true,
        // true and false below.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event"), handler);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), handler);
        // Storing pictures needs mounted external storage and a requested write permission, and
        // both are set up here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        HashMap<MraidFeature, Boolean> features = DeviceCapabilities.getSupportedFeatures(activity, new View(activity));
        assertEquals(Boolean.TRUE, features.get(MraidFeature.CALENDAR));
        assertEquals(Boolean.TRUE, features.get(MraidFeature.TEL));
        assertEquals(Boolean.FALSE, features.get(MraidFeature.SMS));
        assertEquals(Boolean.TRUE, features.get(MraidFeature.STORE_PICTURE));
        // Inline video is false here for a plain View.
        assertEquals(Boolean.FALSE, features.get(MraidFeature.INLINE_VIDEO));
        // A call with null arguments returns the very same map, so later calls reuse the first
        // result rather than reading their arguments.
        assertSame(features, DeviceCapabilities.getSupportedFeatures(null, null));
    }
}
