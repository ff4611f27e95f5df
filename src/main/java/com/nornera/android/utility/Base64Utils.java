/*
 * Wraps Android Base64 with the NO_WRAP flag, so encoded output has no line breaks, and converts
 * between text and bytes with the platform default charset.
 */
package com.nornera.android.utility;

import android.util.Base64;

import java.util.Collection;

public final class Base64Utils
{
    public static String encodeBase64(String data)
    {
        return encodeBase64(data.getBytes());
    }

    public static String encodeBase64(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decodeBase64(String data)
    {
        return decodeBase64(data.getBytes());
    }

    public static String decodeBase64(byte[] data)
    {
        return new String(Base64.decode(data, Base64.NO_WRAP));
    }

    /**
     * to is cleared before it is filled, so passing one collection as both arguments leaves it
     * empty. Elements are added in the iteration order of from.
     */
    public static <T extends Collection<String>> void encodeAll(T from, T to)
    {
        to.clear();
        for (String value : from)
        {
            to.add(Base64Utils.encodeBase64(value));
        }
    }

    public static <T extends Collection<String>> void decodeAll(T from, T to)
    {
        to.clear();
        for (String value : from)
        {
            to.add(Base64Utils.decodeBase64(value));
        }
    }
}
