package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import app.model.data.FeedItem;
import app.org.LayoutPagerAdapter;
import app.org.Preferences;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.lorvanix.penguen.R;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prinerel.sdk.PrineRelImpressionService;
import prinerel.sdk.PrineRelView;
import prinerel.sdk.base.PrineRelPreferences;

/** Interstitials (A25), the bottom banner and native ad rows (A26) and analytics (A27), as joined. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String INTER = "penguen-interstitial";
    private Main main;
    private Preferences prefs;
    private Thread uploader;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        Field started = Fabric.class.getDeclaredField("STARTED");
        started.setAccessible(true);
        ((List<?>) started.get(null)).clear();
        Tracker.HITS.clear();
        AppEventsLogger.EVENTS.clear();
        main = AppTestSupport.follow(Robolectric.buildActivity(Launcher.class).setup().get());
        prefs = Preferences.getInstance(main);
        AppTestSupport.await(() -> home().getAdapter() != null);
    }

    @After
    public void tearDown() throws Exception {
        if (uploader != null) {
            // The upload loop never returns; without preferences its interrupt handler ends it.
            Field instance = PrineRelPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            uploader.interrupt();
            uploader.join(5000);
        }
        AppTestSupport.stopApp();
    }

    private ListView home() {
        return ((LayoutPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(0).getListView();
    }

    private ActivityController<FeedDetail> openDetail() throws Exception {
        FeedItem item = (FeedItem) home().getAdapter().getItem(0);
        final ActivityController<FeedDetail> detail = Robolectric.buildActivity(FeedDetail.class,
                new Intent(main, FeedDetail.class).putExtra("FEED", item)).setup();
        AppTestSupport.await(() -> ((ListView) detail.get().findViewById(R.id.listView1)).getAdapter() != null);
        return detail;
    }

    private int zoneCount(String zone, String counter) throws Exception {
        JSONObject z = PrineRelPreferences.getInstance().getAdNetworkData().optJSONObject("zone*" + zone);
        return z == null ? 0 : z.optInt(counter);
    }

    /**
     * Moves the stored time of the last interstitial back, as if that many seconds had passed (the
     * app reads the wall clock, which Robolectric does not turn virtual in app classes).
     */
    private void age(long seconds) {
        prefs.set("KEY_LAST_INTERSTITIAL_SHOWN_AT", prefs.getLong("KEY_LAST_INTERSTITIAL_SHOWN_AT") - seconds * 1000);
    }

    private void tab(int position) {
        ((AHBottomNavigation) main.findViewById(R.id.bottomNavigation)).setCurrentItem(position);
        AppTestSupport.pass(500);
    }

    /** Scrolls the home list so that the given row is the first visible one, and lets it rest. */
    private void rest(int row) {
        ListView list = home();
        list.setSelection(row);
        AppTestSupport.pass(500);
        assertEquals(row, list.getFirstVisiblePosition());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppTestSupport.pass(500);
    }

    /** Waits for the next interstitial placeholder shown and returns its text. */
    private String interstitial(final int shownBefore) throws Exception {
        final List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        AppTestSupport.await(() -> shown.size() > shownBefore);
        return AppTestSupport.texts(shown.get(shown.size() - 1).getWindow().getDecorView()).toString();
    }

    private static String text(View view) throws Exception {
        AppTestSupport.await(() -> !AppTestSupport.texts(view).isEmpty());
        return AppTestSupport.texts(view).toString();
    }

    // A25: a tab switch asks for an interstitial. The first ask only starts the clock; one is
    // loaded and shown only once intersitialInterval (1800 s) has passed since the last one.
    @Test
    public void interstitialOnTabSwitchOnceThePeriodHasPassed() throws Exception {
        tab(1);
        assertTrue(prefs.getLong("KEY_LAST_INTERSTITIAL_SHOWN_AT") > 0);
        age(1790);
        tab(0);
        assertEquals(0, zoneCount(INTER, "Request"));
        age(11);
        tab(1);
        assertTrue(interstitial(0).matches("\\[Interstitial ad: (ADMOB|REVMOB) .*"));
        tab(0);
        assertEquals(1, zoneCount(INTER, "Request"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // A25: opening a detail prepares an interstitial, which its stop shows without a new load; the
    // home interstitial comes when the home list rests past its third row, after
    // homeIntersitialInterval (21600 s).
    @Test
    public void detailPreparesInterstitialAndHomeListAsksForItsOwn() throws Exception {
        prefs.set("KEY_LAST_INTERSTITIAL_SHOWN_AT", 1L);
        ActivityController<FeedDetail> detail = openDetail();
        AppTestSupport.await(() -> zoneCount(INTER, "Filled") == 1);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // A second detail finds the ad ready and unshown; the stop still shows it.
        openDetail();
        detail.pause().stop();
        assertTrue(interstitial(0).startsWith("[Interstitial ad: "));
        assertEquals(1, zoneCount(INTER, "Request"));

        age(1801);
        rest(3);
        assertEquals(0, zoneCount("penguen-home-interstitial", "Request"));
        age(21600);
        rest(2);
        assertEquals(0, zoneCount("penguen-home-interstitial", "Request"));
        rest(3);
        assertEquals("[Interstitial ad: DISPLAYIO (display-io-1)]", interstitial(1));
    }

    // A26: the bottom banner fills ad_container (a new one at most every 10 s) and the native rows
    // of the feed and the detail show the network the waterfall picked; the ad server gets the
    // zone requests with the counters.
    @Test
    public void bottomBannerAndNativeRows() throws Exception {
        assertTrue(text(main.findViewById(R.id.ad_container)).matches("\\[Ad: (ADMOB|FACEBOOK|PUBNATIVE) .*"));
        List<View> rows = new ArrayList<>();
        ActivityController<FeedDetail> detail = openDetail();
        for (ListView list : new ListView[]{home(), (ListView) detail.get().findViewById(R.id.listView1)}) {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) instanceof PrineRelView)
                    rows.add(((PrineRelView) list.getAdapter().getItem(i)).getView());
        }
        assertEquals(2, rows.size());
        for (View row : rows) {
            assertEquals(R.id.ad_container_row, ((View) row.getParent()).getId());
            assertTrue(text(row).matches("\\[Ad: (FACEBOOK|ADMOB) .*"));
        }

        ViewGroup bottom = (ViewGroup) detail.get().findViewById(R.id.ad_container);
        text(bottom);
        View banner = bottom.getChildAt(0);
        detail.pause().stop().restart().start().resume();
        AppTestSupport.pass(1000);
        assertSame(banner, bottom.getChildAt(0));
        // The last banner call is moved 10 s back (wall clock, see age) instead of waiting.
        Field last = app.org.BaseAppCompatActivity.class.getDeclaredField("lastBannerCall");
        last.setAccessible(true);
        last.setLong(detail.get(), last.getLong(detail.get()) - 10000);
        detail.pause().stop().restart().start().resume();
        AppTestSupport.await(() -> bottom.getChildCount() > 0 && bottom.getChildAt(0) != banner);

        final PrineRelImpressionService service = Robolectric.buildService(PrineRelImpressionService.class).create().get();
        final Method handle = PrineRelImpressionService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        uploader = new Thread(() -> {
            try {
                handle.invoke(service, (Intent) null);
            } catch (Exception ended) {
            }
        });
        uploader.start();
        AppTestSupport.await(() -> AppTestSupport.adServer.counts().getJSONObject("Zone").length() == 2);
        JSONObject zones = AppTestSupport.adServer.counts().getJSONObject("Zone");
        assertEquals(3, zones.getJSONObject("penguen-home-bottom").getInt("Request"));
        assertEquals(3, zones.getJSONObject("penguen-native").getInt("Request"));
    }

    // A27: screens and events reach Google Analytics and Facebook app events; Crashlytics starts
    // through Fabric with Main.
    @Test
    public void analyticsScreensAndEvents() throws Exception {
        assertTrue(Fabric.isStarted(Crashlytics.class));
        tab(1);
        FeedItem item = (FeedItem) home().getAdapter().getItem(0);
        openDetail();
        List<String> screens = new ArrayList<>();
        Map<String, String> event = null;
        for (Map<String, String> hit : Tracker.HITS)
            if ("screenview".equals(hit.get("&t"))) screens.add(hit.get("&cd"));
            else event = hit;
        assertEquals("[" + main.getString(R.string.ga_main_page) + ", " + main.getString(R.string.ga_explore) + ", "
                + main.getString(R.string.ga_feed_detail) + "]", screens.toString());
        String category = item.headItem.type.equals("author") ? "detail_with_author" : "detail_with_section";
        assertEquals(category + "|" + item.guid + " - " + item.headItem.title, event.get("&ec") + "|" + event.get("&el"));
        assertTrue(AppEventsLogger.EVENTS.toString(), AppEventsLogger.EVENTS.toString().contains("fb_content_type=" + category));
    }
}
