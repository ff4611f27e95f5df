/*
 * Drives the app end to end under Robolectric. setUp starts the support environment, waits for
 * Launcher to start its next activity and builds Main from that intent; tearDown stops the
 * environment again. Each test acts through real views, then polls with await until the effect
 * shows up: in the local HTTP server's JSON (read through get and detail, or written through post)
 * or in the Preferences singleton. row lays the list out at a fixed size so its children exist.
 * feed picks a Feed fragment by whether it carries arguments. signIn walks the two Login screens
 * that a signed-out action opens.
 */
package app;

import static app.AppTestSupport.await;
import static app.AppTestSupport.follow;
import static app.AppTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.imageupload.UploadPhotoViewController;
import app.model.data.FeedItem;
import app.org.Preferences;
import app.org.Static;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvanix.penguen.GCMIntentService;
import com.lorvanix.penguen.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** Likes, shares, the profile photo, push registration and messages, and the launch ping (jobs 10, 11, 20, 22-24). */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * The Robolectric application, used for shadows, preferences, resources and the package
     * manager. shareApp's local variable of the same name hides it, which is why that method
     * writes this.app.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as a controller rather than an activity so tests can drive Main's lifecycle with pause,
     * stop and restart.
     */
    private ActivityController<Main> main;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built; tearDown's stopApp undoes it after each test.
        AppTestSupport.startApp();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // A one-element array lets the polling lambda store the intent, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Main is built from the very intent Launcher started, so it receives whatever extras
        // Launcher put on it.
        await(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(Main.class, next[0]).setup();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopApp();
    }

    @Test
    public void likeWhenSignedOutSignsInThenLikesAndDislikes() throws Exception {
        // feed(false) takes the Feed fragment without arguments; its adapter is set later, hence
        // the wait.
        ListView list = feed(false).getListView();
        await(() -> list.getAdapter() != null);
        FeedItem item = (FeedItem) list.getAdapter().getItem(0);
        // The server's count is read first so every later check is relative to it, e.g. 12 likes
        // must become 13 and then 12 again.
        int likes = detail(item.guid).getInt("likeCount");
        // Signed out, this click opens the Login flow that signIn follows. No second click is
        // made, so the like has to be applied once sign-in finishes.
        row(list, 0).findViewById(R.id.likeContainer).performClick();
        signIn(main.get());
        await(() -> detail(item.guid).getInt("likeCount") == likes + 1);
        // row lays the list out again on each poll, so the text comes from the row as currently
        // bound.
        await(() -> text(row(list, 0), R.id.likeCountTxt).equals(String.valueOf(likes + 1)));
        assertTrue(Preferences.getInstance(app).HasLike(item.guid));

        // A second click on the same row toggles the like off, back to the starting count both on
        // screen and on the server.
        row(list, 0).findViewById(R.id.likeContainer).performClick();
        await(() -> text(row(list, 0), R.id.likeCountTxt).equals(String.valueOf(likes)));
        assertEquals(likes, detail(item.guid).getInt("likeCount"));
        assertFalse(Preferences.getInstance(app).HasLike(item.guid));
    }

    @Test
    public void shareSavesTheWatermarkedImageOffersTheLinkAndReportsIt() throws Exception {
        // The share writes the image to external media, which needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers two share targets, one taking plain text and one taking images. share expects
        // the chooser to carry the text intent plus an initial intent aimed at the image app.
        shareApp("com.example.mail", "text/plain");
        shareApp("com.instagram.android", "image/*");
        ListView list = feed(false).getListView();
        await(() -> list.getAdapter() != null);
        FeedItem item = (FeedItem) list.getAdapter().getItem(0);
        int shares = detail(item.guid).getInt("shareCount");

        // share returns the JPEG the app wrote into MediaStore, already decoded.
        Bitmap saved = share(main, () -> row(list, 0).findViewById(R.id.shareContainer).performClick(), item);
        await(() -> detail(item.guid).getInt("shareCount") == shares + 1);
        // The logo sits 5 px from the bottom-left corner, over the plain placeholder colour.
        Bitmap logo = BitmapFactory.decodeResource(app.getResources(), R.drawable.watermark_logo);
        FeedItem.ImageValue image = Static.GetFeedItemImage(item, false, 0, "share");
        // The saved image keeps the width of the image that GetFeedItemImage picks for this item
        // with these arguments.
        assertEquals(image.width, saved.getWidth());
        // Samples the logo's centre at x = 5 + logoWidth / 2, y = height - 5 - logoHeight / 2; for
        // a 100x40 logo on a 600-high image that is (55, 575).
        int inLogo = saved.getPixel(5 + logo.getWidth() / 2, saved.getHeight() - 5 - logo.getHeight() / 2);
        // The low byte of an ARGB pixel is blue. The logo pixel must differ by more than 40 from a
        // pixel 10 px below the top centre, which shows the logo was drawn there.
        assertTrue(Math.abs((inLogo & 0xFF) - (saved.getPixel(saved.getWidth() / 2, 10) & 0xFF)) > 40);

        // The zoom screen shares the same way and is reported too.
        FeedItem other = (FeedItem) list.getAdapter().getItem(1);
        int otherShares = detail(other.guid).getInt("shareCount");
        // ImageViewZoom gets the second item through the FEED extra; its saved bitmap is not
        // checked, only the reported count.
        Intent intent = new Intent(app, ImageViewZoom.class).putExtra("FEED", other);
        ActivityController<ImageViewZoom> zoom = Robolectric.buildActivity(ImageViewZoom.class, intent).setup();
        share(zoom, () -> zoom.get().findViewById(R.id.shareContainer).performClick(), other);
        await(() -> detail(other.guid).getInt("shareCount") == otherShares + 1);
    }

    @Test
    public void profilePhotoIsPickedScaledUploadedAndShownAsTheAvatar() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reports external storage as mounted, on top of the granted write permission.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((AHBottomNavigation) main.get().findViewById(R.id.bottomNavigation)).setCurrentItem(3);
        signIn(main.get());
        ListView list = feed(true).getListView();
        // row(list, 0) needs a bound child, so the wait also requires at least one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        row(list, 0).findViewById(R.id.profile_image).performClick();
        // follow returns the activity the tap started, here the upload screen.
        UploadPhotoViewController upload = follow(main.get());

        // The upload screen asks for an image through ACTION_GET_CONTENT for result; that same
        // intent is handed back in receiveResult.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An 800x600 solid green picture is served as PNG from the content URI that the result
        // points to.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/77");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The version changes once the upload finishes in the background, so it is polled. By then
        // the screen has finished and kept the cropped file.
        await(() -> Static.CurrentUser.ProfilePictureVersion == 1);
        assertTrue(upload.isFinishing());
        assertTrue(new File(upload.getFilesDir(), Static.CROPPED_PHOTO_NAME).exists());
        JSONObject profile = get("profiles/" + Static.CurrentUser.Guid).getJSONObject("data");
        assertEquals("personal", profile.getString("profilePictureType"));
        Bitmap avatar = BitmapFactory.decodeStream(open(Static.CurrentUser.getAvatarUrl()));
        // The 800x600 source ends up as a 400x400 avatar on the server.
        assertEquals(400, avatar.getWidth());
        assertEquals(400, avatar.getHeight());
        // Bits 16 to 23 are red. The centre pixel's red must be within 8 of 0x2E, which allows for
        // lossy encoding along the way.
        assertEquals(0x2E, (avatar.getPixel(200, 200) >> 16) & 0xFF, 8);
    }

    @Test
    public void pushRegistrationStoresTheIdOnTheServerAndInPreferences() throws Exception {
        // The device id appears only after registration has run in the background.
        await(() -> !Static.getDeviceIdForGCM(app).isEmpty());
        String id = Static.getDeviceIdForGCM(app);
        // The app version is stored alongside the id; 0 is the default when the key is missing.
        assertEquals(Static.getAppVersion(app), Preferences.getInstance(app).getInt("KEY_PROPERTY_APP_VERSION", 0));
        // The server already knows the id: a second registration is an update.
        assertEquals("updated", post("device", new JSONObject().put("deviceId", id).put("os", "android")).getString("operation"));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheLauncher() throws Exception {
        // Clears earlier starts so the next started service is the one this broadcast causes.
        shadowOf(app).clearStartedServices();
        // The broadcast carries a title, a body and id "7" as extras, with the app's package as
        // category.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("gcm.notification.title", "Yeni sayı").putExtra("gcm.notification.body", "Bu haftanın kapağı çıktı").putExtra("id", "7"));
        // pass(100) gives the receiver its turn before the started service is read.
        pass(100);
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), work.getComponent().getClassName());
        // Robolectric does not run the started service by itself, so it is built from the recorded
        // intent and given one start command.
        Robolectric.buildService(GCMIntentService.class, work).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).size() == 1);
        // The notification id is the message's id extra, 7.
        Notification n = shadowOf(manager).getNotification(7);
        assertNotNull(n);
        assertEquals("Yeni sayı", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bu haftanın kapağı çıktı", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Launcher.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service must release its wake lock once the notification is posted.
        await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void launchIsReportedAtMostOnceIn12Hours() throws Exception {
        Preferences prefs = Preferences.getInstance(app);
        // The first report happens some time after start; pass and then await wait until the
        // timestamp is stored.
        pass(30000);
        await(() -> prefs.getLong("KEY_LAUNCHED_AT") > 0);
        // 11 hours ago is inside the 12-hour window, so stopping Main must not report again.
        long hour = 3600 * 1000L, elevenHoursAgo = System.currentTimeMillis() - 11 * hour;
        prefs.set("KEY_LAUNCHED_AT", elevenHoursAgo);
        main.pause().stop();
        // Nothing is expected to change, so this waits a fixed 31 polls instead of for a
        // condition.
        int[] steps = {0};
        await(() -> ++steps[0] > 30);
        assertEquals(elevenHoursAgo, prefs.getLong("KEY_LAUNCHED_AT"));

        // 13 hours ago is outside the window, so a full restart-to-stop cycle must report and
        // store a fresh time within the last hour.
        prefs.set("KEY_LAUNCHED_AT", System.currentTimeMillis() - 13 * hour);
        main.restart().start().resume().pause().stop();
        await(() -> prefs.getLong("KEY_LAUNCHED_AT") > System.currentTimeMillis() - hour);
    }

    /** Taps share on the host, checks the chooser, lets the host stop and the chooser return; gives the saved image. */
    private Bitmap share(ActivityController<? extends Activity> host, Runnable tap, FeedItem item) throws Exception {
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The app's insert is expected to get the next number, so with no earlier inserts the JPEG
        // is caught at the external images URI followed by /1.
        int inserts = resolver.getInsertStatements().size();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + (inserts + 1)), jpeg);
        tap.run();
        Intent[] chooser = new Intent[1];
        // The chooser is started from the host activity, so the host's shadow records it.
        await(() -> (chooser[0] = shadowOf(host.get()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent text = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://app.example/contents/" + item.guid + "/view", text.getStringExtra(Intent.EXTRA_TEXT));
        Intent image = (Intent) chooser[0].getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.instagram.android", image.getPackage());
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));

        // The host is paused and stopped before the result arrives, as when the chooser covers it.
        host.pause().stop();
        shadowOf(host.get()).receiveResult(chooser[0], Activity.RESULT_OK, null);
        // Decodes whatever bytes the app wrote through the registered stream.
        return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
    }

    /** A share app on the device, taking ACTION_SEND of the given type. */
    private void shareApp(String pkg, String type) throws Exception {
        ComponentName app = new ComponentName(pkg, pkg + ".Share");
        shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(app);
        // The filter matches ACTION_SEND with the given MIME type, so this app is offered when
        // sharing that type.
        shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_SEND, type));
    }

    /** Signs in the preset email account through the Login screens the host has opened. */
    private static void signIn(Activity host) throws Exception {
        // The host has started the first Login screen; its button starts a second Login screen
        // with the email form.
        Login first = follow(host);
        first.findViewById(R.id.first_login_button).performClick();
        Login login = follow(first);
        ((EditText) login.findViewById(R.id.login_email)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("penguen");
        login.findViewById(R.id.login_with_email).performClick();
        // Sign-in is done when the user is registered and both Login screens are finishing.
        await(() -> Static.CurrentUser != null && Static.CurrentUser.Registered && login.isFinishing() && first.isFinishing());
    }

    private Feed feed(boolean profile) {
        // The main feed has no arguments and the profile feed has some. The first match wins, and
        // an AssertionError follows when none matches.
        for (Object f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof Feed && (((Feed) f).getArguments() != null) == profile)
                return (Feed) f;
        throw new AssertionError("no feed");
    }

    private static View row(ListView list, int position) {
        // Robolectric does not lay out a ListView on its own; measuring and laying it out at
        // 1080x4000 makes it create its row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Children are indexed from the first visible position, so a position off screen gives
        // null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static JSONObject detail(String guid) throws Exception {
        return get("contents/" + guid + "/detail").getJSONObject("item");
    }

    private static JSONObject get(String path) throws Exception {
        // The \A delimiter makes Scanner return the whole response as one token.
        return new JSONObject(new Scanner(open("http://127.0.0.1:8089/" + path), "UTF-8").useDelimiter("\\A").next());
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/" + path).openConnection();
        // setDoOutput turns the request into a POST carrying the JSON body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private static InputStream open(String url) throws Exception {
        return new URL(url).openStream();
    }
}
