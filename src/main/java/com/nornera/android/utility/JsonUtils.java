/*
 * Parses UTF-8 byte arrays into org.json objects or arrays; text that is not valid JSON of the
 * expected kind throws JSONException.
 */
package com.nornera.android.utility;

import com.nornera.android.core.log.LogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils
{

    private static final String TAG = LogUtils.getTag(JsonUtils.class);

    private JsonUtils() {
    }

    public static JSONObject toJsonObject(byte[] bytesArray) throws JSONException, UnsupportedEncodingException
    {
        // Decoding by charset name is why this method declares UnsupportedEncodingException,
        // unlike toJsonArray, which uses the StandardCharsets constant.
        String jsonString = new String(bytesArray, "UTF-8");
        return new JSONObject(jsonString);
    }

    public static JSONArray toJsonArray(byte[] bytesArray) throws JSONException
    {
        String jsonString = new String(bytesArray, StandardCharsets.UTF_8);
        return new JSONArray(jsonString);
    }

}
