package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.observer.PenguenSubscription;
import app.org.AnalyticsHelper;
import app.org.Preferences;
import app.org.Static;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelPreferences;
import prinerel.stub.PrineRelAdServer;
import server.ApiServer;
import server.GraphServer;

/**
 * Runs the app as a user would in the Robolectric host: a fresh process state for each test, the
 * stand-ins of the API server (on the port the app's api_base_url names), the Graph API and the ad
 * server, and helpers that let time pass
 * and follow the activities the app starts.
 */
public final class AppTestSupport {
    public static final int API_PORT = 8089;
    /** The ad server stand-in, which keeps the counts it receives. */
    public static PrineRelAdServer adServer;

    private AppTestSupport() {
    }

    /** Clears the app's process-wide state, as a new process would have it, and starts the server. */
    public static void startApp() throws Exception {
        set(Preferences.class, "instance", null);
        set(AnalyticsHelper.class, "instance", null);
        set(PenguenSubscription.class, "instance", null);
        set(app.org.RequestManager.class, "instance", null);
        set(Config.class, "instance", null);
        set(PrineRelPreferences.class, "instance", null);
        PrineRel.getInstance().stop();
        Static.CurrentUser = null;
        Static.ACTIVE_DEEP_LINK = null;
        Static.SHARE_FEED_ITEM = null;
        Static.ANNOUNCEMENTS = null;
        Static.SCREEN_DENSITY = 0;
        Static.SetSelectedTabTo = -1;
        Static.MainSelectedTab = 0;
        Static.APP_LAST_ACTIVE_TIME = 0;
        if (Static.backgroundChecker != null) Static.backgroundChecker.cancel();
        for (String flag : new String[]{"announcementLoading", "APP_LAUNCH_SCHEDULED", "APP_LAUNCH_REQUEST_STARTED", "isOnBackground"})
            set(Static.class, flag, false);
        stopApp();
        ApiServer.setVersionControl("valid");
        ApiServer.start(API_PORT);
        GraphServer.start(443);
        adServer = PrineRelAdServer.start("stubs/prinerel/stub/zones.json", 443);
    }

    public static void stopApp() {
        // Main starts the ad SDK; it is stopped as Main.onDestroy stops it, so the next start inits it.
        PrineRel.getInstance().stop();
        ApiServer.stop();
        GraphServer.stop();
        if (adServer != null) adServer.stop();
        adServer = null;
        // A stopped JDK server lets go of its port a moment later; the next test binds it again.
        for (String host : new String[]{"127.0.0.1:" + API_PORT, "127.0.0.1:443", "127.0.0.2:443"})
            for (int i = 0; i < 250 && !free(host); i++)
                sleep(20);
    }

    private static boolean free(String host) {
        String[] hp = host.split(":");
        try (ServerSocket s = new ServerSocket(Integer.parseInt(hp[1]), 1, InetAddress.getByName(hp[0]))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the main thread run, time pass in small steps and the network answer, until done. */
    public static void await(Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Lets time pass on the main thread. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the next activity the given one starts, then creates, starts and resumes it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next[0]);
        return controller.setup().get();
    }

    /** The texts of the visible text views under a view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
