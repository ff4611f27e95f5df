/*
 * Converts between Locale and a "language-COUNTRY" string and stores that string under the
 * "locale" key of a JSONObject.
 */
package com.nornera.android.utility;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocaleUtils
{

    public static void putLocale(Locale locale, JSONObject out) throws JSONException
    {
        out.put("locale", formatLocale(locale));
    }

    public static String formatLocale(Locale locale)
    {
        // The hyphen is added only when a country exists; for example, pt_BR gives "pt-BR" and a
        // bare "en" gives "en". Any variant is dropped.
        return locale.getLanguage() + (TextUtils.isEmpty(locale.getCountry()) ? "" : "-") + locale.getCountry();
    }

    public static Locale parseLocale(String localeStr)
    {
        Locale locale;
        if (localeStr.contains("-"))
        {
            // The string is split at the first hyphen only, so "a-b-c" gives language "a" and
            // country "b-c".
            String[] localeParts = localeStr.split("-", 2);
            locale = new Locale(localeParts[0], localeParts[1]);
        }
        else
        {
            locale = new Locale(localeStr);
        }
        return locale;
    }
}
