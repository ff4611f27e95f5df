/*
 * Process-wide singleton that owns one started Volley RequestQueue, with its disk cache under the
 * cache directory's "volley" folder, and an ImageLoader built on the same queue on first use. get
 * and update prefix the path with the API base URL, getFromUrl takes a full URL, and all three go
 * through send. send wraps the caller's RequestListener so a parsed JSON answer reaches onResponse
 * and any Volley error is logged and then reaches onError.
 */
package app.org;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorvanix.penguen.R;

import org.json.JSONObject;

/**
 * Sends the app's API requests through one Volley queue. Paths are relative to the API base URL
 * (the api_base_url resource). Volley delivers every answer on the main thread.
 */
public class RequestManager {
    private static RequestManager instance;
    private final RequestQueue queue;
    private final String baseUrl;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        // The queue is started once here; every request added later runs on it for the life of the
        // process.
        queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        queue.start();
        baseUrl = context.getString(R.string.api_base_url);
    }

    /**
     * Synchronized so two first callers on different threads cannot build two queues.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the singleton holds no reference to the
            // calling activity.
            instance = new RequestManager(context.getApplicationContext());
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        // Built on the first call and then reused, always with the same memory cache.
        if (imageLoader == null) {
            // The limit is in bytes because sizeOf counts each bitmap's byte count: 8 * 1024 *
            // 1024 = 8,388,608, so a 400x400 ARGB_8888 bitmap of 640,000 bytes takes about a
            // thirteenth of it.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public void get(String path, RequestListener listener) {
        send(Request.Method.GET, baseUrl + path, null, listener);
    }

    /**
     * method is a Volley Request.Method value: 1 posts the body as JSON.
     */
    public void update(int method, String path, JSONObject body, RequestListener listener) {
        send(method, baseUrl + path, body, listener);
    }

    public void getFromUrl(String url, RequestListener listener) {
        send(Request.Method.GET, url, null, listener);
    }

    private void send(int method, String url, JSONObject body, final RequestListener listener) {
        // Every JSON request has caching turned off, so the disk cache never answers an API call.
        queue.add(new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener gets no error details, so the URL and the Volley error are logged
                // here first.
                Static.log("REQUEST", url + " " + error);
                listener.onError();
            }
        }).setShouldCache(false));
    }
}
