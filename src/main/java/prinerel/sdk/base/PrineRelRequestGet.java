/*
 * Loads a zone's ad configuration by GET and wraps the JSON in a PrineRelBannerResponse for a
 * PrineRelRequestListener. It installs a 10 MB HTTP response cache if none is installed, and first
 * asks for a cached copy only. A cache miss sets CACHE_INVALIDATED, and doInBackground then
 * repeats the request against the network. Every parsed reply is passed to
 * PrineRelPreferences.setCache, and that stored copy is the fallback when a request fails.
 * onPostExecute turns a null result into an onError message naming the zone.
 */
package prinerel.sdk.base;

import prinerel.sdk.R;
import prinerel.sdk.listener.PrineRelRequestListener;
import prinerel.sdk.model.PrineRelBannerResponse;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PrineRelRequestGet extends AsyncTask<String, Integer, PrineRelBannerResponse> {

    private PrineRelRequestListener LISTENER;
    private int TIMEOUT = 5000;
    /**
     * Filled once in the constructor with the zone id, country and SDK version. The country is the
     * one stored when the task is built.
     */
    private String ZONE_URL = "https://cdn-api.prinerel.com/v2/zone/%s/country/%s/version/%s";
    private String ID = "";
    /**
     * Set by the first FileNotFoundException. doInBackground reads it to decide on a second
     * request that goes to the network.
     */
    private boolean CACHE_INVALIDATED;

    public PrineRelRequestGet(Context ctx, String id, PrineRelRequestListener LISTENER) {
        if (PrineRelPreferences.getInstance() == null)
            PrineRelPreferences.newInstance(ctx);
        // HttpResponseCache exists from API 14 and is process-wide. The getInstalled check means
        // only the first instance installs it and later ones reuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && HttpResponseCache.getInstalled() == null) {
            try {
                HttpResponseCache.install(new File(ctx.getCacheDir(), "http"), 10 * 1024 * 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ID = id;
        // For example, id z1, country US and version 1.0 give a path ending
        // /zone/z1/country/US/version/1.0.
        ZONE_URL = String.format(ZONE_URL, id, PrineRelPreferences.getInstance().getCountry(), ctx.getString(R.string.PrineRelSDKVersion));
        this.LISTENER = LISTENER;
    }

    public void go() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && PrineRel.getInstance().isInited())
            executeOnExecutor(PrineRel.getInstance().getExecutor());
        else
            execute();
    }

    @Override
    protected PrineRelBannerResponse doInBackground(String... params) {
        // The first pass reads the cache only. A miss returns null with the flag set, so the
        // second pass goes to the network. Other failures clear the flag, so no retry follows.
        PrineRelBannerResponse result = requestAndParse(true);
        if (result == null && CACHE_INVALIDATED){
            return requestAndParse(false);
        }
        return result;
    }

    private PrineRelBannerResponse requestAndParse(boolean checkCache) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(ZONE_URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // only-if-cached makes the cache answer without using the network. A miss surfaces as
            // FileNotFoundException from getInputStream.
            if (checkCache)
                urlConnection.addRequestProperty("Cache-Control", "only-if-cached");

            PrineRelLog.log(urlConnection.getURL().toString());
            InputStream in = urlConnection.getInputStream();
            String res = read(in);
            PrineRelLog.log(res);
            JSONObject root = new JSONObject(res);
            // Stored whether the reply came from the HTTP cache or from the network.
            PrineRelPreferences.getInstance().setCache(root);
            return new PrineRelBannerResponse(root);
        } catch (FileNotFoundException ex) {
            // On the first pass a miss only sets the flag and returns null, which triggers the
            // retry. If the network pass also throws FileNotFoundException, for instance on a 404,
            // the flag is already set, so the stored copy for ID is tried.
            if (!CACHE_INVALIDATED) {
                CACHE_INVALIDATED = true;
            } else {
                try {
                    return PrineRelPreferences.getInstance().getCache(ID);
                } catch (Exception ce) {
                    PrineRelPreferences.getInstance().removeCache(ID);
                }
            }
            return null;
        } catch (Exception e) {
            // Any other failure clears the flag so no retry follows, then falls back to the copy
            // stored for this id. If that copy cannot be read it is removed. A null result goes
            // to the listener's onError.
            CACHE_INVALIDATED = false;
            try {
                return PrineRelPreferences.getInstance().getCache(ID);
            } catch (Exception ce) {
                PrineRelPreferences.getInstance().removeCache(ID);
            }
            return null;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(final PrineRelBannerResponse result) {
        if (result != null) {
            onResponse(result);
        } else {
            // Null covers a cache miss with no usable fallback as well as any failure, and the
            // listener gets one message naming the zone.
            onError("No response for zone " + ID);
        }
    }

    private void onResponse(PrineRelBannerResponse result) {
        if (LISTENER != null) {
            LISTENER.onResponse(result);
        }
    }

    private void onError(String errorMessage) {
        if (LISTENER != null) {
            LISTENER.onError(errorMessage);
        }
    }

    private String read(InputStream in) {
        String response = "";
        try {
            InputStream inputStream = new BufferedInputStream(in);
            // Lines are joined without separators. A read failure returns an empty string, so the
            // parse in requestAndParse throws and falls back to the stored copy.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
            response = total.toString();
            inputStream.close();
            return response;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }
}
