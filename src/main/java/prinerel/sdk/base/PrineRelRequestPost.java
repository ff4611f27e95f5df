/*
 * Sends one string body by HTTP POST and parses the JSON reply for a
 * PrineRelImpressionRequestListener. go runs the task with its arguments. doInBackground writes
 * the body, reads the reply and returns it parsed, or keeps the exception message in ERROR and
 * returns null. onPostExecute then calls onResponse or onError on the UI thread.
 */
package prinerel.sdk.base;

import prinerel.sdk.listener.PrineRelImpressionRequestListener;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PrineRelRequestPost extends AsyncTask<String, Integer, JSONObject> {

    private PrineRelImpressionRequestListener LISTENER;
    private int TIMEOUT = 5000;
    /**
     * Message of the exception caught in doInBackground, read in onPostExecute when the result is
     * null. It is null if the exception carried no message.
     */
    private String ERROR;

    public PrineRelRequestPost(PrineRelImpressionRequestListener LISTENER) {
        this.LISTENER = LISTENER;
    }

    public void go(String... POST_DATA) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && PrineRel.getInstance().isInited())
            executeOnExecutor(PrineRel.getInstance().getExecutor(), POST_DATA);
        else
            execute(POST_DATA);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        // Only the first argument is sent as the body, and any further ones are ignored.
        String postData = params[0];
        try {
            // Posts the impression counters built by PrineRelImpressionService.
            URL url = new URL("https://med-api.prinerel.com/v3/count/1.2");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // Counts bytes in the platform default charset while the body is written as UTF-8. On
            // Android the default is UTF-8, so both agree, and a body of 30 ASCII characters gives
            // 30.
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postData.getBytes().length));
            // Turns off caching so each report reaches the server.
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // setDoOutput must be set before getOutputStream below.
            urlConnection.setDoOutput(true);

            PrineRelLog.log(postData);

            // Writing the body sends the request. getInputStream then waits for the reply and
            // throws on an HTTP error status, which ends in the catch.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(postData.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            InputStream in = urlConnection.getInputStream();
            String val = read(in);
            PrineRelLog.log(val);
            return new JSONObject(val);
        } catch (Exception e) {
            e.printStackTrace();
            // Kept for onPostExecute, so the listener hears of the failure on the UI thread as it
            // does of a response.
            ERROR = e.getMessage();
            return null;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(final JSONObject result) {
        if (result != null) {
            onResponse(result);
        } else {
            onError(ERROR);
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

    private String read(InputStream in) {
        String response = "";
        try {
            String line = null;
            // Decodes with the platform default charset and ends each line with '\r', so the reply
            // lines "a" and "b" become "a\rb\r". JSONObject treats the '\r' as whitespace.
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            StringBuffer sb = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                sb.append(line);
                sb.append('\r');
            }
            rd.close();
            return sb.toString();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }
}
