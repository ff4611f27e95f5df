/*
 * Fetches the device's country as JSON on a background thread and hands the parsed object to a
 * PrineRelImpressionRequestListener. go starts the task, doInBackground runs the GET and the
 * parse, and onPostExecute delivers a non-null result on the UI thread. A failed request or parse
 * calls onError from the background thread instead, and onPostExecute then delivers nothing.
 */
package prinerel.sdk.base;

import prinerel.sdk.listener.PrineRelImpressionRequestListener;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PrineRelRequestCountryGet extends AsyncTask<String, Integer, JSONObject> {

    private PrineRelImpressionRequestListener LISTENER;
    /**
     * The connect and read timeouts are in milliseconds and apply separately, so a slow server can
     * hold the task for about 10 s.
     */
    private int TIMEOUT = 5000;

    public PrineRelRequestCountryGet(Context ctx, PrineRelImpressionRequestListener LISTENER){
        this.LISTENER = LISTENER;
    }

    public void go() {
        // Uses the SDK's shared executor on API 11+ once PrineRel is initialised, and the default
        // execute otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && PrineRel.getInstance().isInited())
            executeOnExecutor(PrineRel.getInstance().getExecutor());
        else
            execute();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return requestAndParse();
    }

    /**
     * Any exception ends in the catch and returns null. That includes a failed connect, an HTTP
     * error status thrown by getInputStream, and a body that is not valid JSON.
     */
    private JSONObject requestAndParse() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://med-api.prinerel.com/v1/country");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            InputStream in = urlConnection.getInputStream();
            String res = read(in);
            return new JSONObject(res);
        } catch (Exception e) {
            e.printStackTrace();
            // onError runs here on the worker thread, not in onPostExecute, so a listener that
            // touches views must switch threads itself.
            onError(e.getMessage());
            return null;
        } finally {
            // Disconnect runs on success and on failure alike.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(final JSONObject result) {
        // A null result has already been reported through onError, so it is not passed on again.
        if (result != null) {
            onResponse(result);
        }
    }

    private void onResponse(JSONObject result) {
        if (LISTENER != null) {
            LISTENER.onResponse(result);
        }
    }

    private void onError(String errorMessage) {
        if (LISTENER != null) {
            LISTENER.onError(errorMessage);
        }
    }

    /**
     * Lines are joined without separators. A read failure returns an empty or partial string,
     * which makes the JSONObject parse in requestAndParse throw.
     */
    private String read(InputStream in) {
        String response = "";
        try {
            // Decodes as UTF-8 whatever charset the server declares.
            InputStream inputStream = new BufferedInputStream(in);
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
