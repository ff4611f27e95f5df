/*
 * Tests the ad SDK's formats against a local HTTP server started before and stopped after each
 * test. The server logs every request path in hits and answers by suffix, so tests can check which
 * creatives, videos and tracking URLs were fetched. Preload tests wait on listener results or on a
 * file URI for the video; display tests launch DioGenericActivity through show, find views by type
 * and drive the main looper clock, the shadow media player and touch events, then check started
 * intents and ShadowLog output.
 */
package io.display.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import io.display.sdk.DioActivity;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.DioSdkException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DisplayAdsTest {
    /**
     * Served for every .mp4 path; preloaded files are compared against these bytes.
     */
    static final byte[] VIDEO = "not really an mp4".getBytes();
    HttpServer server;
    /**
     * Written from the server thread and read by the test, hence copy-on-write; holds paths only,
     * without query strings.
     */
    final List<String> hits = new CopyOnWriteArrayList<String>();
    final List<String> results = new ArrayList<String>();
    /**
     * Appends one entry per callback, so results.get(n) is the n-th preload outcome in this test.
     */
    final AdPreloadListener listener = new AdPreloadListener() {
        public void onLoaded() { results.add("loaded"); }
        public void onError() { results.add("error"); }
    };

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] image = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.add(path);
            // The suffix picks the body: the 4x4 PNG, the video bytes, or nothing for any other
            // path.
            byte[] body = path.endsWith(".png") ? image : path.endsWith(".mp4") ? VIDEO : new byte[0];
            // Paths starting with /missing get 404; a length of -1 declares no response body.
            ex.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 10 ms, idling the main looper so posted callbacks run; the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    static boolean logged(String text) {
        // Matches by substring against every message logged under the SDK's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("io.display.sdk")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    void assertPreloaded(Ad ad, String videoUrl) throws Exception {
        // Waits until the ad reports a file URI for the URL, then checks the stored bytes equal
        // VIDEO and deletes the file so no copy is left for later tests.
        waitFor(() -> "file".equals(ad.getPreloadedFileUri(videoUrl).getScheme()));
        File file = new File(ad.getPreloadedFileUri(videoUrl).getPath());
        assertTrue(Arrays.equals(VIDEO, Files.readAllBytes(file.toPath())));
        file.delete();
    }

    static <T extends View> T find(View v, Class<T> type, int index) {
        // Indexes the pre-order list from all, so index 0 is the first match at any depth; too few
        // matches throw IndexOutOfBoundsException.
        return type.cast(all(v, type).get(index));
    }

    /**
     * Collects v itself first, then each child's matches in child order.
     */
    static List<View> all(View v, Class<?> type) {
        List<View> found = new ArrayList<View>();
        if (type.isInstance(v)) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    static DioGenericActivity show(Ad ad) {
        Application app = RuntimeEnvironment.getApplication();
        DioGenericActivity.start(app, ad);
        // The started intent is only recorded, so it is taken back and used to build and set up
        // the activity.
        return Robolectric.buildActivity(DioGenericActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bannerPreloadFetchesCtvAndReportsErrors() throws Exception {
        new InfeedBanner("banner", new JSONObject().put("ctv", url("/ctv.png"))).preload(listener);
        waitFor(() -> results.size() == 1);
        assertEquals("loaded", results.get(0));
        assertTrue(hits.contains("/ctv.png") && logged("onAdReady"));

        // The 404 on /missing.png turns into onError and a log line naming the URL.
        new InfeedBanner("banner", new JSONObject().put("ctv", url("/missing.png"))).preload(listener);
        waitFor(() -> results.size() == 2);
        assertEquals("error", results.get(1));
        assertTrue(logged("could not retrieve ctv : " + url("/missing.png")));

        // Without a ctv key the preload throws DioSdkException at once instead of calling the
        // listener.
        assertThrows(DioSdkException.class, () -> new InfeedBanner("banner", new JSONObject()).preload(listener));
    }

    @Test
    public void infeedVideoPreloadFetchesCardAndVideo() throws Exception {
        InfeedVideo ad = new InfeedVideo("video", new JSONObject().put("landingCard", url("/card.png")).put("video", url("/v.mp4")));
        ad.preload(listener);
        // Card and video together produce a single loaded callback.
        waitFor(() -> results.size() == 1);
        assertEquals("loaded", results.get(0));
        assertTrue(hits.contains("/card.png"));
        assertPreloaded(ad, url("/v.mp4"));
    }

    @Test
    public void infeedVastVideoPreloadFetchesFirstVideo() throws Exception {
        JSONObject video = new JSONObject().put("url", url("/vast.mp4"));
        InfeedVastVideo ad = new InfeedVastVideo("vast", new JSONObject().put("videos", new JSONArray().put(video)));
        // A null listener is accepted; completion is detected through the file URI instead.
        ad.preload(null);
        assertPreloaded(ad, url("/vast.mp4"));
    }

    @Test
    public void htmlInterstitialShowsMarkupClosesAfterFiveSecondsAndRedirects() throws Exception {
        String markup = "<html><body style='color:#333'><a href='" + url("/landing") + "'>go 100%</a></body></html>";
        // jsEnabled true must switch JavaScript on in the WebView's settings.
        DioGenericActivity act = show(new InterstitialHtml("html", new JSONObject().put("markup", markup).put("imp", url("/imp")).put("jsEnabled", true)));
        View root = act.getWindow().getDecorView();
        final WebView web = find(root, WebView.class, 0);
        assertEquals("base64", shadowOf(web).getLastLoadData().encoding);
        assertEquals(markup, new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), "UTF-8"));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        TextView close = find(root, TextView.class, 0);
        // After one idle without advancing the clock the close text reads 5.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", close.getText().toString());
        // Neither back nor a click closes the ad while the countdown runs.
        act.onBackPressed();
        close.performClick();
        assertFalse(act.isFinishing());
        // Advancing the clock 5 s ends the countdown; the close text becomes X, and a click now
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("X", close.getText().toString());
        close.performClick();
        assertTrue(act.isFinishing());

        // API 24+ WebViews report a link tap through the WebResourceRequest overload.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url("/landing")); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
        // The tap starts DioActivity, which in turn starts an intent for the landing URI and
        // finishes itself.
        Intent redirect = shadowOf(act).getNextStartedActivity();
        assertEquals(DioActivity.class.getName(), redirect.getComponent().getClassName());
        DioActivity dio = Robolectric.buildActivity(DioActivity.class, redirect).setup().get();
        assertEquals(Uri.parse(url("/landing")), shadowOf(dio).getNextStartedActivity().getData());
        assertTrue(dio.isFinishing());
    }

    @Test
    public void vastInterstitialPlaysTracksSkipsAndClicks() throws Exception {
        JSONObject events = new JSONObject();
        // Each tracking event gets one URL under /t/, named after the event so hits shows which
        // fired.
        for (String e : new String[] {"start", "firstQuartile", "midPoint", "thirdQuartile", "complete", "click"}) {
            events.put(e, new JSONArray().put(url("/t/" + e)));
        }
        JSONObject video = new JSONObject().put("url", url("/ad.mp4")).put("width", 360).put("height", 640);
        // An 8 s video skippable after 3 s, with a click URL, one impression URL and a progress
        // URL at offset 5.
        InterstitialVastVideo ad = new InterstitialVastVideo("vastInt", new JSONObject()
                .put("videos", new JSONArray().put(video)).put("duration", 8).put("skippableIn", 3)
                .put("clickUrl", url("/click")).put("trackingEvents", events)
                .put("impressions", new JSONArray().put(url("/t/impression")))
                .put("progressEvents", new JSONArray().put(new JSONObject().put("offset", 5).put("url", url("/t/at5")))));
        ad.preload(null);
        waitFor(() -> "file".equals(ad.getPreloadedFileUri(url("/ad.mp4")).getScheme()));
        DioGenericActivity act = show(ad);
        View root = act.getWindow().getDecorView();
        VideoView videoView = find(root, VideoView.class, 0);
        // The VideoView plays the preloaded local file, not the remote URL; deleting the file
        // afterwards does not change the URI string the shadow holds.
        assertEquals(ad.getPreloadedFileUri(url("/ad.mp4")).toString(), shadowOf(videoView).getVideoURIString());
        new File(ad.getPreloadedFileUri(url("/ad.mp4")).getPath()).delete();

        String played = shadowOf(videoView).getVideoURIString();
        // Registers 8000 ms of duration for that source so prepare succeeds, then hands the
        // prepared player to the activity's listener by hand.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played), new ShadowMediaPlayer.MediaInfo(8000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(played);
        player.prepare();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        TextView skip = find(root, TextView.class, 0);
        List<String> skipTexts = new ArrayList<String>();
        // Seeks to each whole second from 0 to 8 and advances the clock 1600 ms, recording the
        // skip text; index n is the text after second n.
        for (int second = 0; second <= 8; second++) {
            videoView.seekTo(second * 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            skipTexts.add(skip.getText().toString());
        }
        // With skippableIn 3, one second in leaves 3 - 1 = 2, and from second 3 the text is just
        // Skip.
        assertEquals("Skip in 2", skipTexts.get(1));
        assertEquals("Skip", skipTexts.get(3));
        // Impression, quartile, completion and offset URLs are all expected among the server's
        // hits.
        waitFor(() -> hits.containsAll(Arrays.asList("/t/impression", "/t/start", "/t/firstQuartile",
                "/t/midPoint", "/t/thirdQuartile", "/t/complete", "/t/at5")));

        // An ACTION_UP touch on the video counts as a click: it starts an intent whose clk extra
        // is the click URL and fires the click tracker.
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent redirect = shadowOf(act).getNextStartedActivity();
        assertEquals(url("/click"), redirect.getStringExtra("clk"));
        waitFor(() -> hits.contains("/t/click"));
        // Two ticks see each second; the offset's URL is still called once.
        assertEquals(1, Collections.frequency(hits, "/t/at5"));

        // Skip finishes the activity; the completion callback afterwards still logs onAdCompleted.
        skip.performClick();
        assertTrue(act.isFinishing());
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(logged("onAdCompleted"));
    }

    @Test
    public void vastInterstitialTurnsTheScreenToTheVideoAndRendersAgain() throws Exception {
        JSONObject video = new JSONObject().put("url", url("/wide.mp4")).put("width", 640).put("height", 360);
        // A 640x360 video with no preload, so the activity has only the remote URL to play.
        InterstitialVastVideo ad = new InterstitialVastVideo("wide", new JSONObject().put("videos", new JSONArray().put(video)).put("duration", 8));
        Application app = RuntimeEnvironment.getApplication();
        DioGenericActivity.start(app, ad);
        ActivityController<DioGenericActivity> controller = Robolectric.buildActivity(DioGenericActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Wider than tall, so the activity asks for user landscape and shows no VideoView before
        // the configuration turns landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, controller.get().getRequestedOrientation());
        assertTrue(all(controller.get().getWindow().getDecorView(), VideoView.class).isEmpty());

        // Switching the qualifiers to landscape and recreating the activity renders the ad again,
        // now with a VideoView.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        VideoView videoView = find(controller.get().getWindow().getDecorView(), VideoView.class, 0);
        assertEquals(url("/wide.mp4"), shadowOf(videoView).getVideoURIString());
        // A playback error is handled and closes the ad, without reporting it completed.
        assertTrue(shadowOf(videoView).getOnErrorListener().onError(null, 1, 0));
        assertTrue(controller.get().isFinishing());
    }
}
