/*
 * Generic screen of the ad SDK: each static start method wraps a FragmentFactory into the launch
 * intent through createIntent, and onCreate asks that factory for the one ActivityFragment it
 * places in the content view under FRAGMENT_TAG. The factory travels as a Serializable extra, so
 * whatever a factory holds has to survive Java serialization. Back presses reach the fragment
 * first, and permission results go to PermissionsManager.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.core.ActivityFragment;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.utility.AdContent;
import com.nornera.android.utility.AdFragment;
import com.nornera.android.utility.AdOverlayFragment;
import com.nornera.android.utility.Advertisement;
import com.nornera.android.utility.FragmentFactory;
import com.nornera.android.utility.HtmlUtils;
import com.nornera.android.utility.ImageDownloadFragment;
import com.nornera.android.utility.MiniBrowserFragment;
import com.nornera.android.utility.Preconditions;

import java.nio.charset.Charset;

/**
 * The SDK's own screen. It shows one fragment, made by the FragmentFactory it is started with,
 * and gives that fragment the first say on back presses. Apps declare it in their manifest.
 */
public class AdActivity extends Activity
{
    static final String EXTRA_FRAGMENT_FACTORY = "com.nornera.android.ads.FRAGMENT_FACTORY";
    static final String FRAGMENT_TAG = "com.nornera.android.ads.CONTENT";

    private ActivityFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager has already restored the fragment; finding it by
        // tag reconnects the field instead of adding a duplicate.
        if (savedInstanceState != null)
        {
            fragment = (ActivityFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        }
        if (fragment == null)
        {
            FragmentFactory factory = (FragmentFactory) getIntent().getSerializableExtra(EXTRA_FRAGMENT_FACTORY);
            // The factory receives the activity and the full extras, though all four factories
            // here ignore both.
            fragment = factory != null ? factory.createFragment(this, getIntent().getExtras()) : null;
            // A missing factory, or one that returns no fragment, closes the screen at once.
            if (fragment == null)
            {
                finish();
                return;
            }
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment, FRAGMENT_TAG).commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The fragment returns true when it handled the press; otherwise the default handling
        // finishes the activity.
        if (fragment == null || !fragment.onBackPressed())
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Results go straight to the shared PermissionsManager, not to the fragment.
        PermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static Intent createIntent(Context context, FragmentFactory factory)
    {
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_FACTORY, factory);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as the application or a service; an activity context starts it in its own
        // task.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens the ad's click target and reports the click, then the return to the app.
     */
    public static void startActivityToPerformClick(Context context, Advertisement advertisement, AdClickUrls clickUrls)
    {
        context.startActivity(createIntent(context, new ClickFactory(advertisement, clickUrls)));
    }

    /**
     * Shows a notification ad's markup.
     */
    public static void startActivityToShowNotificationAd(Context context, AdContent adContent)
    {
        startActivityToShowAdContentInMiniBrowser(context, adContent.getMarkup());
    }

    /**
     * @param content a URL to load, or HTML to show
     */
    public static void startActivityToShowAdContentInMiniBrowser(Context context, String content)
    {
        // Text that passes Preconditions.isValidUrl is loaded as it is; anything else is treated
        // as markup, wrapped by HtmlUtils and turned into a Base64 data URL, so "<b>Hi</b>"
        // becomes "data:text/html;charset=utf-8;base64," followed by the encoded wrapped page.
        String url = Preconditions.isValidUrl(content) ? content : toDataUrl(HtmlUtils.wrapHtml(content));
        context.startActivity(createIntent(context, new MiniBrowserFactory(url)));
    }

    public static void startActivityToStorePicture(Context context, String imageUrl)
    {
        context.startActivity(createIntent(context, new StorePictureFactory(imageUrl)));
    }

    /**
     * Shows the layout registered in AdViewRegistry over the app.
     */
    public static void startActivityToShowOverlay(Context context)
    {
        context.startActivity(createIntent(context, new OverlayFactory()));
    }

    static String toDataUrl(String html)
    {
        // Null is encoded as empty text instead of failing.
        byte[] bytes = (html != null ? html : "").getBytes(Charset.forName("UTF-8"));
        // NO_WRAP keeps the encoded page free of line breaks, which a URL cannot contain.
        return "data:text/html;charset=utf-8;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Carries the ad and its click targets across the intent and builds the AdFragment that
     * performs the click.
     */
    static class ClickFactory implements FragmentFactory
    {
        private final Advertisement advertisement;
        private final AdClickUrls clickUrls;

        ClickFactory(Advertisement advertisement, AdClickUrls clickUrls)
        {
            this.advertisement = advertisement;
            this.clickUrls = clickUrls;
        }

        @Override
        public ActivityFragment createFragment(Activity activity, Bundle args)
        {
            return AdFragment.newInstance(advertisement, clickUrls);
        }
    }

    /**
     * Carries the final URL, already a web or data URL, into the mini browser fragment.
     */
    static class MiniBrowserFactory implements FragmentFactory
    {
        private final String url;

        MiniBrowserFactory(String url)
        {
            this.url = url;
        }

        @Override
        public ActivityFragment createFragment(Activity activity, Bundle args)
        {
            return MiniBrowserFragment.newInstance(url);
        }
    }

    /**
     * Carries the image URL to the fragment that downloads and stores the picture.
     */
    static class StorePictureFactory implements FragmentFactory
    {
        private final String imageUrl;

        StorePictureFactory(String imageUrl)
        {
            this.imageUrl = imageUrl;
        }

        @Override
        public ActivityFragment createFragment(Activity activity, Bundle args)
        {
            return ImageDownloadFragment.newInstance(imageUrl);
        }
    }

    /**
     * Holds nothing; the overlay fragment finds its layout on its own.
     */
    static class OverlayFactory implements FragmentFactory
    {
        @Override
        public ActivityFragment createFragment(Activity activity, Bundle args)
        {
            return AdOverlayFragment.newInstance();
        }
    }
}
