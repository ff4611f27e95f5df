/*
 * Checks ad click handling. AdClickPerformer, made by its factory from an ad and AdClickUrls,
 * opens a target and returns whether one opened. AdClickManager reports a click to the ad's ccurl
 * on the TestServer. AdActivity reports the click and then, on return, reports the time away to
 * baurl and to analytics. The tests share process-wide state (the location engine, SDK setup and
 * the event tracker singleton) and reset it in finally blocks or before use.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.location.engine.LocationEngine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);


    @Test
    public void clickTriesDeeplinkNotificationContentActionThenMiniBrowser() throws Exception
    {
        NativeAdvertisement ad = new NativeAdvertisement(AdModelsTest.adJson("native"), AdType.NATIVE);
        ResolveInfo shopApp = new ResolveInfo();
        shopApp.activityInfo = new ActivityInfo();
        shopApp.activityInfo.packageName = "com.shop";
        shopApp.activityInfo.name = "com.shop.Item";
        // Makes a VIEW intent for the deeplink resolve to an app, which the first case depends on.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("shopapp://item/7")), shopApp);

        // 1. a deeplink some app opens
        AdClickPerformer performer = AdClickPerformer.getFactory().create(ad, new AdClickUrls("https://shop.example/p", "shopapp://item/7"));
        assertTrue(performer.performClick(app));
        assertEquals("shopapp://item/7", shadowApp.getNextStartedActivity().getDataString());
        assertEquals("shopapp://item/7", performer.getLastOpenUrl());

        // 2. no app for the deeplink: a notification ad shows its own content
        AdContent notification = new AdContent(AdModelsTest.adJson("notification"), null);
        performer = AdClickPerformer.getFactory().create(notification, new AdClickUrls("https://shop.example/p", "none://x"));
        assertTrue(performer.performClick(app));
        assertEquals(AdActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertEquals("notification://cr-9", performer.getLastOpenUrl());

        // 3. an ad action
        performer = AdClickPerformer.getFactory().create(ad, new AdClickUrls("mraid://playVideo?uri=https%3A%2F%2Fcdn.example%2Fv.mp4", null));
        assertTrue(performer.performClick(app));
        Intent video = shadowApp.getNextStartedActivity();
        assertEquals("https://cdn.example/v.mp4", video.getDataString());
        assertEquals("video/mp4", video.getType());

        // 4. a web page nothing opens goes to the mini browser
        performer = AdClickPerformer.getFactory().create(ad, new AdClickUrls("https://shop.example/p", null));
        // createAndPerformClick succeeds here without starting an activity on the application,
        // while the performer built for the same URLs opens AdActivity.
        assertTrue(AdClickPerformer.createAndPerformClick(app, ad, new AdClickUrls("https://shop.example/p", null)));
        assertNull(shadowApp.getNextStartedActivity());
        assertTrue(performer.performClick(app));
        assertEquals(AdActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://shop.example/p", performer.getLastOpenUrl());

        // 5. nothing to open
        assertFalse(AdClickPerformer.getFactory().create(ad, new AdClickUrls("not a url", null)).performClick(app));
        assertFalse(AdClickPerformer.createAndPerformClick(app, ad, new AdClickUrls("not a url", null)));
    }

    @Test
    public void aClickIsReportedToTheLocationSideOnlyWhileLocationIsEnabled() throws Exception
    {
        TestServer server = new TestServer();
        JSONObject json = AdModelsTest.adJson("native");
        // Points the click report at the test server.
        json.put("ccurl", server.url("/c"));
        NativeAdvertisement ad = new NativeAdvertisement(json, AdType.NATIVE);
        final List<String> clicks = new ArrayList<String>();
        ResultCallback<Void> callback = new ResultCallback<Void>()
        {
            @Override
            public void onSuccess(Void result)
            {
                // Records, at success time, whether the location engine is running.
                clicks.add(LocationEngine.isStarted() ? "reported" : "not reported");
            }

            @Override
            public void onFailure(NorneRaException error)
            {
                clicks.add(error.toString());
            }
        };
        try
        {
            // With location never enabled and the engine stopped, the first report must not start
            // it.
            LocationEngine.stop();
            new AdClickManager(ad, null).registerClickWithCallback(app, callback);
            TestServer.await(() -> clicks.size() == 1);
            SdkInitializerTest.enableLocation(app);
            // init starts the engine; the report starts it again
            LocationEngine.stop();
            new AdClickManager(ad, null).registerClickWithCallback(app, callback);
            TestServer.await(() -> clicks.size() == 2);
            assertEquals("[not reported, reported]", clicks.toString());
        }
        finally
        {
            // Runs even on failure, so SDK state and the server port do not leak into later tests.
            SdkInitializerTest.resetSdk();
            server.stop();
        }
    }

    @Test
    public void clickIsReportedThenTheReturnToTheApp() throws Exception
    {
        final TestServer server = new TestServer();
        // A fresh tracker, so the analytics id below is new.
        AdEventTrackerTest.resetTracker();
        JSONObject json = AdModelsTest.adJson("native");
        json.put("ccurl", server.url("/c"));
        json.put("baurl", server.url("/b"));
        NativeAdvertisement ad = new NativeAdvertisement(json, AdType.NATIVE);
        // createAnalytics touches the database and so runs off the main thread. The id is then
        // passed to setLoadTime, and the record for it is read back later.
        final long analyticsId = AdEventTrackerTest.inBackground(() -> AdEventTracker.getInstance(app).createAnalytics());
        ad.setLoadTime(analyticsId);

        AdActivity.startActivityToPerformClick(app, ad, new AdClickUrls("https://shop.example/p", null));
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, shadowApp.getNextStartedActivity()).setup();
        // The screen built from that intent starts another AdActivity and stays open while the
        // click is reported to /c.
        assertEquals(AdActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        TestServer.await(() -> server.hits("/c") == 1);
        assertFalse(screen.get().isFinishing());

        // Moving the Robolectric clock 5 s forward, then pausing and resuming, acts out leaving
        // the app and coming back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        screen.pause().resume();
        TestServer.await(() ->
        {
            JSONObject record = AdEventTrackerTest.exported(new AnalyticsDatabaseHelper(app, null), analyticsId);
            return server.hits("/b") == 1 && record.has("back_to_app_duration") && record.has("click_fired");
        });
        // the time away, as the duration parameter and in analytics
        long away = Long.parseLong(server.requests.get(1).replace("/b?duration=", ""));
        assertTrue(away >= 5000 && away < 6000);
        assertEquals(away, AdEventTrackerTest.exported(new AnalyticsDatabaseHelper(app, null), analyticsId).getLong("back_to_app_duration"));
        // After the return the screen finishes.
        assertTrue(screen.get().isFinishing());
        server.stop();
    }
}
