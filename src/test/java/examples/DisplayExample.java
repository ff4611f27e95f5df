/*
 * Walks an ad SDK's flows end to end and prints what each step yields. A local server answers
 * every request with one small PNG and status 200 and logs the path. The infeed banner preload is
 * polled on the main looper; then an HTML interstitial is built by reflection, launched as a
 * DioGenericActivity, stepped through its close countdown on the looper clock and tapped to reach
 * DioActivity, whose started intent and the SDK's log lines end the printout.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.ads.Ad;
import io.display.sdk.ads.AdPreloadListener;
import io.display.sdk.ads.InfeedBanner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Preloads a display.io infeed banner whose creative is served here, then renders an HTML
 * interstitial, waits out its close countdown and follows a link tap.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayExample {

    @Test
    public void run() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 8x8 ARGB bitmap; PNG is lossless, so the quality 100 is ignored.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] creative = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            System.out.println("  server: GET " + ex.getRequestURI());
            ex.sendResponseHeaders(200, creative.length);
            OutputStream out = ex.getResponseBody();
            out.write(creative);
            out.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("device props: " + Controller.getInstance().deviceDescriptor.getProps());

        // A one-element array lets the anonymous listener store its result, since captured locals
        // must be effectively final.
        final String[] result = {null};
        new InfeedBanner("banner-1", new JSONObject().put("ctv", base + "/banner.png")).preload(new AdPreloadListener() {
            public void onLoaded() { result[0] = "loaded"; }
            public void onError() { result[0] = "error"; }
        });
        // Up to 500 rounds of 10 ms, about 5 s; idling runs listener calls posted to the main
        // looper, and on timeout the result stays null and prints as null.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("banner preload: " + result[0]);

        // The format's constructor is package-private: the SDK's ad creator (not in this tree) builds it.
        Constructor<?> ctor = Class.forName("io.display.sdk.ads.InterstitialHtml").getDeclaredConstructor(String.class, JSONObject.class);
        // Needed because the constructor is not public; without it newInstance throws
        // IllegalAccessException.
        ctor.setAccessible(true);
        String markup = "<html><body><h1>Penguen</h1><a href='" + base + "/landing'>Open</a></body></html>";
        Ad ad = (Ad) ctor.newInstance("interstitial-1", new JSONObject().put("markup", markup).put("imp", base + "/imp").put("jsEnabled", false));
        Application app = RuntimeEnvironment.getApplication();
        DioGenericActivity.start(app, ad);
        // Robolectric records the started intent instead of launching it; building from that
        // intent and calling setup drives create, start and resume.
        DioGenericActivity act = Robolectric.buildActivity(DioGenericActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = (WebView) find(act.getWindow().getDecorView(), WebView.class);
        TextView close = (TextView) find(act.getWindow().getDecorView(), TextView.class);
        // The markup is loaded base64-encoded, so it is decoded back to text for printing.
        System.out.println("interstitial shows (" + shadowOf(web).getLastLoadData().encoding + "): "
                + new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), "UTF-8"));
        // The first pass idles without advancing the clock and each later pass advances 1 s,
        // giving texts at 0 to 4 s; the tests expect "5" at first and "X" at 5 s.
        for (int s = 0; s < 5; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s == 0 ? 0 : 1));
            System.out.println("  close button after " + s + " s: " + close.getText());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("  close button after 5 s: " + close.getText());

        System.out.println("tapping the link");
        // Calls the client's String overload directly, the form older WebViews use for a link tap.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/landing");
        Intent redirect = shadowOf(act).getNextStartedActivity();
        System.out.println("  started " + redirect.getComponent().getShortClassName() + " cmd=" + redirect.getStringExtra("cmd") + " clk=" + redirect.getStringExtra("clk"));
        System.out.println("  interstitial closed: " + act.isFinishing());
        // Building DioActivity from the redirect intent lets it start its own activity, whose data
        // is printed.
        DioActivity dio = Robolectric.buildActivity(DioActivity.class, redirect).setup().get();
        System.out.println("  DioActivity opens: " + shadowOf(dio).getNextStartedActivity().getData());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("io.display.sdk")) {
            System.out.println("sdk log: " + item.msg);
        }
        server.stop(0);
    }

    /**
     * Depth-first, pre-order: returns the first view of the given type, checking v itself first,
     * or null; the instanceof test in the loop condition keeps leaf views out of the cast.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
