/*
 * Builds URL strings in two ways. An instance wraps an Android Uri.Builder, optionally seeded from
 * a URL, and toString builds it. The static appendParams instead adds encoded query parameters
 * onto a plain string, joins the items of an array or collection with commas, and skips empty ones
 * entirely.
 */
package com.nornera.android.utility;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;

public class UrlBuilder
{

    private final Uri.Builder builder;

    public UrlBuilder()
    {
        builder = new Uri.Builder();
    }

    public UrlBuilder(String url)
    {
        this.builder = Uri.parse(url).buildUpon();
    }

    @Override
    public String toString()
    {
        return builder.build().toString();
    }

    /**
     * Manually appends params to a url.
     *
     * @param url The url to be appended.
     * @param params This map may contain arrays or collections, whose items are joined with commas.
     */
    public static String appendParams(String url, Map<String, Object> params)
            throws JSONException, UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder(url);
        for (Map.Entry<String, Object> param : params.entrySet())
        {
            String key = param.getKey();
            Object value = param.getValue();
            // getClass() is called on each value, so every value in the map must be non-null.
            if (value.getClass().isArray())
            {
                // Only object arrays can be cast here; a primitive array such as int[] passes
                // isArray and then throws ClassCastException.
                Object[] values = ((Object[]) value);
                if (values.length > 0) appendArrayParam(builder, values, key);
            } else if (value instanceof Collection)
            {
                Collection values = (Collection)value;
                if (values.size() > 0) appendCollectionParam(builder, values, key);
            } else
            {
                builder.append(builder.toString().contains("?") ? "&" : "?");
                builder.append(String.format("%s=%s", encode(key), encode(value.toString())));
            }
        }
        return builder.toString();
    }

    static void appendArrayParam(StringBuilder builder,
                                 Object[] values,
                                 String param) throws UnsupportedEncodingException, JSONException
    {
        builder.append(builder.toString().contains("?") ? "&" : "?");
        builder.append(encode(param)).append("=");
        int size = values.length;
        int index = 0;
        for (Object value : values)
        {
            if (null != value)
            {
                // Each item is encoded on its own, so a comma inside an item becomes %2C and only
                // the separating commas stay literal.
                builder.append(encode(value.toString()));
                // A comma follows each non-null item that is not last by position. For example,
                // [a, null, b] gives "a,b", while [a, b, null] gives "a,b," before the trim below.
                if ((index + 1) != size) builder.append(',');
            }
            index++;
        }
        // A skipped null at the end would leave a trailing comma.
        if (builder.charAt(builder.length() - 1) == ',') builder.setLength(builder.length() - 1);
    }

    private static void appendCollectionParam(StringBuilder builder,
                                              Collection<?> values,
                                              String param) throws UnsupportedEncodingException, JSONException
    {
        builder.append(builder.toString().contains("?") ? "&" : "?");
        builder.append(encode(param)).append("=");
        int size = values.size();
        int index = 0;
        for (Object value : values)
        {
            if (null != value)
            {
                builder.append(encode(value.toString()));
                // This joins items the same way as for arrays; a collection of only nulls still
                // writes "key=" with no value.
                if ((index + 1) != size) builder.append(',');
            }
            index++;
        }
        // A skipped null at the end would leave a trailing comma.
        if (builder.charAt(builder.length() - 1) == ',') builder.setLength(builder.length() - 1);
    }

    public static String encode(String value) throws UnsupportedEncodingException
    {
        // Uses form encoding as URLEncoder does, so a space becomes "+" rather than "%20".
        return URLEncoder.encode(value, "UTF-8");
    }

}
