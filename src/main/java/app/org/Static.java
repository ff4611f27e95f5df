/*
 * Holds process-wide state in static fields (screen metrics, the signed-in user, the item being
 * shared, launch and background flags) and the helpers that read and update it, mostly by sending
 * requests through RequestManager and passing results to a LayoutListener, to observers, or back
 * into these fields. SetScreenValues must run before GetFeedItemImage, GetFeedHeight or
 * ShowMessage, since they read the metrics it fills and otherwise see zeros. Sharing goes from the
 * public ShareFeedUrl to a watermarked copy saved in the media store, then to a chooser of
 * explicit intents, and SHARE_FEED_ITEM keeps the item until SetAsShared reports it. Like, launch
 * and profile calls depend on CurrentUser, and the like call also needs credentials from
 * GetCurrentToken.
 */
package app.org;

import prinerel.sdk.PrineRelManager;
import prinerel.sdk.PrineRelView;
import prinerel.sdk.listener.PrineRelViewListener;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.Config;
import app.Login;
import app.model.data.AnnouncementItem;
import app.model.data.ConfigItem;
import app.model.data.DeepLinkItem;
import app.model.data.ErrorResponse;
import app.model.data.FeedItem;
import app.model.data.Profile;
import app.model.data.RegisterProfile;
import app.observer.PenguenSubscription;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.AccessToken;
import com.lorvanix.penguen.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Common helper and utility functions
 * Manages current visit life cycle
 */
public class Static {

    /**
     * Screen density of this device
     */
    public static float SCREEN_DENSITY;
    /**
     * Screen width in px
     */
    public static int SCREEN_WIDTH_IN_PX;
    /**
     * Screen height in px
     */
    public static int SCREEN_HEIGHT_IN_PX;
    /**
     * MAX Screen Image Height in px
     */
    public static int MAX_IMAGE_HEIGHT_IN_PX;
    /**
     * Announcement list from server
     */
    public static AnnouncementItem[] ANNOUNCEMENTS;
    /**
     * CurrentUser of this device
     * It uses when checking credentials
     */
    public static RegisterProfile CurrentUser;
    /**
     * Active deep link item
     */
    public static DeepLinkItem ACTIVE_DEEP_LINK;
    /**
     * Feed item which is currently being shared
     */
    public static FeedItem SHARE_FEED_ITEM;
    public static long APP_LAST_ACTIVE_TIME;
    /**
     * Pretty time formatter with turkish locale
     */
    public static final PrettyTime PRETTY_TIME = new PrettyTime(new Locale("tr"));
    /**
     * Google sender id read from resources
     */
    public static String SENDER_ID = null;
    /**
     * Timer created by initBackgroundChecker and cancelled by stopBackgroundChecker; at most one
     * exists because the init call stops any previous one first.
     */
    public static Timer backgroundChecker;
    /**
     * Millisecond timestamp read by the background checker: a value of 99 keeps it from reporting
     * background, and any value more than ten minutes old makes it report background, including
     * the initial 0, so it must be set before initBackgroundChecker runs.
     */
    public static long AppTakenToBackgroundAt;
    /**
     * Set while a delayed launch report is pending; it only blocks further delayed calls of
     * AppLaunched and is cleared when that request answers or fails.
     */
    private static boolean APP_LAUNCH_SCHEDULED = false;
    /**
     * Set just before the launch request is sent and cleared on its response or error, so a second
     * posted runnable returns without sending.
     */
    private static boolean APP_LAUNCH_REQUEST_STARTED = false;
    /**
     * Baseline of total transmitted bytes, taken on the first ShowTx call; 0 means no baseline has
     * been taken yet.
     */
    private static long mStartTX = 0;
    public static int SetSelectedTabTo = -1;
    public static int MainSelectedTab = 0;
    public static String CROPPED_PHOTO_NAME = "croppedDP.jpg";
    public static int LoginPageReason = -1;
    /**
     * Reads the google sender id from resources
     */
    public static void setCustomResource(Resources resources) {
        // Must run before SENDER_ID is read, which otherwise stays null.
        SENDER_ID = resources.getString(R.string.sender_id);
    }

    /**
     * @param context calling activity
     * @return current versionName from manifest
     */
    public static String appVersion(Context context) {
        // Returns versionName and falls back to "1.0.0" on any failure instead of throwing, unlike
        // getAppVersion, which reads versionCode.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    /*
    *   method for fetches devices screen width , height and its density value
    */
    public static void SetScreenValues(Activity callingContext) {
        // Metrics are read only once per process; later calls return at once because the density
        // is positive after the first run.
        if (Static.SCREEN_DENSITY > 0) return;

        DisplayMetrics metrics = new DisplayMetrics();
        callingContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Static.SCREEN_DENSITY = metrics.density;
        Static.SCREEN_WIDTH_IN_PX = metrics.widthPixels;
        Static.SCREEN_HEIGHT_IN_PX = metrics.heightPixels;

        // The image height cap is the screen height less 250 dp; for example 1920 px at density 3
        // gives 1920 - 750 = 1170 px.
        Static.MAX_IMAGE_HEIGHT_IN_PX = (int) (Static.SCREEN_HEIGHT_IN_PX - 250 * Static.SCREEN_DENSITY);

    }

    /**
     * Scales the image to the full screen width, keeping its aspect ratio, and caps the result at
     * MAX_IMAGE_HEIGHT_IN_PX. Example: a 1080x1350 image on a 1080 px wide screen gives ratio 0.8
     * and height 1350, which becomes 1170 when the cap is 1170. A zero width gives an infinite
     * height that the int cast turns into Integer.MAX_VALUE and the cap then limits; a zero height
     * gives 0.
     */
    public static int GetFeedHeight(FeedItem.ImageValue image) {
        float aspectRatio = (image.width * 1f) / (image.height * 1f);
        int newImageHeight = (int) (Static.SCREEN_WIDTH_IN_PX / aspectRatio);
        if (newImageHeight > MAX_IMAGE_HEIGHT_IN_PX)
            newImageHeight = MAX_IMAGE_HEIGHT_IN_PX;

        return newImageHeight;
    }

    /**
     *
     * @param item feed item that has image info
     * @param isDetailPage          is viewpager on feed current item
     * @param viewPagerCurrentIndex on multiple images collectioncan be any number
     * @param context image context ("share", "explore", "zoom" or feed)
     * @return image info for the given context and screen density,
     *         or null if there is no image at the given index
     */
    public static FeedItem.ImageValue GetFeedItemImage(FeedItem item, boolean isDetailPage, int viewPagerCurrentIndex, String context) {
        FeedItem.ImageValue image = null;
        // Returns null when the item has no containers or the index is past the end of them.
        if (item.feedImageContainers != null && item.feedImageContainers.length > viewPagerCurrentIndex) {
            float density = Static.SCREEN_DENSITY;
            // Screens of density 2 or more that are wider than 550 dp are treated as density 3;
            // for example density 2 at 1200 px wide is 600 dp, so the X3 images are chosen.
            if (Static.SCREEN_DENSITY >= 2 && Static.SCREEN_WIDTH_IN_PX / Static.SCREEN_DENSITY > 550)
                density = 3;

            // Sharing always takes the X2 feed image, whatever the screen density.
            if (context.equals("share")) {
                image = item.feedImageContainers[viewPagerCurrentIndex].imageItemX2.imageFeed;
            } else if (density > 2) {
                if (context.equals("explore"))
                    image = item.feedImageContainers[viewPagerCurrentIndex].imageItemX3.imageThumbnail;
                else if (context.equals("zoom"))
                    image = item.feedImageContainers[viewPagerCurrentIndex].imageItemX3.imageDetail;
                else
                    image = new FeedItem.ImageValue(item.feedImageContainers[viewPagerCurrentIndex].imageItemX2.imageFeed.name,
                            item.feedImageContainers[viewPagerCurrentIndex].imageItemX3.imageFeed.width, item.feedImageContainers[viewPagerCurrentIndex].imageItemX3.imageFeed.height);
            } else {
                if (context.equals("explore"))
                    image = item.feedImageContainers[viewPagerCurrentIndex].imageItemX2.imageThumbnail;
                else if (context.equals("zoom"))
                    image = item.feedImageContainers[viewPagerCurrentIndex].imageItemX2.imageDetail;
                else
                    image = item.feedImageContainers[viewPagerCurrentIndex].imageItemX2.imageFeed;

            }
        }

        return image;
    }

    /**
     * @param context activity context
     * @return registration id stored in preferences, or empty string if it is missing,
     *         shorter than 4 characters or stored for another app version
     */
    public static String getDeviceIdForGCM(Context context) {
        // A stored id that is null or shorter than four characters counts as no registration and
        // yields an empty string.
        String registrationId = Preferences.getInstance(context).getString("KEY_PROPERTY_DEVICE_NOTIFICATION_ID");
        if (registrationId == null || registrationId.isEmpty() || registrationId.length() < 4) {
            Static.log("REGISTER_GCM", "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, the stored registration id is not used
        int registeredVersion = Preferences.getInstance(context).getInt("KEY_PROPERTY_APP_VERSION", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing stored version reads as Integer.MIN_VALUE, which never equals a real
        // versionCode, so an id saved without a version is also dropped.
        if (registeredVersion != currentVersion) {
            Static.log("REGISTER_GCM", "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * @param context calling activity
     * @return current version of app
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package becomes an unchecked exception, which callers such as
            // StoreDeviceIdInPreferences and getDeviceIdForGCM do not catch.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @param context calling activity
     * @param regId   generated registration id
     * @description :store device registration id and app version on user preferences
     */
    public static void StoreDeviceIdInPreferences(Context context, String regId) {
        final int appVersion = getAppVersion(context);
        Static.log("REGISTER_GCM", "Saving regId on app version " + appVersion);

        // The version is stored alongside the id so that getDeviceIdForGCM can discard the id
        // after an app update.
        Preferences.getInstance(context).set("KEY_PROPERTY_DEVICE_NOTIFICATION_ID", regId);
        Preferences.getInstance(context).set("KEY_PROPERTY_APP_VERSION", appVersion);
    }

    /**
     * @param activity calling activity
     * @param item     feed item to share url
     */
    public static void ShareFeedUrl(final Activity activity, final FeedItem item) {
        // Index 0 with the "share" context picks the first container's X2 feed image; when there
        // is no image the share goes ahead as text only.
        FeedItem.ImageValue image = Static.GetFeedItemImage(item, false, 0, "share");
        if (image == null)
            ShareFeedUrl(activity, item, null);
        else {
            // The image URL is the configured image domain, then the item's path, then the file
            // name, joined with no separator added.
            String itemUrl = Config.imageDomain() + item.path + image.name;

            RequestManager
                    .getInstance(activity)
                    .getImageLoader()
                    .get(itemUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                            // The image loader may call back first with no bitmap while the
                            // download runs, and this check waits for the call that carries one;
                            // the error callback does nothing, so a failed download opens no
                            // chooser.
                            if (imageContainer.getBitmap() != null) {
                                // The watermarked bitmap is saved to the media store with the app
                                // name as its title, and the returned content path becomes the
                                // shared stream.
                                String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                                        addWaterMark(activity, imageContainer.getBitmap()), activity.getString(prinerel.sdk.R.string.app_name) , null);

                                // If the store returns no path, the share continues with text
                                // only.
                                if (path == null)
                                    ShareFeedUrl(activity, item, null);
                                else {
                                    Uri screenshotUri = Uri.parse(path);
                                    ShareFeedUrl(activity, item, screenshotUri);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    });
        }
    }

    /**
     * @param activity   calling activity
     * @param item       feed item to share info
     * @param screenshot uri which has draw image
     *                   1. Check if app has storage permission, if not request it
     *                   2. Start share intent, return to share activity result after share completed
     */
    private static void ShareFeedUrl(Activity activity, FeedItem item, Uri screenshot) {
        // Without storage permission this only requests it with request code 164 and shares
        // nothing, so the share must be started again after the permission result arrives.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 164);
        } else {
            String fullUrl = String.format("http://app.example/contents/%s/view", item.guid);

            // Both collections are rebuilt for each share, so the two passes below fill a fresh
            // list and remove duplicates only within this share.
            targetedShareIntents = new ArrayList<>();
            targetedPackages = new HashMap<>();

            String title = item.headItem.title;
            // The first pass adds a text intent for every app that handles plain-text sends, with
            // the mail header as subject; the second adds apps whose package or activity name
            // contains the given name, with the screenshot when there is one. Entries are keyed by
            // package, so an app already added by the first pass is skipped by the second.
            shareUrlNew(activity, fullUrl, title, activity.getString(R.string.share_mail_header), null);
            shareUrl(activity, "instagram", fullUrl, title, null, screenshot);

            // Create a chooser with the first collected intent
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), activity.getString(R.string.share_screensot));
            // Add our other apps
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            //start activity
            activity.startActivityForResult(chooserIntent, 165);
            // The item is kept after the chooser starts so that SetAsShared can report it later.
            Static.SHARE_FEED_ITEM = item;
        }
    }

    /**
     * Intents collected for the chooser during one share; the first becomes the chooser target and
     * the rest become its initial intents.
     */
    private static List<Intent> targetedShareIntents;
    /**
     * Package names that already have an intent in the current share, used only as a set; the "ok"
     * value is never read.
     */
    private static HashMap<String, String> targetedPackages;

    /**
     * @param context calling activity
     * @param url url to share
     * @param title title
     * @param subject subjectId
     * @param screenShot This param uses if share action is on screen shot and it keeps ScreenShot path
     *  Share url for all social media accounts
     */
    private static void shareUrlNew(Context context, String url, String title, String subject, Uri screenShot) {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType((screenShot == null) ? "text/plain" : "image/*");

            // Find activities that can handle the share intent
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
            // Each matching activity is added at most once per package; an exception is passed
            // only to log, which does nothing, and the intents added before it remain.
            if (!resInfo.isEmpty()) {

                for (ResolveInfo ri : resInfo) {
                    if (targetedPackages.containsKey(ri.activityInfo.packageName))
                        continue;

                    Intent targetedShareIntent = getTargetShare(url, title, subject, screenShot, ri.activityInfo);
                    targetedShareIntents.add(targetedShareIntent);

                    targetedPackages.put(ri.activityInfo.packageName, "ok");
                }
            }

        } catch (Exception e) {
            Static.log("VM", "Exception while sending image on " + e.getMessage());
        }
    }

    /**
     * @param nameApp        share for only given appName
     * @param context        calling activity
     * @param url            url to share
     * @param title          title
     * @param subject        subjectId
     * @param screenshotUri  This param uses if share action is on screen shot and it keeps ScreenShot path
     */
    private static void shareUrl(Context context, String nameApp, String url, String title, String subject, Uri screenshotUri) {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType((screenshotUri == null) ? "text/plain" : "image/*");

            // Find activities that can handle the share intent
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfo.isEmpty()) {

                for (ResolveInfo ri : resInfo) {
                    // if activity name is not equals the given social name, aborts the operation
                    if (!(ri.activityInfo.packageName.toLowerCase().contains(nameApp) || ri.activityInfo.name.toLowerCase().contains(nameApp)))
                        continue;

                    if (targetedPackages.containsKey(ri.activityInfo.packageName))
                        continue;

                    Intent targetedShareIntent = getTargetShare(url, title, subject, screenshotUri, ri.activityInfo);
                    targetedShareIntents.add(targetedShareIntent);

                    targetedPackages.put(ri.activityInfo.packageName, "ok");
                }
            }

        } catch (Exception e) {
            Static.log("VM", "Exception while sending image on" + nameApp + " " + e.getMessage());
        }
    }

    private static Intent getTargetShare(String url, String title, String subject, Uri screenshotUri, ActivityInfo ai) {
        // Each entry is explicit: setting both package and component makes it open exactly that
        // activity rather than another chooser.
        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        targetedShareIntent.setType((screenshotUri == null) ? "text/plain" : "image/*");

        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, url);
        targetedShareIntent.putExtra(Intent.EXTRA_TITLE, title);

        // The stream extra is added only when a screenshot exists, matching the image type set
        // above.
        if (screenshotUri != null) {
            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        }

        if (subject != null)
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        targetedShareIntent.setPackage(ai.packageName);
        targetedShareIntent.setComponent(new ComponentName(ai.packageName, ai.name));

        return targetedShareIntent;
    }

    /**
     * @param context calling activity
     * @param src     bitmap image
     * @return watermarked bitmap image
     * add watermark logo to downloaded image
     */
    private static Bitmap addWaterMark(Context context, Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();

        // The source is drawn into a new bitmap of the same size and config, so the source itself
        // is left unchanged.
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        Paint paint = new Paint();

        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_logo);
        // The logo sits 5 px from the left and bottom edges; for a 1000 px high image and an 80 px
        // logo its top is at 1000 - 80 - 5 = 915.
        canvas.drawBitmap(watermark, 5, h - watermark.getHeight() - 5, paint);

        return result;
    }

    /**
     * @param activity calling activity
     *                 Reports the share of the current share item to the server
     */
    public static void SetAsShared(Activity activity) {
        // Nothing is sent unless an item is waiting and marked sharable.
        if (Static.SHARE_FEED_ITEM != null && Static.SHARE_FEED_ITEM.isSharable) {
            RequestManager
                    .getInstance(activity.getApplicationContext())
                    .update(Request.Method.GET, String.format("contents/%s/share", Static.SHARE_FEED_ITEM.guid), null, new RequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // check if there is any error
                                if (response != null && !response.has("error")) {
                                    //get operation type for protect any double operation
                                    Object operation = response.get("operation");
                                    // The item is cleared only when the server answers "shared",
                                    // so after an error or any other answer it stays set and a
                                    // later call sends the report again; analytics reads the item
                                    // as it is when the response arrives.
                                    if (operation.equals("shared")) {
                                        AnalyticsHelper.getInstance(activity).TrackShareForItem(SHARE_FEED_ITEM);
                                        Static.SHARE_FEED_ITEM = null;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * @param activity calling activity
     * @param feed     feed item which option pressed to like/dislike
     * @param isDislike isDislike True -> request to dislike o item otherwise there is a request to like it
     * @param listener event listener to show this operation on UI
     * */
    public static void LikeDislikeFeed(final Activity activity, final FeedItem feed, final boolean isDislike, final LayoutListener listener) {
        if (Static.CurrentUser != null && Static.CurrentUser.Registered) {
            // A null token means no request is sent; for a Facebook login without a valid token,
            // GetCurrentToken has already opened the login screen.
            String token = GetCurrentToken(activity, null);

            if (token != null) {
                JSONObject postBody = new JSONObject();
                try {
                    postBody.put("credential1", Static.CurrentUser.LoginPlatformId);
                    postBody.put("credential2", token);
                    postBody.put("profileGuid", Static.CurrentUser.Guid);
                    postBody.put("loginType", Static.CurrentUser.LoginType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                //update waiting like action on feed item for protect suddenly like/dislike actions
                feed.waitingLikeAction = isDislike ? 2 : 1;
                // The listener is told before the request so the UI can show the pending state
                // held in waitingLikeAction, 2 for a dislike and 1 for a like.
                listener.onAction(166, "OK");

                RequestManager
                        .getInstance(activity.getApplicationContext())
                        .update(Request.Method.POST, String.format("contents/%s/%s", feed.guid, isDislike ? "dislike" : "like"), postBody, new RequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The pending state is cleared on every response, before the
                                    // outcome is checked.
                                    feed.waitingLikeAction = 0;
                                    if (response != null) {
                                        // The response is handled as an error, as an "inserted"
                                        // like, which stores the content guid and adds one to
                                        // likeCount, or as a "deleted" like, which removes it and
                                        // subtracts one but never goes below zero.
                                        if (response.has("error")) {
                                            ErrorResponse err = new ErrorResponse(response.optJSONObject("error"));
                                            // Error code 204 sends the user to the login screen;
                                            // other errors change nothing here.
                                            if (err.Code == 204) {
                                                Intent myIntent = new Intent(activity, Login.class);
                                                activity.startActivityForResult(myIntent, 163);
                                            }
                                        }
                                        // check requested operation
                                        else if (response.get("operation").equals("inserted")) {
                                            //response data contains content guid for its value
                                            Preferences.getInstance(activity).AddLike(response.getString("contentGuid"));
                                            AnalyticsHelper.getInstance(activity).TrackLikeForItem(feed);
                                            feed.likeCount++;
                                        } else if (response.get("operation").equals("deleted")) {
                                            //response data contains content guid for its value
                                            Preferences.getInstance(activity).DisLike(response.getString("contentGuid"));
                                            if (feed.likeCount > 0) feed.likeCount--;
                                        }
                                    }
                                    // The listener runs again after every response that does not
                                    // throw, errors included, so the UI can drop its pending
                                    // state.
                                    listener.onAction(166, "OK");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
            }
        } else {
            // Unregistered users go to the login screen with request code 163, the same code used
            // by the other login launches here.
            Intent myIntent = new Intent(activity, Login.class);
            activity.startActivityForResult(myIntent, 163);
        }
    }

    /**
     * @param activity calling activity
     * @param deviceId device registration id
     * @return token for user permission
     */
    public static String GetCurrentToken(Activity activity, String deviceId) {
        String result = null;

        // The token source depends on the login type: the current Facebook access token, or the
        // stored Credential2 for google and email. Any other type, or no registered user, yields
        // null.
        if (Static.CurrentUser != null && Static.CurrentUser.Registered) {
            if (Static.CurrentUser.LoginType.equals("facebook")) {

                AccessToken fbToken = AccessToken.getCurrentAccessToken();

                if (fbToken != null && !fbToken.isExpired())
                    result = fbToken.getToken();
                else {
                    // A missing or expired Facebook token opens the login screen as a side effect,
                    // carrying the device id as "GCM_ID" when one is given, and null is returned.
                    Intent myIntent = new Intent(activity, Login.class);
                    if (deviceId != null)
                        myIntent.putExtra("GCM_ID", deviceId);

                    activity.startActivityForResult(myIntent, 163);
                }
            }
            else if (Static.CurrentUser.LoginType.equals("google")) {
                result = Static.CurrentUser.Credential2;

            } else if (Static.CurrentUser.LoginType.equals("email"))
                result = Static.CurrentUser.Credential2;
        }

        return result;
    }

    /**
     * @param context calling activity
     * @param listener event listener to set facebook user cover url on UI
     *                 Try to load cover info from facebook account, an empty link is
     *                 reported if the account has no cover
     */
    public static void getFacebookCoverUrl(Context context, final LayoutListener listener) {
        // check if user registered & registration type is facebook and
        // there is no cover url from this account before
        if (Static.CurrentUser != null && Static.CurrentUser.Registered &&
                Static.CurrentUser.LoginPlatformId != null &&
                Static.CurrentUser.LoginType.equals("facebook") &&
                Static.CurrentUser.TemporaryCoverImage == null) {
            // Once a response arrives the cover field is non-null, even when it holds an empty
            // link, so later calls send nothing.
            AccessToken fbToken = AccessToken.getCurrentAccessToken();

            // if there is a valid token
            if (fbToken != null && !fbToken.isExpired()) {
                String coverUrl = "https://graph.facebook.com/" + Static.CurrentUser.LoginPlatformId +
                        "?fields=cover&access_token=" + fbToken.getToken();

                RequestManager.getInstance(context.getApplicationContext()).getFromUrl(coverUrl, new RequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // link stays empty when there is no cover area
                            String link = "";
                            if (response.has("cover")) {
                                JSONObject cover = response.getJSONObject("cover");
                                link = cover.optString("source");
                            }

                            // update layout which has refresh event
                            Static.CurrentUser.TemporaryCoverImage = link;
                            // The listener gets the same value that was stored, so the UI and the
                            // cached field agree.
                            listener.onAction(167, link);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * @param context calling activity
     * @param listener event listener to post event on activity
     *                 Loads configuration parameters from server and applies them
     */
    public static void RefreshConfigParameters(Context context, final LayoutListener listener) {
        RequestManager
                .getInstance(context)
                .get("config?operatingSystem=android&clientVersion=" + Static.appVersion(context), new RequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any exception while parsing or rebuilding the config reports "error"
                            // to the listener with event 169 instead of "success".
                            ConfigItem currentParameter = new ConfigItem(response);

                            // refresh application configuration value
                            Config.Builder builder = new Config.Builder();
                            builder.imageDomain(currentParameter.imageDomain);
                            builder.pageItemSize(currentParameter.pageItemSize);
                            builder.updateUrl(currentParameter.updateUrl);
                            builder.registerMessage(currentParameter.registerMessage);
                            builder.versionControl(currentParameter.versionControl);
                            builder.interstitialPeriod(currentParameter.interstitialInterval);
                            builder.homeInterstitialPeriod(currentParameter.homeInterstitialInterval);
                            builder.turkishTimeZone(currentParameter.turkishTimeZone);
                            // All the listed server values replace the app config together through
                            // a single init call.
                            Config.init(builder);

                            listener.onAction(169, "success");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            listener.onAction(169, "error");
                        }
                    }
                });
    }

    /**
     * @param number number to format with locale grouping
     * @return its formatted string value
     */
    public static String FormatNumber(int number) {
        // Uses the default locale's grouping; for example 1234567 becomes "1,234,567" under an
        // English locale.
        final NumberFormat nf = NumberFormat.getInstance();
        return nf.format(number);
    }

    /**
     * @param activity   calling activity
     * @param adapter      adapter for feed list to update after coming ad on thread
     * @param listview      feed list view
     * Create advanced banner object that uses for prinerel SDK
     */
    public static PrineRelView getBigBanner(final Activity activity, final ListBaseAdapter adapter, ListView listview) {

        String nativeZoneId = activity.getString(R.string.amr_zone_native);
        // The load listener refreshes the adapter on each load unless the tag is "NO_NETWORK".
        PrineRelViewListener loadListener = PrineRelManager.getInstance().new PrineRelViewListener() {
            @Override
            public void onLoad(String tag, int times) {
                if(!tag.equals("NO_NETWORK") && adapter != null)
                    adapter.notifyDataSetChanged();
            }
        };

       // The listener is attached only when an adapter is given, so without one the banner loads
       // with no refresh hook.
       return  new PrineRelView(activity,
               nativeZoneId,
               250,
               adapter!=null?loadListener:null, null);
    }

    public static void ShowTx() {
        // The first call only records the baseline and so logs 0K; later calls log the kilobytes
        // sent since then using integer division, for example 5000 bytes shows as 4K.
        if (mStartTX == 0) {
            mStartTX = TrafficStats.getTotalTxBytes();
        }
        Static.log("DATA_RECEIVED", "Tx : " + (TrafficStats.getTotalTxBytes() - mStartTX) / 1024 + "K");

    }

    /**
     * @param obj   calling activity
     * @param value  value to log
     * logging hook, does nothing in this build
     */
    public static void log(Object obj, String value) {
    }

    /**
     * Reports an app launch to the server at most once per twelve hours, judged by the stored
     * KEY_LAUNCHED_AT time. With delay, the request is posted after a random 2 to 29 seconds, and
     * further delayed calls are ignored until it answers; without delay it is posted at once. The
     * twelve-hour test is repeated when the runnable runs, because another request may have stored
     * a newer time in the meantime.
     */
    public static void AppLaunched(final Activity activity, boolean delay) {

        if (APP_LAUNCH_SCHEDULED && delay)
            return;

        long launchedAt = Preferences.getInstance(activity).getLong("KEY_LAUNCHED_AT");
        // Twelve hours is 43,200,000 ms, which fits in an int; a launch stored within that window
        // ends the call here.
        if (launchedAt > System.currentTimeMillis() - 12 * 3600 * 1000)
            return;

        // Only delayed calls raise the flag, so an immediate call never blocks later ones.
        APP_LAUNCH_SCHEDULED = APP_LAUNCH_SCHEDULED || delay;
        final Random rand = new Random();
        int delaySecond = 0;
        // nextInt(28) gives 0 to 27, so the delay is 2 to 29 seconds.
        if (delay)
            delaySecond = rand.nextInt(30 - 2) + 2;

        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || APP_LAUNCH_REQUEST_STARTED)
                    return;

                long launchedAt = Preferences.getInstance(activity).getLong("KEY_LAUNCHED_AT");
                if (launchedAt > System.currentTimeMillis() - 12 * 3600 * 1000)
                    return;

                JSONObject postBody = new JSONObject();

                try {
                    if (CurrentUser != null && CurrentUser.Registered) {
                        postBody.put("profileGuid", CurrentUser.Guid);
                    } else {
                        // Unregistered devices are identified by the stored registration id, which
                        // is an empty string when none is valid.
                        postBody.put("deviceId", getDeviceIdForGCM(activity));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Static.log("P_REQUEST", "postbody : " + postBody.toString());
                // Set before sending so that another runnable firing while this request is in
                // flight returns early.
                APP_LAUNCH_REQUEST_STARTED = true;
                RequestManager
                        .getInstance(activity.getApplicationContext())
                        .update(Request.Method.POST, "main/launchapp", postBody, new RequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    APP_LAUNCH_REQUEST_STARTED = false;
                                    APP_LAUNCH_SCHEDULED = false;
                                    // check if there is any error
                                    if (response != null && !response.has("error")) {
                                        //get operation type for protect any double operation
                                        Object operation = response.get("operation");
                                        // The launch time is stored only when the server answers
                                        // "updated"; other answers leave it unchanged, so the next
                                        // call may report again.
                                        if (operation.equals("updated")) {
                                            Preferences.getInstance(activity).set("KEY_LAUNCHED_AT", System.currentTimeMillis());
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onError() {
                                super.onError();
                                // Both flags are cleared on failure as well, so a later call can
                                // try again.
                                APP_LAUNCH_REQUEST_STARTED = false;
                                APP_LAUNCH_SCHEDULED = false;
                            }
                        });
            }
        }, delaySecond * 1000);
    }

    /**
     * Set while an announcements request is in flight so that GetAnnouncements does not start a
     * second one.
     */
    private static boolean announcementLoading = false;

    public static void GetAnnouncements(Context context) {
        // Every path of the request below notifies "AnnouncementsResponse" and clears the flag,
        // and passes items only when at least one was parsed.
        if (announcementLoading)
            return;

        announcementLoading = true;
        RequestManager
                .getInstance(context)
                .get("announcements/list", new RequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONArray throws when the key is missing, which lands in the
                            // catch and notifies with no payload, the same as an empty list.
                            JSONArray array = response.getJSONArray("announcements");
                            if (array == null || array.length() <= 0) {
                                PenguenSubscription.getInstance().notifyObservers("AnnouncementsResponse");
                                announcementLoading = false;
                                return;
                            }


                            AnnouncementItem[] items = new AnnouncementItem[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                items[i] = new AnnouncementItem(array.getJSONObject(i));
                            }

                            PenguenSubscription.getInstance().notifyObservers("AnnouncementsResponse", items);
                            announcementLoading = false;
                        } catch (Exception ex) {
                            PenguenSubscription.getInstance().notifyObservers("AnnouncementsResponse");
                            ex.printStackTrace();
                            announcementLoading = false;
                        }
                    }

                    @Override
                    public void onError() {
                        PenguenSubscription.getInstance().notifyObservers("AnnouncementsResponse");
                        announcementLoading = false;
                    }
                });
    }

    /*
    *   Get profile information for the given guid
     */
    public static void GetProfile(final Context context, String profileGuid) {
        RequestManager
                .getInstance(context)
                .get("profiles/" + profileGuid, new RequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONObject throws on a missing "data" key, so that case ends in
                            // the catch without notifying observers.
                            JSONObject obj = response.getJSONObject("data");
                            if (obj == null)
                                return;

                            Profile profile = new Profile(obj);
                            // Profile fields are merged into the current user and persisted only
                            // when the response is the signed-in user's own profile; observers are
                            // notified whenever parsing succeeds.
                            if (Static.CurrentUser != null && Static.CurrentUser.Registered && profile.Guid.equals(Static.CurrentUser.Guid)) {
                                Static.CurrentUser.Email = profile.Email;
                                Static.CurrentUser.Name = profile.Name;
                                Static.CurrentUser.Surname = profile.Surname;
                                Static.CurrentUser.FacebookId = profile.FacebookId;
                                Static.CurrentUser.ProfilePictureType = profile.ProfilePictureType;
                                Static.CurrentUser.ProfilePictureUrl = profile.ProfilePictureUrl;
                                Static.CurrentUser.ProfilePictureVersion = profile.ProfilePictureVersion;

                                Preferences.getInstance(context).StoreUserInfo(Static.CurrentUser.toJSONObject());
                            }

                            PenguenSubscription.getInstance().notifyObservers("ProfileResponse", profile);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows a popup as tall as the activity's first content view, anchored at the bottom and
     * closed by its close button, and returns it to the caller. It returns null if building or
     * showing the popup throws.
     */
    public static PopupWindow ShowConnectionPopup(final Activity activity) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View popupView = inflater.inflate(R.layout.popup_connection, null);
            View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

            // create the popup window
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            // The height comes from the laid-out root view, so it is 0 if the view has not been
            // laid out yet.
            int height = rootView.getHeight();
            boolean focusable = true;
            final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

            // dismiss the popup window when close button is clicked
            popupView.findViewById(R.id.close_img_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.getContentView().setAnimation(AnimationUtils.loadAnimation(activity, prinerel.sdk.R.anim.fade_in));
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

            return popupWindow;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the message in a popup near the top edge, returns it to the caller, and returns null
     * if anything throws.
     */
    public static PopupWindow ShowMessage(final Activity activity, String message) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View popupView = inflater.inflate(R.layout.popup_top_message, null);
            View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

            TextView messageText = (TextView) popupView.findViewById(R.id.messageText);
            messageText.setText(message);
            // create the popup window
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            boolean focusable = true;
            final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

            // A background drawable together with outside touch lets taps outside the popup
            // dismiss it, in addition to the close button.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            // dismiss the popup window when close button is clicked
            popupView.findViewById(R.id.close_img_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.getContentView().setAnimation(AnimationUtils.loadAnimation(activity, prinerel.sdk.R.anim.fade_in));
            // The offset is 25 dp converted with the stored density; at density 2 that is 50 px,
            // and it is 0 if SetScreenValues has not run.
            popupWindow.showAtLocation(rootView, Gravity.TOP, 0, (int)(25 * Static.SCREEN_DENSITY));

            return popupWindow;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Starts a timer that checks every 10 seconds, first at once, whether the app has been in the
     * background for more than ten minutes. When that state turns true, the timer stops itself and
     * finishes the given activity.
     */
    public static void initBackgroundChecker(final Activity main){
        stopBackgroundChecker();
        backgroundChecker = new Timer();
        backgroundChecker.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ten minutes is 600,000 ms; the value 99 makes the result false whatever the
                // clock says.
                boolean isOnBack = AppTakenToBackgroundAt != 99 && (AppTakenToBackgroundAt < (System.currentTimeMillis() - 10 * 60 * 1000));
                // Only a change of state acts, so repeated ticks with the same result do nothing.
                if(isOnBackground != isOnBack){
                    isOnBackground = isOnBack;
                    if(isOnBackground){
                        // Timer allows cancelling from inside its own task: the current run
                        // completes and no later run starts.
                        stopBackgroundChecker();
                        if(main != null)
                            main.finish();
                    }
                }
            }
        }, 0, 10000);
    }

    /**
     * Cancels and purges the timer and drops the reference so a new one can be created; does
     * nothing when no timer exists.
     */
    private static void stopBackgroundChecker(){
        if(backgroundChecker != null) {
            backgroundChecker.cancel();
            backgroundChecker.purge();
            backgroundChecker = null;
        }
    }
    /**
     * Last state seen by the background checker; only a change in it triggers action.
     */
    private static boolean isOnBackground = false;
    /**
     * Requests storage permission first (request code 164, as in sharing) and then returns; with
     * permission and mounted storage it opens an image picker with request code 9, and otherwise
     * nothing happens.
     */
    public static void PickPhotoFromGallery(final Activity act){

        // check permission from activity
        if (ContextCompat.checkSelfPermission(act,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(act,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},164);
        }
        else if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
            act.startActivityForResult(intent, 9);
        }
    }
}
