/*
 * Base class of an ad format. It holds the ad JSON and the DioGenericActivity it renders into, set
 * by render. Downloads each run on a new thread. Bitmap results are posted back through a
 * main-thread Handler, so the bitmaps map and the listeners are touched only there. Preloaded
 * files are cached under a name derived from their URL, so getPreloadedFileUri can find them
 * later. Click and tracking calls also go through here.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.DioSdkException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * One ad of a placement, built from the ad JSON the ad server returned. The network and file work
 * of the formats runs here, off the main thread; results come back on the main thread.
 */
public abstract class Ad {

    /**
     * Told by loadBitmap, on the main thread, whether the image was stored in bitmaps.
     */
    public interface BitmapLoadListener {
        void onSuccess();

        void onError();
    }

    /**
     * The ad JSON. redirect reads its "clk" field.
     */
    public JSONObject data;
    /**
     * Null until render is called. getContext, getPxToDp and redirect need it to be set.
     */
    protected DioGenericActivity activity;
    private final String placementId;
    /**
     * Keyed by the caller's key. Written only from the main-thread callback in loadBitmap.
     */
    protected final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    /**
     * Carries loadBitmap results from the worker thread back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Nothing is fetched here. Subclasses do that in preload.
     */
    public Ad(String placementId, JSONObject data) {
        this.placementId = placementId;
        this.data = data;
    }

    /**
     * Subclasses fetch their creative here and report through the listener. DioSdkException
     * signals an ad that cannot be prepared.
     */
    public abstract void preload(AdPreloadListener listener) throws DioSdkException;

    /**
     * Subclasses that override this should call it first, so that activity is set before they use
     * getContext.
     */
    public void render(DioGenericActivity act) {
        this.activity = act;
    }

    public String getActivityType() {
        return "generic";
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * The activity the ad renders in.
     */
    public Context getContext() {
        return activity;
    }

    /**
     * Pixels for a length in dp.
     */
    public int getPxToDp(int dp) {
        // dp times density is a float, rounded to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Fetches the image at url and keeps it under key.
     */
    public void loadBitmap(final String key, final String url, final BitmapLoadListener listener) {
        // A new thread is started for every call, with no pooling.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] bytes = fetch(url);
                    // decodeByteArray returns null for bytes it cannot decode, which leads to
                    // onError just like a network failure.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IOException e) {
                    Log.w("io.display.sdk", "could not load " + url + " : " + e);
                }
                // A final copy is needed so the posted Runnable can capture the result.
                final Bitmap result = bitmap;
                // The map and the listener are only touched on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onError();
                        } else {
                            bitmaps.put(key, result);
                            listener.onSuccess();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads the file at url to local storage, where getPreloadedFileUri finds it. An empty url
     * is skipped.
     */
    public void preloadFileByUrl(final String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download is written to a ".part" file and renamed only once complete, so
                // getPreloadedFileUri never sees a half-written file.
                File file = localFile(url);
                File part = new File(file.getPath() + ".part");
                try {
                    FileOutputStream out = new FileOutputStream(part);
                    try {
                        out.write(fetch(url));
                    } finally {
                        out.close();
                    }
                    // A failed rename is turned into an IOException, so it gets the same cleanup
                    // as a failed download.
                    if (!part.renameTo(file)) {
                        throw new IOException("could not store " + file);
                    }
                } catch (IOException e) {
                    // The partial file is removed, and the final file is left as it was.
                    part.delete();
                    Controller.getInstance().logError("could not preload file : " + url);
                }
            }
        }).start();
    }

    /**
     * The local copy of url once it is downloaded, else url itself.
     */
    public Uri getPreloadedFileUri(String url) {
        File file = localFile(url);
        // While the download is still running, or after it failed, the remote URL is used instead.
        return file.exists() ? Uri.fromFile(file) : Uri.parse(url);
    }

    /**
     * Calls a tracking URL; the answer is not read.
     */
    public void callBecon(final String url) {
        // A fire-and-forget request on its own thread. Failures are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is read in full and thrown away.
                    fetch(url);
                } catch (IOException e) {
                    Log.w("io.display.sdk", "beacon failed " + url + " : " + e);
                }
            }
        }).start();
    }

    /**
     * Opens the ad's click URL "clk".
     */
    public void redirect() {
        // The click goes through DioActivity, which opens the URL and finishes. optString yields
        // "" when "clk" is missing.
        getContext().startActivity(new Intent(getContext(), DioActivity.class)
                .putExtra("cmd", "redirect").putExtra("clk", data.optString("clk")));
    }

    /**
     * A name-based UUID of the URL bytes gives the same file name for the same URL on every call,
     * so preloadFileByUrl and getPreloadedFileUri agree on it.
     */
    private static File localFile(String url) {
        // On Android java.io.tmpdir is the app's cache directory.
        return new File(System.getProperty("java.io.tmpdir"), "dio-" + UUID.nameUUIDFromBytes(url.getBytes()));
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Status 400 and above becomes an IOException. getResponseCode itself can also throw
            // one when the request fails.
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The loop ends when read returns -1 or 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // The connection is released on both success and failure.
            conn.disconnect();
        }
    }
}
