/*
 * Drives the app's browsing screens in Robolectric, with setUp calling AppTestSupport.startApp and
 * tearDown calling stopApp around each test. Each test builds a Launcher or DeepLinkDirector
 * activity and walks the screens it starts through AppTestSupport.follow to a Main, FeedDetail or
 * Login screen. The lists are then read as short row tags through rows, and awaitRows polls them
 * until they reach an exact size. Shared static state such as Static.ANNOUNCEMENTS and
 * Static.LoginPageReason, and Preferences values, are checked directly, so each test relies on
 * that setUp and tearDown pairing.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.model.data.AnnouncementItem;
import app.model.data.FeedItem;
import app.observer.PenguenObserver;
import app.observer.PenguenSubscription;
import app.org.LayoutPagerAdapter;
import app.org.Preferences;
import app.org.Static;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.sun.net.httpserver.HttpServer;
import com.lorvanix.penguen.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import prinerel.sdk.PrineRelView;
import server.ApiServer;

/** Browsing jobs, run from app.Launcher (or a link) as a user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopApp();
    }

    /**
     * Builds Launcher through its full lifecycle and returns the screen it leads to, which the
     * return type requires to be Main.
     */
    private static Main launch() throws Exception {
        return AppTestSupport.follow(Robolectric.buildActivity(Launcher.class).setup().get());
    }

    /**
     * Page 0 is the home feed and page 2 the announcements list in the tests below; the adapter's
     * item for that page supplies the ListView.
     */
    private static ListView list(Main main, int page) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        return ((LayoutPagerAdapter) pager.getAdapter()).getItem(page).getListView();
    }

    /** The list's rows: guid of a feed item, id of an announcement, "AD" for an ad, "-" otherwise. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter, before the list is filled, yields an empty list instead of failing, so
        // awaitRows can poll from the very start.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // For example, a feed item with guid c01 gives "c01", an announcement with id 3 gives
            // "#3", and a row that is neither nor an ad gives "-".
            rows.add(item instanceof FeedItem ? ((FeedItem) item).guid : item instanceof AnnouncementItem ? "#" + ((AnnouncementItem) item).id
                    : item instanceof PrineRelView ? "AD" : "-");
        }
        return rows;
    }

    /**
     * Matches only an exact count, so a list that grows past count keeps the wait going; callers
     * pass the exact size they expect.
     */
    private static void awaitRows(final ListView list, final int count) throws Exception {
        AppTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == count;
            }
        });
    }

    /**
     * Position 2 of the bottom navigation is the announcements tab in these tests, and an empty
     * text means no badge is shown.
     */
    private static String badge(Main main) {
        AHBottomNavigation navigation = (AHBottomNavigation) main.findViewById(R.id.bottomNavigation);
        return ((TextView) navigation.getViewAtPosition(2).findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification)).getText().toString();
    }

    /**
     * A user's pull on the list: down, a long drag down, up. The spinner's animation ends only
     * when it is drawn, which this host does not do, so its end is played.
     */
    private static void pull(View view) throws Exception {
        // All events share one down time t and step 20 ms apart: down at y=20, moves to y=450 by
        // t+80, then up at t+120 at the same y, a 430 px drag.
        long t = SystemClock.uptimeMillis();
        int[] ys = {20, 40, 150, 300, 450};
        for (int i = 0; i < ys.length; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 450, 0));
        // view must be a SwipeRefreshLayout, or reading its private mCircleView field throws
        // IllegalArgumentException; onAnimationEnd is then invoked on that spinner view by
        // reflection.
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        spinner.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner.get(view));
    }

    @Test
    public void deepLinksOpenTheItemOrTheAccessCodePage() throws Exception {
        // A /contents/<guid>/view link passes through Launcher to FeedDetail, whose first list
        // item must be the content named in the path.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/contents/c03/view"));
        Launcher launcher = AppTestSupport.follow(Robolectric.buildActivity(DeepLinkDirector.class, link).setup().get());
        final FeedDetail detail = AppTestSupport.follow(AppTestSupport.follow(launcher));
        final ListView items = (ListView) detail.findViewById(R.id.listView1);
        // Polls until the detail list has an adapter, since reading its first item before then
        // would fail on null.
        AppTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.getAdapter() != null;
            }
        });
        assertEquals("c03", ((FeedItem) items.getAdapter().getItem(0)).guid);

        // Reason 2 goes with type=profile, while the typeless link below gives reason 1.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/verify?guid=g-77&code=482913&type=profile"));
        launcher = AppTestSupport.follow(Robolectric.buildActivity(DeepLinkDirector.class, link).setup().get());
        Login login = AppTestSupport.follow(AppTestSupport.follow(launcher));
        assertEquals(View.VISIBLE, login.findViewById(R.id.email_register_code_input_area).getVisibility());
        assertEquals("482913", ((TextView) login.findViewById(R.id.email_code)).getText().toString());
        assertEquals(2, Static.LoginPageReason);
        assertEquals("g-77", Preferences.getInstance(login).getString("KEY_LAST_USED_ACCESS_CODE"));

        // A link without a type opens the code page too; one without a path opens the app.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/verify?guid=g-78&code=482914"));
        // Same three-step chain as the profile link, from director to Launcher to the next
        // screens; only the static reason is checked afterwards.
        AppTestSupport.follow(AppTestSupport.follow(AppTestSupport.follow(Robolectric.buildActivity(DeepLinkDirector.class, link).setup().get())));
        assertEquals(1, Static.LoginPageReason);
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/"));
        // With no path the director's first follow is already a Launcher, and no further screen is
        // followed.
        assertTrue(AppTestSupport.follow(Robolectric.buildActivity(DeepLinkDirector.class, link).setup().get()) instanceof Launcher);
    }

    @Test
    public void mainHasFourTabsRefreshesOnReselectOpensSearchWarnsWhenOfflineAndExitsOnSecondBack() throws Exception {
        Main main = launch();
        AHBottomNavigation navigation = (AHBottomNavigation) main.findViewById(R.id.bottomNavigation);
        assertEquals(4, navigation.getItemsCount());
        ListView home = list(main, 0);
        // Home starts with 7 rows; their order is checked in
        // homeFeedPagesAtTheEndRefreshesOnPullAndPlacesAds.
        awaitRows(home, 7);
        // Selecting the tab that is already current clears the home list at once and reloads it,
        // so the count drops to 0 before returning to 7.
        navigation.setCurrentItem(0);
        assertEquals(0, rows(home).size());
        awaitRows(home, 7);

        shadowOf(main).clickMenuItem(R.id.action_search);
        assertTrue(AppTestSupport.follow(main) instanceof Search);

        // An observer that unregisters itself when notified does not keep the next one from it.
        PenguenSubscription.getInstance().addObserver("NetworkStatusChanged", new PenguenObserver() {
            @Override
            public void update(String action, Object... data) {
                PenguenSubscription.getInstance().removeObserver(action, this);
            }
        });
        // This second observer must still get exactly one call although the first one removed
        // itself while being notified.
        final List<Object> told = new ArrayList<>();
        PenguenSubscription.getInstance().addObserver("NetworkStatusChanged", (action, data) -> told.add(data[0]));
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus a connectivity broadcast makes the app report "disconnected" and
        // show the connection-lost popup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.pass(100);
        assertEquals(Arrays.asList("disconnected"), told);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(AppTestSupport.texts(popup.getContentView()).contains(main.getString(R.string.connection_lost)));
        popup.getContentView().findViewById(R.id.close_img_btn).performClick();
        assertFalse(popup.isShowing());

        // The first back only shows the exit toast and keeps Main open; only a second back
        // finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeFeedPagesAtTheEndRefreshesOnPullAndPlacesAds() throws Exception {
        Main main = launch();
        ListView home = list(main, 0);
        awaitRows(home, 7);
        // An ad sits at index 3, between the first three items and c03, and a "-" row closes the
        // list.
        assertEquals(Arrays.asList("c01", "c02", "a01", "AD", "c03", "s01", "-"), rows(home));
        // Building the view for row 3 places the ad's view in that row's ad container, so the
        // parent check only holds after getView.
        View adRow = home.getAdapter().getView(3, null, home);
        assertEquals(adRow.findViewById(R.id.ad_container_row), ((PrineRelView) home.getAdapter().getItem(3)).getView().getParent());

        // Selecting the last row loads the next page: six more items and a second ad at index 9
        // bring 7 rows to 13, with "-" still last.
        home.setSelection(6);
        awaitRows(home, 13);
        assertEquals(Arrays.asList("c01", "c02", "a01", "AD", "c03", "s01", "t01", "g01", "c04", "AD", "c05", "c06", "-"), rows(home));

        // Back at the top, a pull reloads from the first page, so the list returns to 7 rows
        // starting with c01.
        home.setSelection(0);
        AppTestSupport.pass(100);
        pull(main.findViewById(R.id.swipeRefreshLayout));
        awaitRows(home, 7);
        assertEquals("c01", rows(home).get(0));
    }

    @Test
    public void announcementsListNewestFirstWithABadgeForNewOnesResetWhenSelected() throws Exception {
        Main main = launch();
        ListView list = list(main, 2);
        // Announcements come newest first, each followed by a "-" row, so three announcements give
        // six rows.
        awaitRows(list, 6);
        assertEquals(Arrays.asList("#3", "-", "#2", "-", "#1", "-"), rows(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Yaz seçkisi", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        // The oldest one is 16 days old, so it does not count as new.
        assertEquals("2", badge(main));

        ((AHBottomNavigation) main.findViewById(R.id.bottomNavigation)).setCurrentItem(2);
        // After the tab is selected the badge clears and the newest id seen, 3, is stored under
        // KEY_LAST_ANNOUNCEMENT.
        AppTestSupport.pass(100);
        assertEquals("", badge(main));
        assertEquals(3, Preferences.getInstance(main).getInt("KEY_LAST_ANNOUNCEMENT", 0));

        // Seen ones do not count again on the next start.
        Static.ANNOUNCEMENTS = null;
        // Clearing the cached announcements makes the relaunch fetch them again, and the await
        // below waits for that fetch.
        final Main again = launch();
        AppTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Static.ANNOUNCEMENTS != null;
            }
        });
        assertEquals("", badge(again));
        // The first screen's list got the new answer too, in place of its rows.
        assertEquals(Arrays.asList("#3", "-", "#2", "-", "#1", "-"), rows(list));
    }

    @Test
    public void announcementsShowTheNoContentRowWhenTheListCannotBeHad() throws Exception {
        // The Launcher's started intent is captured by hand so the server can be stopped before
        // Main is created from it.
        final Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        final Intent[] next = new Intent[1];
        AppTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (next[0] = shadowOf(launcher).getNextStartedActivity()) != null;
            }
        });
        // With the API server stopped, Main's announcements request gets no list.
        ApiServer.stop();
        Main main = Robolectric.buildActivity(Main.class, next[0]).setup().get();
        ListView list = list(main, 2);
        // Only one row remains, and its sole text is the announcement_empty string.
        awaitRows(list, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList(main.getString(R.string.announcement_empty)), AppTestSupport.texts(row));

        // A server that answers first with an empty list: the next load still comes.
        final AtomicInteger asked = new AtomicInteger();
        // A plain HttpServer takes the API port in place of the stopped server for the rest of the
        // test.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", AppTestSupport.API_PORT), 0);
        server.createContext("/announcements/list", x -> {
            x.sendResponseHeaders(200, 0);
            // getAndIncrement returns 0 only on the first request, so call 1 gets
            // {"announcements":[]} and every later call a single announcement with id 9.
            x.getResponseBody().write(("{\"announcements\":[" + (asked.getAndIncrement() == 0 ? "" : "{\"id\":9}") + "]}").getBytes());
            x.close();
        });
        server.start();
        try {
            // Each poll requests announcements again until the server has had two requests; the
            // list then shows the id 9 announcement and its "-" row.
            AppTestSupport.await(() -> {
                Static.GetAnnouncements(main);
                return asked.get() == 2;
            });
            awaitRows(list, 2);
        } finally {
            // Stopping in finally frees the port even when a wait fails, so later tests can bind
            // it.
            server.stop(0);
        }
    }
}
