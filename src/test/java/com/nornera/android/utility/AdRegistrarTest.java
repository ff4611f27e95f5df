/*
 * Drives AdRegistrar against a local TestServer to check that each view-tracking URL is sent until
 * it succeeds and never again after that. It then checks ViewChecker's visible-area and
 * elapsed-time rules, and TouchTracker's idea of a recent touch, on a laid-out Robolectric
 * activity. A fresh server and a tracker reset before each test keep hit counts and state from
 * leaking between tests.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdType;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AdRegistrarTest
{
    private TestServer server;

    @Before
    public void setUp() throws Exception
    {
        server = new TestServer();
        AdEventTrackerTest.resetTracker();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    @Test
    public void eachViewUrlIsFiredOnce() throws Exception
    {
        JSONObject json = AdModelsTest.adJson("native");
        json.put("viurl", server.url("/v"));
        // "/v" appears both as viurl and inside viurls, yet the hit counts below show it is
        // requested once. The test expects the path under /fail to end in FAILURE.
        json.put("viurls", new JSONArray().put(server.url("/v")).put(server.url("/v2")).put(server.url("/fail/v3")));
        final NativeAdvertisement ad = new NativeAdvertisement(json, AdType.NATIVE);
        final AdRegistrar registrar = new AdRegistrar(ad);

        assertTrue(registrar.registerAll(org.robolectric.RuntimeEnvironment.getApplication()));
        // The package-private status map is read through TestServer.await rather than right after
        // registerAll, and the check holds only once all three URLs have an outcome.
        TestServer.await(() ->
        {
            return registrar.registrationStatuses.get(server.url("/fail/v3")) == RegistrationStatus.FAILURE
                    && registrar.registrationStatuses.get(server.url("/v2")) == RegistrationStatus.REGISTERED
                    && registrar.registrationStatuses.get(server.url("/v")) == RegistrationStatus.REGISTERED;
        });
        // a second round sends only the URL that failed
        assertFalse(registrar.registerAll(org.robolectric.RuntimeEnvironment.getApplication()));
        // Two hits on the failing path and one hit on each succeeding path show that REGISTERED
        // URLs are skipped on the second round.
        TestServer.await(() -> server.hits("/fail/v3") == 2);
        assertEquals(1, server.hits("/v"));
        assertEquals(1, server.hits("/v2"));
    }

    @Test
    public void viewCheckerAndTouchTracker()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        FrameLayout box = new FrameLayout(activity);
        box.addView(view, new FrameLayout.LayoutParams(200, 100));
        FrameLayout root = new FrameLayout(activity);
        root.addView(box, new FrameLayout.LayoutParams(200, 150));
        activity.setContentView(root);
        // Running the main looper lets layout finish, so the view has its 200 by 100 size inside
        // the 200 by 150 box before any visibility check.
        shadowOf(Looper.getMainLooper()).idle();

        ViewChecker checker = new ViewChecker();
        assertTrue(checker.isViewShown(view, 100));
        // Moving the view down 100 px inside the 150 px box leaves only rows 100 to 150 on screen.
        // That is 50 of its 100 px height, so exactly 50 percent passes and 51 fails.
        view.setTranslationY(100);
        assertTrue(checker.isViewShown(view, 50));
        assertFalse(checker.isViewShown(view, 51));
        view.setVisibility(View.GONE);
        // A GONE view counts as not shown for any percentage, even 1.
        assertFalse(checker.isViewShown(view, 1));
        // isElapsed is inclusive: equal values count as elapsed, and one short does not.
        assertTrue(checker.isElapsed(1000, 1000));
        assertFalse(checker.isElapsed(999, 1000));

        TouchTracker tracker = new TouchTracker(view);
        // Ten seconds after the tracker is created, with no touch at all, it reports nothing
        // recent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertFalse(tracker.wasRecentlyTouched());
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A press alone does not count; the touch is recorded only when ACTION_UP arrives.
        assertFalse(tracker.wasRecentlyTouched());
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(tracker.wasRecentlyTouched());
        // Two seconds after the lift, the touch is no longer recent.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        assertFalse(tracker.wasRecentlyTouched());
    }
}
