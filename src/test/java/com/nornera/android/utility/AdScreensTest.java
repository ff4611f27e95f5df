/*
 * Starts AdActivity through its static helpers and builds each launched screen with Robolectric to
 * check three modes. The first is an overlay that hosts the CloseableLayout registered in
 * AdViewRegistry and reports attach, back and close to its listener. The second is a mini browser
 * fragment with share and open-in-browser actions. The third is an MRAID storePicture action that
 * asks for confirmation, downloads the image, saves it under the public Pictures folder and hands
 * it to the media scanner. The registry is a singleton, so the overlay test clears its holder
 * again.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornera.android.R;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.ads.core.AdViewRegistry;
import com.nornera.android.ads.views.CloseableLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** Builds the AdActivity the last call started. */
    private ActivityController<AdActivity> startedScreen()
    {
        // getNextStartedActivity removes the intent it returns. Each call therefore consumes the
        // launch made by the helper just before it, and two calls need two launches.
        return Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void overlayShowsTheRegisteredLayoutAndCloses() throws Exception
    {
        final List<String> events = new ArrayList<String>();
        CloseableLayout layout = new CloseableLayout(app);
        // The holder goes into the AdViewRegistry singleton before the screen starts, and
        // AdActivity reads it from there when it is created.
        AdViewRegistry.getInstance().setLayoutHolder(new AdLayoutHolder(layout, new AdLayoutHolder.LayoutListener()
        {
            @Override
            public void onAttached(Activity activity)
            {
                events.add("attached");
            }

            @Override
            public void onClosed()
            {
                events.add("closed");
            }

            @Override
            public boolean onBackPressed()
            {
                events.add("back");
                // Returning false leaves back handling to the activity, which then finishes.
                return false;
            }
        }));
        AdActivity.startActivityToShowOverlay(app);
        ActivityController<AdActivity> screen = startedScreen();
        // The registered layout becomes the first child of the content frame and gets the
        // translucent black background.
        assertSame(layout, ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(app.getColor(R.color.ilm_black_translucent), ((ColorDrawable) layout.getBackground()).getColor());
        assertEquals("[attached]", events.toString());

        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // By the time the activity is destroyed, the closed event has been recorded after the back
        // event, which gives the order asserted next.
        screen.pause().stop().destroy();
        assertEquals("[attached, back, closed]", events.toString());

        // with no layout registered, and for a click with nothing to open, the screen closes
        AdViewRegistry.getInstance().setLayoutHolder(null);
        AdActivity.startActivityToShowOverlay(app);
        assertTrue(startedScreen().get().isFinishing());
        Advertisement ad = new NativeAdvertisement(AdModelsTest.adJson("native"), AdType.NATIVE);
        AdActivity.startActivityToPerformClick(app, ad, new AdClickUrls("not a url", null));
        assertTrue(startedScreen().get().isFinishing());
    }

    @Test
    public void miniBrowserLoadsSharesAndOpensInTheBrowser()
    {
        AdActivity.startActivityToShowAdContentInMiniBrowser(app, "https://shop.example/p");
        AdActivity screen = startedScreen().get();
        // The mini browser puts its WebView as the first child of the content frame and loads the
        // given URL directly.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://shop.example/p", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.ilm_action_share) != null);

        // The browser is a fragment in the content frame, and its menu handler is called directly
        // with fake menu items.
        MiniBrowserFragment browser = (MiniBrowserFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.ilm_action_share));
        // Share sends the page URL as EXTRA_TEXT in an ACTION_SEND intent, while open-in-browser
        // uses ACTION_VIEW with the URL as data.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://shop.example/p", share.getStringExtra(Intent.EXTRA_TEXT));
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.ilm_action_open_browser));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example/p", view.getDataString());

        // removing the browser takes its progress bar off the window too
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // The progress bar sits on the window's decor view rather than inside the fragment's view,
        // so removing the browser must take exactly one child off the decor.
        int children = decor.getChildCount();
        screen.getFragmentManager().beginTransaction().remove(browser).commitNow();
        assertEquals(children - 1, decor.getChildCount());

        // HTML content is shown through a data: URL
        AdActivity.startActivityToShowAdContentInMiniBrowser(app, "<b>Sale</b>");
        String loaded = shadowOf((WebView) ((ViewGroup) startedScreen().get().findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(loaded.startsWith("data:text/html"));
        // The payload after the first comma is Base64, and it is decoded to find the original
        // markup.
        assertTrue(new String(Base64.decode(loaded.substring(loaded.indexOf(',') + 1), Base64.DEFAULT)).contains("<b>Sale</b>"));
    }

    /** The system media provider, as far as the scanner uses it. */
    public static class MediaProvider extends ContentProvider
    {
        /**
         * The list is static so the test can read what the provider recorded. Entries accumulate
         * over every call in the process, and the storePicture test expects exactly one.
         */
        static final List<String> scanned = new ArrayList<String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras)
        {
            // The scanner reaches the provider through call, with the method name and the file
            // path as arguments. Each call returns a new content URI numbered by the count of
            // calls so far.
            scanned.add(method + " " + arg);
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
            return result;
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        /**
         * The scanner uses only call, so the remaining provider methods return empty results.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o)
        {
            return null;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a)
        {
            return 0;
        }
    }

    @Test
    public void storePictureDownloadsAndScansTheImage() throws Exception
    {
        TestServer server = new TestServer();
        // Mounted external storage, the write permission and a provider under the "media"
        // authority are all set up before the action runs, because saving and scanning the picture
        // go through them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The image URL is encoded as the uri query parameter of the mraid storePicture action.
        String action = "mraid://storePicture?uri=" + Uri.encode(server.url("/img/cat.png"));
        assertTrue(AdActions.isSupported(app, action));
        AdActions.perform(app, action);
        // perform launches AdActivity, which shows a confirmation dialog, and nothing is fetched
        // until its positive button is pressed.
        AdActivity screen = startedScreen().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for the success toast before checking the file, rather than asserting
        // right after the click.
        TestServer.await(() -> app.getString(R.string.ilm_store_image_toast_successful).equals(ShadowToast.getTextOfLatestToast()));
        // The saved file is named after the last path segment of the URL and placed in the public
        // Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.png");
        assertTrue(saved.length() > 0);
        // The scanner was called once, with scan_file and the file's canonical path.
        assertEquals("[scan_file " + saved.getCanonicalPath() + "]", MediaProvider.scanned.toString());
        assertEquals(1, server.hits("/img/cat.png"));
        // The screen that hosted the dialog finishes once the picture is stored.
        assertTrue(screen.isFinishing());
        server.stop();
    }
}
